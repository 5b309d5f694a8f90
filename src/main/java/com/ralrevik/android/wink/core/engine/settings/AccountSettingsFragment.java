/*
 * Builds the account settings screen as a sectional list made of account rows, help rows, an app
 * version row, an optional remote toggle and debug rows. createSections adds the sections in
 * display order. Each section keeps its own option list, rebuilt from the signed-in user in
 * populateMenuItems, and uses that list to map a row index to an option both when drawing and when
 * handling a click. onResume asks the cashier for the last subscription purchase and stores the
 * outcome in two fragment fields that the subscription row reads. User update events and both
 * purchase callbacks call notifyDataSetChanged so that rows and subtitles follow the latest data.
 */
package com.ralrevik.android.wink.core.engine.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.api.ApiUtils;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.MLData;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ReferralFragment;
import com.ralrevik.android.wink.core.TermsOfServiceSettingsActivity;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.model.WinkService;
import com.ralrevik.android.wink.core.premium_services.wink_plus.BenefitsFragment;
import com.ralrevik.android.wink.core.premium_services.wink_plus.SubscriptionSettingsFragment;
import com.ralrevik.android.wink.core.push_notifications.notifications.WinkNotification;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.two_factor_auth.AccountSecurityActivity;
import com.ralrevik.android.wink.core.util.DebugHelper;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

public class AccountSettingsFragment extends SectionalListFragment
{
	/**
	 * Shared by the inner sections to log unknown rows and the debug push test.
	 */
	public static final Logger log = LoggerFactory.getLogger(AccountSettingsFragment.class);

	/**
	 * Account rows; the order they appear in comes from populateMenuItems, not from the order of
	 * these constants.
	 */
	public enum AccountOptions
	{
		MY_PROFILE,
		LINKED_DEVICES,
		SAVED_LOCATIONS,
		DISPLAY_UNITS,
		WINK_PLUS,
		AUTOMATION,
		SECURITY,
	}

	/**
	 * Help rows; as with the account rows, populateMenuItems sets their order and which ones
	 * appear.
	 */
	public enum HelpOptions
	{
		TERMS,
		HELP,
		WHATS_NEW,
		REFERRAL,
		ZENDESK
	}

	/**
	 * Three states read by the subscription row. Null means no purchase has been reported, so the
	 * subtitle is 'learn more' and a tap opens the benefits screen. True means the last purchase
	 * has not expired. False means it expired or the lookup failed.
	 */
	public Boolean mHasWinkPlusSubscription;
	/**
	 * Set to true by either purchase callback in onResume, and nothing in this class resets it.
	 * Until then the subscription row gets no subtitle from this code and ignores taps.
	 */
	public boolean mWinkPlusRequestSuccess;

	/**
	 * Account section; optionsList holds the visible rows, so row i is drawn and clicked as
	 * optionsList.get(i).
	 */
	public class MyAccountSection extends Section
	{
		public List<AccountOptions> optionsList = new ArrayList<>();
		/**
		 * Copy of the user's subscription flag, refreshed on each populateMenuItems; it decides
		 * whether the subscription row is listed at all.
		 */
		public boolean mHasWinkPlus;

		public MyAccountSection(Context context)
		{
			super(context);
			// Filled at construction so that getRowCount is correct before the first refresh.
			populateMenuItems();
		}

		@Override
		public View getHeaderView(View convertView, android.view.ViewGroup parent)
		{
			return mFactory.getShortHeaderListViewItem(convertView);
		}

		@Override
		public int getRowCount()
		{
			return optionsList.size();
		}

