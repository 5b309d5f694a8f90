/*
 * Serves as the common base for the app's screens. It sets up the toolbar, shows fragments over
 * the whole content area, and dispatches permission results to registered handlers. It also runs a
 * one-time location lookup and reacts to network-status, terms-of-service and token-revoked local
 * broadcasts, and to EventBus events, while the activity is resumed. The broadcast receivers and
 * the EventBus subscription are registered in onResume and removed in onPause, so subclasses that
 * override either must call super. The static connection status and hub-dialog flag are shared by
 * every instance. Location requests flow from getCurrentLocation through permission handlers to
 * requestLocationUpdates, and end in notifyLocationUpdates, which delivers to every queued
 * listener.
 */
package com.ralrevik.android.wink.core;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import wink.onboarding.FinishActivityListener;
import wink.onboarding.OpenAppSettingsListener;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.InProgressMonitor;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.events.HubNeedsInternet;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.events.ActivityResultEvent;
import com.ralrevik.android.wink.core.ui.FridgeUpdatingFragment;
import com.ralrevik.android.wink.core.ui.MultipleHubFragment;
import com.ralrevik.android.wink.core.ui.ServerErrorFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.NetworkStatus;
import com.ralrevik.android.wink.core.util.PermissionHandler;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseActivity extends AppCompatActivity implements Utils.PaywallValidatorListener {

    /**
     * Shared by every subclass, so log lines add getSimpleName() to tell which screen wrote them.
     */
    public static final Logger log = LoggerFactory.getLogger(BaseActivity.class);
    public Toolbar mToolbar;
    public ProgressBar mToolbarProgressBar;
    public ImageView mToolbarImageView;
    /**
     * Static, so the last status any instance received is seen by all of them. It starts as
     * CONNECTED, so no alert appears until a broadcast reports otherwise.
     */
    public static NetworkStatus.ConnectionStatus sConnectionStatus = NetworkStatus.ConnectionStatus.CONNECTED;
    /**
     * Static and only ever set to true in this class, so the hub-offline dialog appears at most
     * once while the flag stays set.
     */
    public static boolean sHubInternetDialogShown = false;
    /**
     * These three receivers are per instance and are registered only on the LocalBroadcastManager,
     * so matching broadcasts must be sent through it.
     */
    public BroadcastReceiver mBroadcastReceiver = new NetStatusRx();
    public BroadcastReceiver mTOSReceiver = new TOSRx();
    public BroadcastReceiver mTokenReceiver = new TokenRevokedRx();
    public final IntentFilter mIntentFilter = new IntentFilter("com.ralrevik.android.wink.core.netstatus");
    public final IntentFilter mTosIntentFilter = new IntentFilter("com.ralrevik.wink.api.EXTRA_SHOW_TOS");
    public final IntentFilter mTokenRevokedIntentFilter = new IntentFilter("com.ralrevik.wink.api.TOKEN_REVOKED");
    /**
     * Gates TOSRx. It is true by default, and a subclass can clear it to keep its screen from
     * being replaced by the terms screen.
     */
    public boolean mShowTos = true;
    public LocalBroadcastManager mBroadcastManager;

    /**
     * Read from the "kiosk" extra in onCreate. When true, both the terms screen and logout on
     * token revocation are skipped.
     */
    public boolean mKiosk;
    /**
     * Prevents stacking a second server-error fragment. It is cleared when the connection returns
     * and the fragment is found, or when the rate-limit listener fires.
     */
    public boolean mServerErrorShowing;

    /**
     * Keyed by permission string, so registering a second handler for the same permission replaces
     * the first.
     */
    public HashMap<String, PermissionHandler> mPermissionHandlers = new HashMap<String, PermissionHandler>();
    /**
     * Set to true when a fridge or hub update fragment is actually shown.
     */
    public boolean mUpdateHubShowing;
    /**
     * Set in onDestroy and combined with isFinishing() in isPresent() to skip UI work on a dead
     * activity.
     */
    public boolean isDestroyed;

    //location updates
    public FusedLocationProviderClient mFusedLocationClient;
    /**
     * True while a lookup is running. Further getCurrentLocation calls only add their listener to
     * the queue.
     */
    public boolean mRequestingLocationUpdates;
    /**
     * Created in onCreate, so getCurrentLocation must not run before onCreate.
     */
    public List<LocationListener> mLocationListenerList;
    public boolean mHasRequestedLocationUpdates; //ensures location is only requested once per activity

    /**
     * Set a new content view with toolbar included
     *
     * @param layoutResID base layout ID
     */
    public void setContentViewWithToolbar(int layoutResID) {
        // The wrapper layout must hold a LinearLayout with id toolbar_layout plus the toolbar,
        // progress bar and image views looked up in setupToolbar.
        setContentView(R.layout.toolbar_layout);
        LinearLayout layout = (LinearLayout) findViewById(R.id.toolbar_layout);
        // With a non-null root, the two-argument inflate attaches the caller's layout, so it
        // becomes the last child of the LinearLayout, below the toolbar.
        LayoutInflater.from(getApplicationContext()).inflate(layoutResID, layout);
        setupToolbar();
    }

    /**
     * Setup toolbar widget with title visible
     */
    public void setupToolbar() {
        // These lookups depend on the content view already being set, otherwise they return null.
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbarProgressBar = (ProgressBar) findViewById(R.id.toolbar_progress_bar);
        mToolbarImageView = (ImageView) findViewById(R.id.toolbarImageView);
        // A subclass returning false from hasActionBar gets a hidden toolbar. The progress bar and
        // image view are still looked up above.
        if (hasActionBar()) {
            setSupportActionBar(mToolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
                actionBar.setDisplayShowTitleEnabled(true);
                actionBar.setHomeButtonEnabled(true);
                // SRC_ATOP keeps the icon's shape but paints it with the white color.
                Drawable d = getResources().getDrawable(R.drawable.ic_android_back_white);
                if (d != null) {
                    d.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
                    actionBar.setHomeAsUpIndicator(d);
                }
                actionBar.show();
            }
        } else {
            mToolbar.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the terms screen when the terms broadcast arrives, unless tos display is off or the
     * activity is in kiosk mode.
     */
    public class TOSRx extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mShowTos && !mKiosk) {
                Intent tosIntent = new Intent(BaseActivity.this, TermsOfServiceActivity.class);
                // CLEAR_TOP together with SINGLE_TOP reuses an existing terms screen instead of
                // stacking a new copy.
                tosIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(tosIntent);
            }
        }
    }


    /**
     * Logs the user out when the token-revoked broadcast arrives, except in kiosk mode.
     */
    public class TokenRevokedRx extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mKiosk) {
                WinkCoreApplication.logout(BaseActivity.this);
            }
        }
    }

    /**
     * Return whether ActionBar/Toolbar has been enabled
     *
     * @return true if enabled, false otherwise
     */
    public boolean hasActionBar() {
        return true;
    }

    /**
     * Checks whether location is on by looking at the enabled providers.
     */
    public boolean isLocationEnabled() {
        // On M and newer, any enabled provider other than passive counts. For example, [passive,
        // network] gives true and [passive] alone gives false. Older versions defer to Utils.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = lm.getProviders(true);

            for (String provider : providers) {
                if (provider.equals(LocationManager.PASSIVE_PROVIDER))
                    continue;
                return true;
            }
            return false;
        } else
            return Utils.isLocationEnabled(getApplicationContext());

    }

    /**
     * Static, so code without an activity reference can read the last broadcast status.
     */
    public static NetworkStatus.ConnectionStatus getConnectionStatus() {
        return sConnectionStatus;
    }


    /**
     * This broadcast receiver is called once this activity is notified that the network status
     * has changed.  We can then react to the change by updating the UI elements of this activity.
     */
    public class NetStatusRx extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after finishing are ignored entirely, so the shared status is
            // not updated by them either.
            if (isPresent()) {
                // The status travels in the "NetworkStatus" serializable extra.
                sConnectionStatus = (NetworkStatus.ConnectionStatus) intent.getSerializableExtra("NetworkStatus");
                showNoConnectionAlert(sConnectionStatus);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both checks are needed because getExtras() is null when the activity is launched without
        // extras. In that case mKiosk stays false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            mKiosk = getIntent().getExtras().getBoolean("kiosk", false);
        }
        mLocationListenerList = new ArrayList<>();
        mBroadcastManager = LocalBroadcastManager.getInstance(this);
    }


    @Override
    public void onDestroy() {
        // Set before super so isPresent() already reports false while teardown runs.
        isDestroyed = true;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Super pops a fragment or finishes first. Once the back stack is empty, the action bar
        // that showFragment hid is shown again.
        super.onBackPressed();

        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            if(hasActionBar() && getSupportActionBar() != null) {
                getSupportActionBar().show();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Mirrors onResume. The network receiver was registered only when checkNetwork() is true,
        // so the same condition guards its removal.
        mBroadcastManager.unregisterReceiver(mTOSReceiver);
        if (checkNetwork()) {
            mBroadcastManager.unregisterReceiver(mBroadcastReceiver);
        }
        mBroadcastManager.unregisterReceiver(mTokenReceiver);
        // EventBus rejects registering the same subscriber twice, so this pairing with onResume is
        // what lets the activity resume again.
        EventBus.getDefault().unregister(this);

        // This activity is passed as the PaywallValidatorListener, so the result returns through
        // onValidated.
        Utils.validatePaidCustomerNoFetchFlagsNoCacheReset(this, getContext());
        ((WinkCoreApplication) this.getApplication()).startActivityTransitionTimer();
    }

    /**
     * Returns the activity itself as its Context.
     */
    public Context getContext() {
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (log.isDebugEnabled()) {
            // The control screen is left out of the resume debug log.
            if(!(this instanceof ControlScreenActivity)) {
                log.debug("onResume: {}", getSimpleName());
            }
        }
        mBroadcastManager.registerReceiver(mTOSReceiver, mTosIntentFilter);
        mBroadcastManager.registerReceiver(mTokenReceiver, mTokenRevokedIntentFilter);
        // An activity launched with check_network_extra set to false skips both the status check
        // and the network receiver.
        if (checkNetwork()) {
            NetworkStatus.checkNetwork(this);
            mBroadcastManager.registerReceiver(mBroadcastReceiver, mIntentFilter);
        }
        EventBus.getDefault().register(this);

        Utils.validatePaidCustomerNoFetchFlagsNoCacheReset(this, getContext());

        // The cast is guarded here, so the foreground notice and timer stop run only under that
        // application class.
        if (getApplication() instanceof WinkCoreApplication) {
            WinkCoreApplication application = ((WinkCoreApplication) getApplication());
            // If the application reports it is in the background, the signed-in user, when there
            // is one, is told the app came to the foreground before the timer is stopped.
            if (application.isInBackground()) {
                User user = User.retrieveAuthUser();
                if (user != null) {
                    user.notifyAppForeground(this, null);
                }
            }
            application.stopActivityTransitionTimer();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the toolbar up arrow through onBackPressed, so fragments pop and the action bar
        // is restored just as with the hardware back key.
        if (item.getItemId() == android.R.id.home && isPresent()) {
            onBackPressed();
            return true;
        }

        // Returning false for other items lets subclasses and fragments handle them.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the menu display even though this class adds no items.
        return true;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key is consumed and does nothing.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Offers two display paths. Signed-in users with offline lights enabled get a full-screen
     * error fragment, and everyone else gets a dialog.
     */
    public void showNoConnectionAlert(NetworkStatus.ConnectionStatus status) {
        User user = User.retrieveAuthUser();
        if (user != null && user.shouldDisplayOfflineLights()) {
            //if user has signed in and enabled assume offline we don't use dialogs
            if (status != NetworkStatus.ConnectionStatus.CONNECTED) {
                displayRequestServerErrorFragment(status);
            } else if (mServerErrorShowing) {
                if (hasActionBar() && getSupportActionBar() != null) {
                    getSupportActionBar().show();
                }
                FragmentManager fm = getSupportFragmentManager();
                Fragment fragment = fm.findFragmentByTag("ServerErrorFragment");
                if (fragment != null) {
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.remove(fragment);
                    // The commit allows state loss because a broadcast can arrive after the
                    // instance state has been saved.
                    transaction.commitAllowingStateLoss();
                    // The flag is cleared only when the fragment is found. If it is already gone,
                    // mServerErrorShowing stays true.
                    mServerErrorShowing = false;
                }
            }

        } else {
            //use dialogs to display use before tapping on an offline alert
            if (findViewById(R.id.unreachable_view) != null) {
                //the application is displaying an offline overlay
                return;
            }

            WinkDialogBuilder dialogBuilder = new WinkDialogBuilder(this);

            if (status == NetworkStatus.ConnectionStatus.CONNECTED) {
                //don't display the dialog
                return;
            }
            switch (status) {
                case NO_NETWORK:
                    dialogBuilder.setTitle(R.string.wink_core_network_no_network_title);
                    dialogBuilder.setMessage(R.string.wink_core_network_no_network_text);
                    break;
                case NO_INTERNET:
                    dialogBuilder.setTitle(R.string.wink_core_network_no_internet_title);
                    dialogBuilder.setMessage(R.string.wink_core_network_no_internet_text);
                    break;
                case CANT_REACH_SERVER:
                    dialogBuilder.setTitle(R.string.wink_core_network_cant_reach_server_title);
                    dialogBuilder.setMessage(R.string.wink_core_network_cant_reach_server_text);

                    //note refactor this to show the same dialog
                case SERVER_ERROR:
                    dialogBuilder.setTitle(R.string.wink_core_network_server_error_title);
                    dialogBuilder.setMessage(R.string.wink_core_network_server_error_text);
                    break;
                default:
                    break;
            }
            // The OK callback does no extra work.
            dialogBuilder.setPositiveButton(R.string.wink_core_network_ok_label, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                }
            });
            dialogBuilder.show();
        }
    }

    /**
     * Shows the full-screen error fragment once. The rate-limit path passes a null status.
     */
    public void displayRequestServerErrorFragment(NetworkStatus.ConnectionStatus status) {
        if (isPresent() && !mServerErrorShowing) {
            ServerErrorFragment fragment = new ServerErrorFragment();
            fragment.setNetworkStatus(status);
            // When the rate limit ends, the flag is cleared so a later error can show the fragment
            // again.
            fragment.setRequestRateLimitListener(new ServerErrorFragment.RequestRateLimitListener() {
                @Override
                public void onRequestRateLimitEnded() {
                    mServerErrorShowing = false;
                }
            });
            // The tag is how showNoConnectionAlert later finds the fragment, and the back stack
            // entry lets back dismiss it.
            showFragment(fragment, "ServerErrorFragment", true, FragmentTransactionType.REPLACE);
            mServerErrorShowing = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The event is built now and captured by the runnable, so the posted copy carries this
        // call's values.
        final ActivityResultEvent event = new ActivityResultEvent(requestCode, resultCode, data);

        //allow super to run, which will give any downstream fragments the chance to handle before activity does
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(event);
            }
        });
    }


    /**
     * Defaults to true, so network monitoring is opt-out, through an extra set to false.
     */
    public boolean checkNetwork() {
        return this.getIntent().getBooleanExtra("check_network_extra", true);
    }


    /**
     * Takes a View so it can serve as an XML onClick handler. It replaces this screen with
     * WinkActivity and finishes this one.
     */
    public void openWink(View view) {
        Intent intent = new Intent(this, WinkActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Empty here. Subclasses can override it to react to object updates.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(HubNeedsInternet event) {
        // Shows the hub-offline dialog only on a live activity, and only the first time the event
        // arrives.
        if (isPresent() && !sHubInternetDialogShown) {
            sHubInternetDialogShown = true;
            new WinkDialogBuilder(this)
                    .setTitle(getResources().getString(R.string.hub_offline_too_long_title, event.mHub.getName()))
                    .setMessage(getResources().getString(R.string.hub_offline_too_long_info, event.mHub.getName()))
                    .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    public boolean isPresent() {
        return !isDestroyed && !isFinishing();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(InProgressMonitor.ProgressEvent event) {
        if (isPresent() && mToolbarProgressBar != null) {
            // For example, an mInFlightCount of 2 shows the spinner and 0 hides it.
            mToolbarProgressBar.setVisibility(event.mInFlightCount > 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * If a request has triggered a request rate limit, show not available immediately.
     *
     * @param requestRateLimitEvent the rate limit event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseResponseHandler.RequestRateLimitEvent requestRateLimitEvent) {
        if (isPresent()) {
            // A rate-limit event shows the error fragment with no specific network status.
            displayRequestServerErrorFragment(null);
        }
    }

    public void registerPermissionHandler(PermissionHandler permissionHandler) {
        // Handlers are stored under their own permission so onRequestPermissionsResult can find
        // them.
        mPermissionHandlers.put(permissionHandler.getPermission(), permissionHandler);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose settings or cancel. finishOnClick
     * decides whether cancel also finishes the activity.
     */
    public void showApplicationPermissionDialog(int titleStringId, int messageStringId, boolean finishOnClick) {
        WinkDialogBuilder builder = new WinkDialogBuilder(this);
        builder.setTitle(titleStringId);
        builder.setMessage(messageStringId);

        builder.setPositiveButton(R.string.edit_settings, new OpenAppSettingsListener(this));
        builder.setNegativeButton(R.string.cancel, new FinishActivityListener(this, finishOnClick));
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and result are examined, so a request for several permissions
        // dispatches only the first.
        if (permissions != null && permissions.length > 0 && grantResults.length > 0) {
            String permission = permissions[0];
            // The handler is removed so it fires once, and it must be registered again for a later
            // request.
            PermissionHandler handler = mPermissionHandlers.remove(permission);

            if (handler != null) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    handler.onPermissionGranted();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    handler.onPermissionDenied();
                } else if (handler.hasPermanentlyDeniedPermission(getApplicationContext())) {
                    handler.onPermissionDeniedPermanently();
                } else {
                    handler.setHasPermanentlyDeniedPermission(getApplicationContext(), true);
                    handler.onPermissionDenied();
                }
            }
        }
    }

    /**
     * The fragment is configured first but shown only while the activity is present, and only then
     * is mUpdateHubShowing set.
     */
    public void showFridgeUpdatingFragment(Fridge updateFridge, FridgeUpdatingFragment.FridgeUpdateListener fridgeUpdateListener) {
        FridgeUpdatingFragment updatingFragment = new FridgeUpdatingFragment();
        updatingFragment.setFridge(updateFridge);
        updatingFragment.setFridgeUpdateListener(fridgeUpdateListener);
        if (isPresent()) {
            // Replaces the content, adds to the back stack and hides the action bar.
            showFragment(updatingFragment, true, FragmentTransactionType.REPLACE);
            mUpdateHubShowing = true;
        }
    }

    /**
     * Same pattern as the fridge version, but for a set of hubs under the "update required" title.
     */
    public void showHubUpdatingFragment(Set<Hub> updateHubs, boolean displayVersionInfo) {
        MultipleHubFragment updatingFragment = new MultipleHubFragment();
        updatingFragment.setDisplayVersionInfoSection(displayVersionInfo);
        updatingFragment.setTitle(getString(R.string.update_required));
        updatingFragment.setHubs(updateHubs);
        if (isPresent()) {
            showFragment(updatingFragment, true, FragmentTransactionType.REPLACE);
            mUpdateHubShowing = true;
        }
    }

    /**
     * Mapping of transaction types for FragmentManager
     */
    public enum FragmentTransactionType {
        ADD, REPLACE
    }

    /**
     * Show fragment on top of BaseActivity
     *
     * @param fragment            fragment to show
     * @param addToBackStack      boolean to add fragment to back stack
     * @param fragmentTransaction type of fragment transaction to perform
     */
    public void showFragment(Fragment fragment, boolean addToBackStack, FragmentTransactionType fragmentTransaction) {
        // Delegates with a null tag.
        showFragment(fragment, null, addToBackStack, fragmentTransaction);
    }

    /**
     * Show fragment on top of BaseActivity
     *
     * @param fragment            fragment to show
     * @param addToBackStack      boolean to add fragment to back stack
     * @param fragmentTransaction type of fragment transaction to perform
     */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack, FragmentTransactionType fragmentTransaction) {
        // Delegates with the action bar hidden.
        showFragment(fragment, tag, addToBackStack, fragmentTransaction, true);
    }

    /**
     * Show fragment on top of BaseActivity
     *
     * @param fragment            fragment to show
     * @param addToBackStack      boolean to add fragment to back stack
     * @param fragmentTransaction type of fragment transaction to perform
     */
    public void showFragment(Fragment fragment, String tag, boolean addToBackStack, FragmentTransactionType fragmentTransaction, boolean hideActionBar) {
        // The keyboard is dismissed so it does not stay over the new fragment.
        Utils.hideKeyboard(this);
        if (hideActionBar && hasActionBar() && getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment slides in from the bottom on enter and slides out to the bottom when
        // popped.
        transaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.no_animation, R.anim.no_animation, R.anim.slide_out_bottom);

        switch (fragmentTransaction) {
            case REPLACE:
                // android.R.id.content is the whole content area, so the fragment covers the
                // toolbar layout too.
                transaction.replace(android.R.id.content, fragment, tag);
                break;
            case ADD:
                transaction.add(android.R.id.content, fragment, tag);
                break;
            default:
                return;
        }

        if (addToBackStack) {
            // A null back stack name means hideFragment's plain pop removes the latest entry.
            transaction.addToBackStack(null);
        }
        // Allows state loss so calls that arrive after the state is saved still show the fragment.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Show fragment on top of BaseActivity
     *
     * @param fragment fragment to show
     */
    public void showFragment(Fragment fragment) {
        // This path uses ADD without the back stack, so the fragment stays over the current
        // content and back does not pop it.
        showFragment(fragment, false, FragmentTransactionType.ADD);
    }

    /**
     * Hide fragment by removing it from backstack manager.
     * If no fragment is on the backstack, finish() is called.
     */
    public void hideFragment() {
        // Pops the latest fragment, or finishes the activity when there is nothing to pop.
        FragmentManager manager = getSupportFragmentManager();
        try {
            // popBackStackImmediate returns false on an empty stack, which leads to finish().
            if (!manager.popBackStackImmediate()) {
                finish();
            }
        } catch (IllegalStateException e) {
            finish();
        }
    }

    // ---------------------------------------------
    //             Location methods
    // ---------------------------------------------

    /**
     * Request the location.  No location updates are requested.  Once user as provided permission, use
     * will continue to return the same device location.
     *
     * @param location listener notified with the location, or with null if it could not be obtained
     */
    public void getCurrentLocation(LocationListener location) {

        if (mHasRequestedLocationUpdates) { //if the location updates have already been requested, we skip this call
            return;
        }

        // The listener is queued before the in-progress check, so callers arriving during a lookup
        // all receive the same result.
        mLocationListenerList.add(location);

        log.debug("{}: getCurrentLocation: mRequestingLocationUpdates:{}, listeners:{}", getSimpleName(), mRequestingLocationUpdates, mLocationListenerList.size());

        if (mRequestingLocationUpdates) { //if the location update is already in progress, we simply add to the queue
            return;
        }
        // Only the first caller gets here and starts the permission checks.
        mRequestingLocationUpdates = true;

        new PermissionHandler("android.permission.ACCESS_FINE_LOCATION") {

            @Override
            public void onPermissionDenied() {
                // notifyLocationUpdates also sets mHasRequestedLocationUpdates, so even a denial
                // ends all later lookups at the guard above.
                notifyLocationUpdates(null);
                //if the sub class indicates that location updates are required, finish the activity
                if (locationUpdatesRequired()) {
                    finish();
                }
            }

            @Override
            public void onPermissionDeniedPermanently() {
                notifyLocationUpdates(null);
                if (locationUpdatesRequired()) {
                    showApplicationPermissionDialog(R.string.allow_location_title, R.string.allow_location_message, true);
                }
            }

            @Override
            public void onPermissionGranted() {
                // If location services are off, the settings dialog is shown and listeners get
                // null instead of a location.
                if (promptEnableLocationIfNeeded()) {
                    requestLocationUpdates();
                } else {
                    notifyLocationUpdates(null);
                }
            }
        }.checkForPermission(this);


        // Request background location permission as well
        new PermissionHandler("android.permission.ACCESS_BACKGROUND_LOCATION") {
            @Override
            public void onPermissionDenied() {
                notifyLocationUpdates(null);
                //if the sub class indicates that location updates are required, finish the activity
                if (locationUpdatesRequired()) {
                    finish();
                }
            }

            @Override
            public void onPermissionDeniedPermanently() {
                notifyLocationUpdates(null);
                if (locationUpdatesRequired()) {
                    showApplicationPermissionDialog(R.string.allow_location_title, R.string.allow_location_message, true);
                }
            }

            @Override
            public void onPermissionGranted() {
                if (promptEnableLocationIfNeeded()) {
                    requestLocationUpdates();
                } else {
                    notifyLocationUpdates(null);
                }
            }
        }.checkForPermission(this);
    }

    /**
     * Used to tag log lines with the concrete subclass name.
     */
    public final String getSimpleName() {
        return this.getClass().getSimpleName();
    }

    /**
     * A subclass returns true to make location mandatory. Denial then finishes the activity, and
     * permanent denial or cancelling the settings dialog leads to finishing too.
     */
    public boolean locationUpdatesRequired() {
        return false;
    }


    /**
     * Prompts user to enable location
     *
     * @return true if current provider is enabled and available, or false if prompted user to enable location
     * services
     */
    public boolean promptEnableLocationIfNeeded() {
        // Shows the location settings dialog and returns false when no active provider is on.
        if (!isLocationEnabled()) {
            log.info("promptEnableLocationIfNeeded: location not enabled!");
            showLocationSettingDialog(R.string.wifi_allow_location);
            return false;
        } else {
            return true;
        }
    }

    public final void showLocationSettingDialog(int messageStringId) {
        WinkDialogBuilder builder = new WinkDialogBuilder(this);
        builder.setTitle(R.string.location);
        // A messageStringId of 0 falls back to the generic allow_location text.
        builder.setMessage(messageStringId == 0 ? R.string.allow_location : messageStringId);
        builder.setPositiveButton(R.string.edit_settings, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                // Opens the system location settings screen.
                Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                startActivity(intent);
            }
        });
        builder.setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                if (locationUpdatesRequired()) {
                    finish();
                }
            }
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Asks only for the permission and never fetches a location. If a lookup is running or has
     * already run, the callback gets false at once without prompting.
     */
    public void showLocationPermission(final Callback<Boolean> callback) {
        if (!mRequestingLocationUpdates && !mHasRequestedLocationUpdates) {
            mRequestingLocationUpdates = true;
            new PermissionHandler("android.permission.ACCESS_FINE_LOCATION") {

                // Marks the one-time request as used, so a later getCurrentLocation returns
                // immediately without queuing its listener.
                public final void notifyCallback(boolean enabled) {
                    mRequestingLocationUpdates = false;
                    mHasRequestedLocationUpdates = true;
                    callback.update(enabled);
                }

                @Override
                public void onPermissionDenied() {
                    notifyCallback(false);
                }

                @Override
                public void onPermissionDeniedPermanently() {
                    notifyCallback(false);
                }

                @Override
                public void onPermissionGranted() {
                    notifyCallback(true);
                }
            }.checkForPermission(this);
        } else {
            callback.update(false);
        }
    }

    /**
     * In this class it is called only after a permission handler reports a grant.
     */
    @SuppressLint("MissingPermission")
    public final void requestLocationUpdates() {

        if (mFusedLocationClient == null) {
            // Created lazily on first use and reused by later calls.
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }

        // Reads only the last known location and requests no continuous updates. The fused client
        // can succeed with a null location when it has no cached fix, and listeners then receive
        // null.
        Task<Location> locationResult = mFusedLocationClient.getLastLocation();
        // Listeners bound to the activity are removed when it stops, so no result is delivered to
        // a stopped screen.
        locationResult.addOnSuccessListener(this, new OnSuccessListener<Location>() {
            @Override
            public void onSuccess(Location location) {
                log.trace("{} requestLocationUpdates: got location: {}, listeners:{}", getSimpleName(), location, mLocationListenerList.size());
                notifyLocationUpdates(location);
            }
        });
        locationResult.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                log.debug("{} requestLocationUpdates: onFailure: {}", getSimpleName(), e.getLocalizedMessage());
                notifyLocationUpdates(null);
            }
        });
    }

    /**
     *
     * Callback for the location updates, this either sends the location to the listeners or sends a null indicating that the
     * updates were unsuccessful.
     *
     * @param location the location, which may be null if updates were unsuccessful
     */
    public final void notifyLocationUpdates(Location location) {
        // Each queued listener gets the same location, or null.
        for (int i = 0; i < mLocationListenerList.size(); i++) {
            mLocationListenerList.get(i).onLocationChanged(location);
        }
        // Clearing the queue ensures each listener is called at most once.
        mLocationListenerList.clear();

        mRequestingLocationUpdates = false;
        // After any delivery, getCurrentLocation and showLocationPermission both refuse to run
        // again for this instance.
        mHasRequestedLocationUpdates = true;
    }

    /**
     * Receives the paywall check started in onResume and onPause.
     */
    @Override
    public void onValidated(Utils.SubscriptionType subscriptionType) {
        log.debug("PAYWALL onValidated: {}", subscriptionType);

        // Set subscribed flag
        if (subscriptionType.equals(Utils.SubscriptionType.SUBSCRIBED)) {
            // Set static boolean in User
            User.isSubscribed = true;
        }
        else
            User.isSubscribed = false;

        // Registration with the API service runs whatever the result.
        APIService.getAPIService().register();
    }

    /**
     * Returns false when no user is signed in.
     */
    public boolean hasPartnerDemoFlag() {
        User user = User.retrieveAuthUser();
        if (user != null) {
            return user.hasPartnerDemoFlag();
        }
        return false;
    }
}
