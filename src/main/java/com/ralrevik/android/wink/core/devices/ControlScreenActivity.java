/*
 * Hosts one device control screen in a content frame, asking the application for the fragment
 * class that matches an object type and reusing any fragment already tagged for that type. The
 * launching intent's "kiosk" extra picks the mode. In kiosk mode the screen runs full screen with
 * no toolbar or sliding menu, loads the requested type at once, and finishes when a close
 * broadcast arrives. In normal mode a sliding menu holds the engine-room navigation fragment,
 * which calls back into loadNavigationTypeAndKey through NavigationListener. mSlidingMenu exists
 * only outside kiosk mode, so each menu call is guarded by mKiosk or a null check.
 */
package com.ralrevik.android.wink.core.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.device.listeners.ControlScreenClosedListener;

import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ReferralFragment;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.ac.AcDevicePagerFragment;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.model.PremiumService;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceWizard;
import com.ralrevik.android.wink.core.surveys.SurveyManager;
import com.ralrevik.android.wink.core.util.Utils;
import com.thekhaeng.slidingmenu.lib.SlidingMenu;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ControlScreenActivity extends BaseActivity implements EngineRoomFragment.NavigationListener {

	/**
	 * Stays null in kiosk mode, because only the non-kiosk branch of onCreate creates it.
	 */
	public SlidingMenu mSlidingMenu;
	
	/**
	 * The fragment currently shown in the content frame. loadNavigationTypeAndKey sets it, and
	 * onCreate finds it again by its saved tag after recreation.
	 */
	public BaseFragment mDeviceFragment;
	
	/**
	 * Holds only one listener; each call to setSettingsDrawerCloseListener replaces the one
	 * before.
	 */
	public SettingsDrawerCloseListener mSettingsDrawerCloseListener;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, both only in kiosk mode.
	 */
	public ActivityCloseReceiver mCloseReceiver = new ActivityCloseReceiver();
	
	/**
	 * Log Identifier String
	 */
	public static final String TAG = ControlScreenActivity.class.getName();
	public static final Logger log = LoggerFactory.getLogger(ControlScreenActivity.class);
		
	public interface SettingsDrawerCloseListener{
		void onDrawerClose();
	}
	
	@Override
	public void onCreate(Bundle b) {
		log.debug("{}", "onCreate()");
		// The flag is settled before super.onCreate because hasActionBar returns its inverse, and
		// the base class may consult it while it sets up.
		mKiosk = false;
		if (getIntent() != null 
				&& getIntent().getExtras() != null) {
			mKiosk = getIntent().getExtras().getBoolean("kiosk", false);
		}
		super.onCreate(b);
		log.debug("mKiosk=" + mKiosk);
		
		if (mKiosk == true) {
			
			// Setup full screen mode for installed kiosks
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			// Kiosk launches carry no object key, so the fragment gets a null "object_key"
			// argument and only the type and upc select it.
			loadNavigationTypeAndKey(getIntent().getStringExtra("object_type"), 
					null,
					getIntent().getStringExtra("upc"),
					true,
					false);
			setContentView(R.layout.content_frame);
			
			// Setup the close receiver
			registerReceiver(mCloseReceiver, new IntentFilter("com.norrefen.ACTION_CLOSE"));
			
		} else {
			
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

			// Setup the Toolbar
			setContentViewWithToolbar(R.layout.content_frame);

			// Setup the slide menu
			mSlidingMenu = new SlidingMenu(this);
			// With the partner demo flag only a left menu exists, so no right-hand settings pane
			// is attached.
			if (hasPartnerDemoFlag()) {
				mSlidingMenu.setMode(SlidingMenu.LEFT);
			} else {
				mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
			}
			mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
			mSlidingMenu.setShadowWidth(Utils.scale(getApplicationContext(), 15));
			mSlidingMenu.setShadowDrawable(R.drawable.shadow);
			mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
			mSlidingMenu.setBehindOffsetRes(R.dimen.sliding_menu_offset);
			mSlidingMenu.setFadeDegree(0.35f);
			mSlidingMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);
			mSlidingMenu.setMenu(R.layout.menu_frame_left);
			if (!hasPartnerDemoFlag()) {
				mSlidingMenu.setSecondaryMenu(R.layout.menu_frame_right);
			}

			mSlidingMenu.setOnClosedListener(new ControlScreenClosedListener(this));
	
			// Setup the menu fragment
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction tx = fm.beginTransaction();
			EngineRoomFragment engineRoom = new EngineRoomFragment();
	
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// The engine-room fragment receives every launch extra, not only the navigation
				// ones.
				engineRoom.setArguments(extras);
				if (extras.containsKey("action")) {
					String action = extras.getString("action");
					
					// The two home sitter actions both open the wizard or settings for the
					// "vacation_lights" premium service. The menu fragment is still set up
					// afterwards.
					if (("home_sitter_activate".equals(action) || "home_sitter_deactivate".equals(action))) {
						PremiumServiceWizard.openWizardOrSettings(this,
								PremiumService.getPremiumServiceById(this, "vacation_lights"));
					} else if ("referral_program".equals(action)) {
						GenericFragmentWrapperActivity.startWithFragment(this, ReferralFragment.class, null, null, false);
					}
				}
			}
			engineRoom.setNavigationListener(this);
			
			tx.replace(R.id.menu_frame_left, engineRoom, "ENGINE_ROOM");
			tx.commitAllowingStateLoss();
	
			// A non-null bundle means the activity is being recreated. The tag saved by
			// onSaveInstanceState is used to find the fragment the framework restored, so
			// mDeviceFragment is not left null.
			if (b != null)  {
				// Recreating fragment, find old fragment tag
				String deviceFragmentTag = b.getString("fragment_tag_key");
				mDeviceFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(deviceFragmentTag);
			}
	
			// Open the sliding menu
			mSlidingMenu.toggle();
		}
		
		// A notification that asks for a web page opens it on top of this screen. The title falls
		// back to a fixed string, and a blank or missing url opens nothing.
		if (Utils.isNotificationReceived(getIntent().getExtras()) && Utils.isNotificationWebRequest(getIntent().getExtras())) {
			String url = getIntent().getExtras().getString("url");
			String title = getIntent().getExtras().getString("nav_title");
			
			if (title == null) {
				title = "WINK";
			}
			
			if (StringUtils.isNotBlank(url)) {
				WebviewActivity.open(this, url, title, false);
			}
		}
	}
	
	@Override
	public boolean hasActionBar() {
		return !mKiosk;
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		if (mDeviceFragment != null) {
			// The tag has the form "device_fragment:<type>" and is read back under
			// "fragment_tag_key" in onCreate.
			savedInstanceState.putString("fragment_tag_key", mDeviceFragment.getTag());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Survey checks run on every resume, not only on the first launch.
		SurveyManager.INSTANCE.showSurveyForLocation(this, SurveyManager.SurveyLocation.APP_OPEN);
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		String objectKey = intent.getStringExtra("object_key");
		String objectType = intent.getStringExtra("object_type");
		String upc = intent.getStringExtra("upc");

		// Both key and type must be present. An intent with only a type, or only a key, changes
		// nothing.
		if (objectKey != null && objectType != null) {
			loadNavigationTypeAndKey(objectType, objectKey, upc, true, false);
		}
	}

	@Override
	public void loadNavigationTypeAndKey(String objectType, String objectKey, String upc, boolean showContent, boolean openActivity) {
		FragmentManager fm = getSupportFragmentManager();
		
		// One tag per object type. For example, type "lock" gives "device_fragment:lock", so a
		// second call for "lock" finds the existing fragment and keeps its old arguments instead
		// of applying the new key and upc.
		String deviceFragmentTag = String.format("device_fragment:%s", objectType);
		
		mDeviceFragment = (BaseFragment) fm.findFragmentByTag(deviceFragmentTag);
		
		if (mDeviceFragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			@SuppressWarnings("unchecked")
			Class<BaseFragment> clazz = (Class<BaseFragment>) ((WinkCoreApplication)getApplication()).getDeviceFragmentClass(this, objectType, upc);
	
			if (clazz != null) {
				try {
					mDeviceFragment = clazz.newInstance();
					if (mDeviceFragment instanceof AcDevicePagerFragment) {
						// These views don't work well in non-balanced orientations, let 
						// them adjust to whatever has been set
						setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
					}
					// The fragment's arguments start from the activity's launch extras, with the
					// key, upc and open-activity flag added on top.
					Bundle b = getIntent().getExtras();
					if (b == null) {
						b = new Bundle();
					}
					b.putString("object_key", objectKey);
					b.putString("upc", upc);
					b.putBoolean("open_activity_key", openActivity);
					mDeviceFragment.setArguments(b);
					ft.replace(R.id.content_frame, mDeviceFragment, deviceFragmentTag);
					ft.commitAllowingStateLoss();
				} catch (InstantiationException e) {
					// Just do nothing
				} catch (IllegalAccessException e) {
					// Just do nothing
				}
			}
		} else {
			if (mDeviceFragment instanceof AcDevicePagerFragment) {
				// These views don't work well in non-balanced orientations, let 
				// them adjust to whatever has been set
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}
		}
		// Closes the menu that onCreate opened, so the chosen device shows. This is skipped in
		// kiosk mode, where there is no menu to close.
		if (showContent && !mKiosk) {
			mSlidingMenu.showContent();
		}
	}
	
	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}
	
	public  boolean getMenuShowing() {
		
		if (mSlidingMenu != null) {
			 return mSlidingMenu.isMenuShowing(); 
		} else {
			return false;
		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item press locks the screen back to portrait, undoing the sensor orientation
		// set for the AC pager.
		resetOrientation();
		
		if(mKiosk) {
			return false;
		}
		
		if (item.getItemId() == android.R.id.home) {
			mSlidingMenu.toggle();
			// The check runs after toggle, so the engine-room pager is refreshed only when the
			// press opened the menu.
			if (getMenuShowing()) {
				Fragment f = getSupportFragmentManager().findFragmentByTag("ENGINE_ROOM");
				if (f != null && f instanceof EngineRoomFragment){
					((EngineRoomFragment)f).callPagerAdapterDataSetChanged();
				}
			}
			return true;		
		} else if (item.getItemId() == R.id.device_base_settings) {
			// The settings button toggles the right-hand pane: it closes the pane if it is open
			// and opens it otherwise.
			if (mSlidingMenu.isSecondaryMenuShowing()) {
				
				mSlidingMenu.showContent();
			} else {

				mSlidingMenu.showSecondaryMenu();
			}
			
			return true;
		} 
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mKiosk) {
			unregisterReceiver(mCloseReceiver);
		}
	}

    /**
     * Locks the screen to portrait orientation
     */
	public final void resetOrientation() {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onBackPressed() {
		// An open menu is closed first. Only after that does the device fragment get a chance to
		// handle back, and the default back action runs only if the fragment declines or there is
		// none.
		if (getMenuShowing()) {
			mSlidingMenu.toggle();
		} else {
			if (mDeviceFragment == null || !mDeviceFragment.handleBackPress()) {
				super.onBackPressed(); //DO NOT REMOVE THIS!!
			}
		}
	}

	/**
	 * Call to open the drawer if it isn't
	 * already open.
	 */
	@Override
	public void openDrawer() {
		if (!mKiosk) {
			mSlidingMenu.showMenu();
		}
	}
	
	@Override
	public void finish() {
		super.finish();

		// Perform the pending transition to the left, unless in kiosk mode
		if (! mKiosk) {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results that carry extras are handled. Any other result is dropped here
		// and never reaches the fragment.
		if ( RESULT_OK == resultCode && data != null && data.getExtras() != null) {
			if (data.getExtras().getString("object_key") != null) {
				String objectKey = data.getExtras().getString("object_key");
				// A returned object key scrolls the control screen to that device before the
				// fragment sees the result.
				if (mDeviceFragment instanceof BaseDeviceControlScreenFragment) {
					((BaseDeviceControlScreenFragment) mDeviceFragment).scrollToDeviceKey(objectKey);
				}
			}
			if (mDeviceFragment != null) {
				mDeviceFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * The sliding menu closed: the settings drawer that asked to hear of it leaves its edit mode.
	 */
	public void onClosed() {
		if (mSettingsDrawerCloseListener != null) {
			mSettingsDrawerCloseListener.onDrawerClose();
		}
	}

	public void setSettingsDrawerCloseListener(SettingsDrawerCloseListener settingsDrawerCloseListener){
		this.mSettingsDrawerCloseListener = settingsDrawerCloseListener;
	}


	public class ActivityCloseReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			log.debug("ACTION_CLOSE");
			// The receiver only calls finish on the outer activity. The action is checked again
			// even though the registered filter already names it.
			if (intent.getAction().equals("com.norrefen.ACTION_CLOSE")) {
				finish();
			}
		}
		
	}

	@Override
	public void setupToolbar() {
		super.setupToolbar();
		// The toolbar's up button shows a menu icon, because in this screen it toggles the sliding
		// menu rather than going back.
		Drawable menuIcon = getResources().getDrawable(R.drawable.ic_menu_main_blue);
		getSupportActionBar().setHomeAsUpIndicator(menuIcon);

		int mainColor = ContextCompat.getColor(getApplicationContext(), R.color.white);
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(mainColor));

		// The tint setter used here needs API 21, so older devices keep the default progress bar
		// color.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			int winkColor = ContextCompat.getColor(getApplicationContext(), R.color.wink_blue);
			mToolbarProgressBar.setIndeterminateTintList(ColorStateList.valueOf(winkColor));
		}
	}
}