		@Override
		public View getRowView(int row, View convertView, android.view.ViewGroup parent)
		{
			// Every option maps to a text row, and the subscription and units rows also get a grey
			// subtitle.
			switch ( optionsList.get(row) )
			{
				case MY_PROFILE:
					return mFactory.getTextListViewItem(convertView, R.string.my_profile);
				case LINKED_DEVICES:
					return mFactory.getTextListViewItem(convertView, R.string.linked_devices);
				case SAVED_LOCATIONS:
					return mFactory.getTextListViewItem(convertView, R.string.saved_locations);
				case SECURITY:
					return mFactory.getTextListViewItem(convertView, R.string.account_security);
				case AUTOMATION:
					return mFactory.getTextListViewItem(convertView, R.string.notifications);
				case WINK_PLUS:
					IconTextDetailListViewItem winkPlusRow = mFactory.getTextListViewItem(convertView, R.string.wink_plus_membership);
					// The subtitle is set only after a purchase callback has run. Then null gives
					// 'learn more', true gives 'active' and false gives 'disabled'. After a failed
					// lookup the error callback stores false, so the row reads 'disabled'.
					if(mWinkPlusRequestSuccess)
					{
						winkPlusRow.setSubtitle(mHasWinkPlusSubscription == null ? getString(R.string.learn_more) : mHasWinkPlusSubscription
								? getString(R.string.active)
								: getString(R.string.disabled));
					}
					winkPlusRow.setSubtitleColorRes(R.color.wink_light_slate);
					return winkPlusRow;

				case DISPLAY_UNITS:
					IconTextDetailListViewItem unitsRow = mFactory.getTextListViewItem(convertView, R.string.display_units);
					// Only the unit code "c" shows Celsius. Any other code, including null, shows
					// Fahrenheit, because "c".equals(x) is false for it.
					unitsRow.setSubtitle(getString("c".equals(User.getPreferredUnits().getTemperatureUnit()) ? R.string.celsius : R.string.fahrenheit));
					unitsRow.setSubtitleColorRes(R.color.wink_light_slate);
					return unitsRow;
			}

			// Reached only if an AccountOptions constant has no case above; every current constant
			// is handled.
			log.error("getRowView: bad row: {}", row);
			return null;
		}

		@Override
		public void onItemClick(boolean header, int row)
		{
			AccountOptions option = optionsList.get(row);

			// One bundle serves the cases that pass arguments; the other cases leave it unused.
			Bundle b = new Bundle();
			switch ( option )
			{
				case MY_PROFILE:
					GenericFragmentWrapperActivity.startWithFragment(getActivity(), UpdateAccountFragment.class);
					break;
				case LINKED_DEVICES:
					GenericFragmentWrapperActivity.startWithFragment(getActivity(), LinkedDevicesFragment.class);
					break;
				case SAVED_LOCATIONS:
					// Argument for the saved-locations screen asking it to request location
					// updates.
					b.putBoolean("need_location_updates", true);
					GenericFragmentWrapperActivity.startWithFragment(getActivity(), GeofenceSettingsFragment.class, b);
					break;
				case DISPLAY_UNITS:
					GenericFragmentWrapperActivity.startWithFragment(getActivity(), UpdateUnitsFragment.class);
					break;
				case WINK_PLUS:
					// Taps are ignored until a purchase callback has run. With a known state (true
					// or false) the tap logs a service action and opens subscription settings.
					// With null it opens the benefits screen as a non-member, entering with a
					// slide-in-from-bottom animation.
					if ( mWinkPlusRequestSuccess )
					{
						if ( mHasWinkPlusSubscription != null )
						{
							MLData.logServiceAction(getContext(), "wink_plus", "view_settings", null, null);
							GenericFragmentWrapperActivity.startWithFragment(getActivity(), SubscriptionSettingsFragment.class);
						}
						else
						{
							b.putBoolean("is_wink_plus_member_arg", false);
							b.putInt("extra_entrance_animation", R.anim.slide_in_bottom);
							GenericFragmentWrapperActivity.startWithFragment(mContext, BenefitsFragment.class, b, null, false);
						}
					}
					break;
				case AUTOMATION:
					GenericFragmentWrapperActivity.startWithFragment(getActivity(), NotificationsSettingsFragment.class);
					break;
				case SECURITY:
					// Security opens its own activity instead of the fragment wrapper activity
					// used by the other rows.
					Intent intent = AccountSecurityActivity.getIntent(getContext());
					startActivity(intent);
			}


		}

		@Override
		public void onNotifyDataSetChanged()
		{
			// Rebuilds the option list so that a refresh shows or hides the rows that depend on
			// the user.
			populateMenuItems();
		}

		@Override
		public String getRowViewType(int row)
		{
			return "IconTextDetailListViewItem-Horiz";
		}

		@Override
		public String[] getRowViewTypes()
		{
			return new String[] { "IconTextDetailListViewItem-Horiz" };
		}

		@Override
		public boolean isRowEnabled(int row)
		{
			return true;
		}

		/**
		 * Profile, devices, locations and units are always listed, in that order. Subscription,
		 * failed-automation notifications and security follow only when a signed-in user is found,
		 * so with no user the section has four rows. Example: a user with a subscription and no
		 * failed automation gets profile, devices, locations, units, subscription and security,
		 * which is six rows.
		 */
		public final void populateMenuItems()
		{
			// Cleared first so that repeated refreshes do not append duplicate rows.
			optionsList.clear();

			optionsList.add(AccountOptions.MY_PROFILE);
			optionsList.add(AccountOptions.LINKED_DEVICES);
			optionsList.add(AccountOptions.SAVED_LOCATIONS);
			optionsList.add(AccountOptions.DISPLAY_UNITS);

			User user = User.retrieveAuthUser();
			if ( user != null )
			{
				mHasWinkPlus = user.hasWinkPlus();
				if ( mHasWinkPlus )
				{
					optionsList.add(AccountOptions.WINK_PLUS);
				}

				if ( user.hasFailedAutomation() )
				{
					optionsList.add(AccountOptions.AUTOMATION);
				}

				optionsList.add(AccountOptions.SECURITY);
			}
		}
	}

	/**
	 * Help section; it maps row indexes to options through optionsList in the same way as the
	 * account section.
	 */
	public class GeneralHelpSection extends Section
	{
		public List<HelpOptions> optionsList = new ArrayList<>();

		public GeneralHelpSection(Context context)
		{
			super(context);
			populateMenuItems();
		}

		@Override
		public View getHeaderView(View convertView, android.view.ViewGroup parent)
		{
			return mFactory.getShortHeaderListViewItem(convertView);
		}

		@Override
		public int getRowCount()
		{
			return optionsList.size();
		}

		@Override
		public View getRowView(int row, View convertView, android.view.ViewGroup parent)
		{
			HelpOptions option = optionsList.get(row);

			// Each of the five HelpOptions sets a string id, so the starting 0 is never passed on
			// for the current constants.
			int resId = 0;
			switch ( option )
			{
				case TERMS:
					resId = R.string.wink_core_terms_and_conditions;
					break;
				case HELP:
					resId = R.string.help;
					break;
				case WHATS_NEW:
					resId = R.string.whats_new;
					break;
				case REFERRAL:
					resId = R.string.refer_wink;
					break;
				case ZENDESK:
					resId = R.string.zendesk_faq;
					break;
			}

			return mFactory.getTextListViewItem(convertView, resId);
		}

		@Override
		public void onItemClick(boolean header, int row)
		{
			HelpOptions option = optionsList.get(row);

			switch ( option )
			{
				case TERMS:
				{
					Intent intent = new Intent(getActivity(), TermsOfServiceSettingsActivity.class);
					getActivity().startActivity(intent);
					break;
				}
				case HELP:
				{
					Bundle b = new Bundle();
					// The help screen is pushed inside the current screen with an empty argument
					// bundle instead of being started in a new activity.
					Fragment frag = new ProductHelpFragment();
					frag.setArguments(b);
					pushFragment(frag);
					break;
				}
				case WHATS_NEW:
					// The application supplies the fragment class, and it is created by
					// reflection, which needs an accessible no-argument constructor. If that
					// fails, the stack trace is printed and nothing is shown.
					Class<? extends WinkCoreApplication.BaseWhatsNewFragment> aClass = ((WinkCoreApplication)getActivity().getApplication()).getWhatsNewOnboardingClass();
					try
					{
						WinkCoreApplication.BaseWhatsNewFragment returnedFrag = aClass.newInstance();
						// The enclosing settings fragment is passed as the host that shows all of
						// the entries.
						returnedFrag.showAll(AccountSettingsFragment.this);
					}
					catch (java.lang.InstantiationException | IllegalAccessException e)
					{
						e.printStackTrace();
					}
					break;

				case REFERRAL:
					GenericFragmentWrapperActivity.startWithFragment(getActivity(), ReferralFragment.class, null, null, false);
					break;

				case ZENDESK:
					// Opens the FAQ in the in-app web view with a title taken from resources; the
					// final false is passed straight to WebviewActivity.open.
					WebviewActivity.open(getContext(), "https://help-center.example/hc/en-us", getString(R.string.wink_faq), false);
					break;
			}
		}

		@Override
		public void onNotifyDataSetChanged()
		{
			populateMenuItems();
		}

		@Override
		public String getRowViewType(int row)
		{
			return "IconTextDetailListViewItem-Horiz";
		}

		@Override
		public String[] getRowViewTypes()
		{
			return new String[] { "IconTextDetailListViewItem-Horiz" };
		}

		@Override
		public boolean isRowEnabled(int row)
		{
			return true;
		}

		/**
		 * Terms and help are always listed. "What's new" needs at least one service for the user,
		 * and the FAQ and referral rows follow when the user's flags allow them. The list order,
		 * not the enum order, puts the FAQ before referral.
		 */
		public final void populateMenuItems()
		{
			optionsList.clear();
			optionsList.add(HelpOptions.TERMS);
			optionsList.add(HelpOptions.HELP);

			User user = User.retrieveAuthUser();
			if ( user != null )
			{
				// The service list is looked up each time the section is populated, so adding or
				// removing a service shows up on the next refresh.
				List<WinkService> services = WinkService.allWinkServicesForUser(getActivity(), user);
				if ( services.size() > 0 )
				{
					optionsList.add(HelpOptions.WHATS_NEW);
				}

				if(user.shouldShowZendeskFAQ())
				{
					optionsList.add(HelpOptions.ZENDESK);
				}

				if (user.hasReferralProgram())
				{
					optionsList.add(HelpOptions.REFERRAL);
				}
			}
		}
	}

	/**
	 * Sections are added in display order: account, help, version, the optional remote toggle,
	 * then debug options. The debug section has zero rows outside staging and debug mode.
	 */
	@Override
	public void createSections()
	{
		addSection(new MyAccountSection(getActivity()));
		addSection(new GeneralHelpSection(getActivity()));
		addSection(new VersionSection(getActivity()));
		// Checked only when the sections are created, so a later change in this state appears only
		// after the sections are created again.
		if (LightBulb.HUE_REMOTE_AVAILABLE == LightBulb.HUE_STATE.TOGGLE)
		{
			addSection(new DebugToggleHueRemoteSection(getActivity()));
		}
		addSection(new DebugOptionsSection(getContext()));

	}

	/**
	 * Only user updates refresh the list, because the account and help rows depend on the
	 * signed-in user's flags.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEventMainThread(ObjectUpdateEvent event)
	{
		if ( event.isType("user") )
		{
			notifyDataSetChanged();
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Skips the title and the purchase lookup when no activity is attached.
		if ( getActivity() != null )
		{
			Utils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.account_settings));

			// Asks for the last subscription purchase each time the screen resumes. The answer
			// arrives through the two callbacks below, which both end by refreshing the list.
			Cashier.getInstance().getLastPurchase("wink_plus",
					new com.ralrevik.android.wink.api.winkmicroapi.base.Callback<Purchase>()
					{
						@Override
						public void update(Purchase purchase)
						{
							mWinkPlusRequestSuccess = true;

							// A null purchase leaves the stored state unchanged, so a first answer
							// with no purchase keeps null and the row offers 'learn more'.
							if(purchase != null)
							{
								mHasWinkPlusSubscription = !purchase.isExpired();
							}
							notifyDataSetChanged();
						}
					}, new com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback()
					{
						@Override
						public void error(Response response, Throwable throwable)
						{
							// A failed lookup still counts as answered: the row reads 'disabled',
							// and a tap opens subscription settings.
							mWinkPlusRequestSuccess = true;
							mHasWinkPlusSubscription = false;
							notifyDataSetChanged();
						}
					}
			);
		}
	}

	/**
	 * Single switch row backed by a per-user boolean preference that defaults to on.
	 */
	public class DebugToggleHueRemoteSection extends Section
	{
		public DebugToggleHueRemoteSection(Context context)
		{
			super(context);
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent)
		{
			return mFactory.getEmptyHeaderListViewItem(convertView);
		}

		@Override
		public View getRowView(int row, View convertView, ViewGroup parent)
		{
			boolean enabled = CacheableApiElement.getUserSpecificPrefs(AccountSettingsFragment.this.getActivity()).getBoolean("HUE_REMOTE_ENABLED", true);

			return mFactory.getSwitchListViewItem(convertView, "Enable Hue Remote", enabled, new CompoundButton.OnCheckedChangeListener()
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean checked)
				{
					// The cached product list is invalidated, and the new switch state is stored
					// with apply, which writes asynchronously.
					Product.invalidateProductList();
					SharedPreferences.Editor editor = CacheableApiElement.getUserSpecificPrefs(AccountSettingsFragment.this.getActivity()).edit();
					editor.putBoolean("HUE_REMOTE_ENABLED", checked);
					editor.apply();

				}
			});
		}

		@Override
		public String getRowViewType(int row)
		{
			return "SwitchListViewItem";
		}

		@Override
		public int getRowCount()
		{
			return 1;
		}

		@Override
		public String[] getRowViewTypes()
		{
			return new String[] { "SwitchListViewItem" };
		}
	}

	/**
	 * Version section with one grey row showing the app and package, plus a header that doubles as
	 * a hidden debug switch.
	 */
	public class VersionSection extends Section
	{
		// Tapping the version row five times, then the header, toggles debug mode
		public int debugLoggingCount;

		public VersionSection(Context context)
		{
			super(context);
		}

		@Override
		public View getHeaderView(View convertView, android.view.ViewGroup parent)
		{
			RelativeLayout header = mFactory.getHeaderListViewItem(convertView, R.string.app_version);
			header.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The header toggles debug mode only when the count is exactly 5, and every
					// header tap resets the count to 0. Example: six row taps wrap the count back
					// to 0, so the header then does nothing.
					if(debugLoggingCount == 5)
					{
						// Flips the stored debug mode and refreshes, which shows or hides the
						// debug rows and their header.
						boolean debug = ! ApiUtils.isDebugMode(mContext);
						ApiUtils.setDebugMode(mContext, debug);

						Utils.showToast(mContext, "Debug mode " + (debug ? "enabled" : "disabled"));
						notifyDataSetChanged();
					}
					debugLoggingCount = 0;

				}
			});
			// Sound effects are turned off on both the header and the row so that the hidden taps
			// make no click sound.
			header.setSoundEffectsEnabled(false);
			return header;
		}

		@Override
		public int getRowCount()
		{
			return 1;
		}

		@Override
		public View getRowView(int row, View convertView, android.view.ViewGroup parent)
		{
			String ver = "";
			try
			{
				// The version text joins the app name, the version name and the package name. If
				// the package lookup fails, the row shows an empty string.
				ver = getActivity().getString(R.string.app_name) + " " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName+getActivity().getPackageName();
			}
			catch ( PackageManager.NameNotFoundException e )
			{
			}
			IconTextDetailListViewItem rowView = mFactory.getTextListViewItem(convertView, ver);
			rowView.setBackground(R.color.light_gray);
			rowView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// Counts row taps toward the header check; a sixth tap wraps the count to 0.
					debugLoggingCount++;
					if(debugLoggingCount > 5)
					{
						debugLoggingCount = 0;
					}
				}
			});
			rowView.setSoundEffectsEnabled(false);
			return rowView;
		}

		@Override
		public String getRowViewType(int row)
		{
			return "IconTextDetailListViewItem-Horiz";
		}

		@Override
		public String[] getRowViewTypes()
		{
			return new String[] { "IconTextDetailListViewItem-Horiz" };
		}
	}

	/**
	 * Debug rows in display order. The row index is the constant's ordinal, so reordering the
	 * constants reorders both the rows and their clicks.
	 */
	public enum DebugOptions
	{
		SEND_LOG_ROW,
		COLOR_PICKER_ROW,
		MEDIA_NOTIFICATION,
	}

	public class DebugOptionsSection extends Section
	{
		public IconTextDetailListViewItem mSendLogItem;

		public DebugOptionsSection(Context context)
		{
			super(context);
		}

		@Override
		public boolean isRowEnabled(int row)
		{
			return true;
		}

		@Override
		public String getRowViewType(int row)
		{
			return "IconTextDetailListViewItem-Horiz";
		}

		@Override
		public int getRowCount()
		{
			// Three rows on staging or in debug mode and none otherwise; getHeaderView checks the
			// same condition to choose its header.
			return ((WinkAPI.isStaging() || ApiUtils.isDebugMode(getContext())) ? DebugOptions.values().length : 0);
		}

		@Override
		public String[] getRowViewTypes()
		{
			return new String[] { "SwitchListViewItem", "IconTextDetailListViewItem-Horiz" };
		}

		@Override
		public View getRowView(int row, View convertView, ViewGroup parent)
		{
			switch (DebugOptions.values()[row])
			{
				case SEND_LOG_ROW:
					// Keeps a reference to the send-log row each time it is drawn.
					mSendLogItem = mFactory.getTextListViewItem(convertView, "Send log");
					return mSendLogItem;
				case COLOR_PICKER_ROW:
					SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(AccountSettingsFragment.this.getActivity());
					// A stored preference of true, or no stored value, turns the single-disk
					// picker switch on.
					boolean useSingleDiskPicker = prefs.getBoolean("USE_SINGLE_DISK_COLOR_PICKER", true);
					return mFactory.getSwitchListViewItem(convertView, "Use Single Disk Color Picker", useSingleDiskPicker, new CompoundButton.OnCheckedChangeListener()
					{
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
						{
							Product.invalidateProductList();
							SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(AccountSettingsFragment.this.getActivity());
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean("USE_SINGLE_DISK_COLOR_PICKER", isChecked);
							editor.apply();
						}
					});
				case MEDIA_NOTIFICATION:
					return mFactory.getTextListViewItem(convertView, "Test Push Notification");
				default:
					throw new IllegalStateException("invalid row");
			}
		}

		@Override
		public View getHeaderView(View convertView, ViewGroup parent)
		{
			if (WinkAPI.isStaging() || ApiUtils.isDebugMode(getContext()))
			{
				return mFactory.getHeaderListViewItem(convertView, "Debug Options");
			}
			else
			{
				return mFactory.getEmptyHeaderListViewItem(convertView);
			}
		}

		@Override
		public void onItemClick(boolean header, int row)
		{
			// The color picker row has no case here, because its switch listener handles the
			// changes.
			switch (DebugOptions.values()[row])
			{
				case SEND_LOG_ROW:
					DebugHelper.sendLog((BaseActivity)AccountSettingsFragment.this.getActivity());
					break;
				case MEDIA_NOTIFICATION:
					showPushNotification();
					break;
			}
		}

		/**
		 * Builds a sample motion alert payload and displays it from a new background thread, so
		 * the notification is built off the main thread.
		 */
		public final void showPushNotification()
		{
			log.debug("showPushNotification: ");
			Bundle data = new Bundle();
			data.putString("title", "Lookout");
			data.putString("message", "Camera ONE has detected motion!");
			data.putString("media_url", "https://i.ytimg.com/vi/x30YOmfeVTE/maxresdefault.jpg");
			data.putString("media_animated_url", "https://media-staging.example/devices/DEVICE_ID/video?token=TOKEN_PLACEHOLDER");
			data.putString("automation_mode", "home_alert");
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					WinkNotification.getNotification(getContext(), data).displayNotification();
				}
			}).start();
		}
	}
}
