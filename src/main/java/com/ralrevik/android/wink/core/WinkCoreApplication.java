/*
 * Serves as the abstract Application base for the app. At process start it installs multidex,
 * initialises the API content provider, Firebase, WinkAPI, logging, Realm and the default
 * EventBus, starts the watch-face query service and registers for push. It maps device types to
 * their control fragments and leaves the fragment choices that depend on navigation type to
 * subclasses through abstract methods. It stores the last navigation type and key in a private
 * preferences file. logout tears down server registrations, caches and preferences, then restarts
 * at WinkActivity. A pair of timer methods with a 2-second delay decides whether the app has gone
 * to the background, and clears micro-API caches and surveys when it has.
 */
package com.ralrevik.android.wink.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.multidex.MultiDex;

import com.bumptech.glide.request.target.ViewTarget;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.ApiUtils;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Device;
import com.ralrevik.android.wink.api.Favoriteable;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.OAuth;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.database.APIContentProvider;
import com.ralrevik.android.wink.api.util.RealmHelper;
import com.ralrevik.android.wink.api.winkmicroapi.base.WinkMicroAPI;
import com.ralrevik.android.wink.core.devices.ac.AcDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.blind.BlindDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.bridge.BridgeDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.camera.CameraDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.canary.CanaryDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.doorbell.DoorbellDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.eggminder.EggMinderDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.energymonitor.EnergyMonitorDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.fan.FanDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.fridge.FridgeDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.garagedoor.GarageDoorDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.hub.HubDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.light.LightsDeviceFragment;
import com.ralrevik.android.wink.core.devices.light.OfflineLightsDeviceFragment;
import com.ralrevik.android.wink.core.devices.lock.LockListDeviceFragment;
import com.ralrevik.android.wink.core.devices.lock.settings.LockPasswordCheckFragment;
import com.ralrevik.android.wink.core.devices.nimbus.NimbusDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.pella.PellaBridgeDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.pivotpower.PivotPowerDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.porkfolio.PorkfolioDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.propane.PropaneDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.relay.RelayDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.remote.RemoteDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.sensor.SensorDeviceFragment;
import com.ralrevik.android.wink.core.devices.siren.SirenDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.smokealarm.SmokeAlarmDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.speaker.SpeakerDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.spotteruniq.SpotterUniqDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.sprinkler.SprinklerDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.tapt.TaptDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.thermostat.ThermostatDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.valve.ValveDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.waterheater.WaterHeaterDevicePagerFragment;
import com.ralrevik.android.wink.core.model.Category;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.model.WinkService;
import com.ralrevik.android.wink.core.premium_services.lookout.LookoutFragment;
import com.ralrevik.android.wink.core.push_notifications.FCMTokenRegistrationService;
import com.ralrevik.android.wink.core.settings.SettingsFragment;
import com.ralrevik.android.wink.core.surveys.SurveyManager;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.wearable.WinkQueryService;
import com.ralrevik.android.wink.core.widgets.shortcuts.MultiShortcutsWidgetProvider;
import com.ralrevik.android.wink.core.widgets.shortcuts.ShortcutWidgetProvider;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class WinkCoreApplication extends Application {
    public static final Logger log = LoggerFactory.getLogger(WinkCoreApplication.class);

    /**
     * Starts as true, so the app counts as being in the background until
     * stopActivityTransitionTimer first runs. It is written from the timer thread and read through
     * isInBackground.
     */
    public boolean mWasInBackground = true;
    /**
     * Built lazily on the first getDeviceFragmentClass call, then reused for all later calls.
     */
    public HashMap<String, Class<? extends Fragment>> mFragClassMap;
    /**
     * Holds the most recently scheduled task so that stopActivityTransitionTimer can cancel it.
     */
    public TimerTask mTransitionTimerTask;

    public static String getSSID() {
        return sSSID;
    }

    public static synchronized void setSSID(String sSSID) {
        WinkCoreApplication.sSSID = sSSID;
    }

    /**
     * These static values live in memory for the life of the process. They are not written to
     * preferences here, and logout does not reset them.
     */
    public static String sSSID;

    public static String getPassword() {
        return sPassword;
    }

    public static synchronized void setPassword(String password) {
        WinkCoreApplication.sPassword = password;
    }

    public static String sPassword;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // This must run in attachBaseContext, before onCreate, so that classes in secondary dex
        // files can be loaded later.
        MultiDex.install(this);

        // Call our API Content provider init routine to save the Context.
        APIContentProvider.init(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The default FirebaseApp has to exist before FirebaseCrashlytics.getInstance() is called.
        FirebaseApp.initializeApp(getApplicationContext());
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);
        // WinkAPI is initialised before initialize(), which passes WinkAPI.getContext() to
        // RealmHelper.
        WinkAPI.init(getApplicationContext());
        ApiUtils.setupLogging(this);

        // The env placeholder is the literal string "debug".
        log.info("onCreate: staging:{}, integration:{}, env:{}", WinkAPI.isStaging(), WinkAPI
                .isIntegration(), "debug");

        initialize();
        // Gives Glide a dedicated tag key for its view targets, which leaves the plain View tag
        // free for other uses.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    public void initialize() {

        User.migrateUser();

        RealmHelper.init(WinkAPI.getContext());

        // installDefaultEventBus makes this configuration the instance returned by
        // EventBus.getDefault(). It throws if a default bus already exists, so it must run before
        // any getDefault call. Subscriber exceptions are not rethrown, and events with no
        // subscriber are not logged.
        EventBus.builder()
                .logNoSubscriberMessages(false)
                .throwSubscriberException(false)
                .installDefaultEventBus();

        /* **********    Watchface service code   ********** */

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The watch-face query service is started only on KitKat and newer.
            WinkQueryService.start(this, new Intent(this, WinkQueryService.class));
        }

        enablePush(this.getApplicationContext()); // register as a push receiver

        Favoriteable.cleanFavorites(getApplicationContext());
    }

    public static void enablePush(Context context) {
        // Called both at startup and after each login, so the registration service is started
        // every time.
        FCMTokenRegistrationService.start(context, new Intent(context,
                                                           FCMTokenRegistrationService.class)); // register as a push receiver
    }

    public boolean isInBackground() {
        return mWasInBackground;
    }

    // Maps a device type to the Fragment that controls it in the control screen activity.
    // Lights use the offline fragment when the user is set to display offline lights.
    public Class<? extends Fragment> getDeviceFragmentClass(Context context, String type, String upc) {
        // The map is built once. The offline-lights choice therefore reflects the auth user at the
        // moment of that first call; for example, when shouldDisplayOfflineLights() is true, both
        // "light_bulb" and "binary_switch" map to OfflineLightsDeviceFragment. Nothing in this
        // class rebuilds the map afterwards.
        if (mFragClassMap == null) {
            mFragClassMap = new HashMap<>();
            mFragClassMap.put("air_conditioner", AcDevicePagerFragment.class);
            mFragClassMap.put("bridge", BridgeDevicePagerFragment.class);
            mFragClassMap.put("door_bell", DoorbellDevicePagerFragment.class);
            mFragClassMap.put("refrigerator", FridgeDevicePagerFragment.class);
            mFragClassMap.put("garage_door", GarageDoorDevicePagerFragment.class);
            User user = User.retrieveAuthUser();
            if (user != null && user.shouldDisplayOfflineLights()) {
                mFragClassMap.put("light_bulb", OfflineLightsDeviceFragment.class);
                mFragClassMap.put("binary_switch", OfflineLightsDeviceFragment.class);
            } else {
                mFragClassMap.put("light_bulb", LightsDeviceFragment.class);
                mFragClassMap.put("binary_switch", LightsDeviceFragment.class);
            }
            mFragClassMap.put("propane_tank", PropaneDevicePagerFragment.class);
            mFragClassMap.put("smoke_detector", SmokeAlarmDevicePagerFragment.class);
            mFragClassMap.put("sprinkler", SprinklerDevicePagerFragment.class);
            mFragClassMap.put("water_heater", WaterHeaterDevicePagerFragment.class);
            mFragClassMap.put("shade", BlindDevicePagerFragment.class);
            mFragClassMap.put("lock", LockListDeviceFragment.class);
            mFragClassMap.put("key", LockPasswordCheckFragment.class);
            mFragClassMap.put("thermostat", ThermostatDevicePagerFragment.class);
            mFragClassMap.put("camera", CameraDevicePagerFragment.class);
            mFragClassMap.put("hub", HubDevicePagerFragment.class);
            mFragClassMap.put("wink_hub2", HubDevicePagerFragment.class);
            mFragClassMap.put("remote", RemoteDevicePagerFragment.class);
            mFragClassMap.put("powerstrip", PivotPowerDevicePagerFragment.class);
            mFragClassMap.put("piggy_bank", PorkfolioDevicePagerFragment.class);
            mFragClassMap.put("cloud_clock", NimbusDevicePagerFragment.class);
            mFragClassMap.put("eggtray", EggMinderDevicePagerFragment.class);
            mFragClassMap.put("sensor_pod", SensorDeviceFragment.class);
            mFragClassMap.put("Relay", RelayDevicePagerFragment.class);
            mFragClassMap.put("gang", TaptDevicePagerFragment.class);
            mFragClassMap.put("pella_bridge", PellaBridgeDevicePagerFragment.class);
            mFragClassMap.put("siren", SirenDevicePagerFragment.class);
            mFragClassMap.put("quirky_ge_spotter", SpotterUniqDevicePagerFragment.class);
            mFragClassMap.put("quirky_ge_spotter_v2", SpotterUniqDevicePagerFragment.class);
            mFragClassMap.put("fan", FanDevicePagerFragment.class);
            mFragClassMap.put("canary", CanaryDevicePagerFragment.class);
            mFragClassMap.put("shutoff_value", ValveDevicePagerFragment.class);
            mFragClassMap.put("energy_monitor", EnergyMonitorDevicePagerFragment.class);

            mFragClassMap.put("premium_service", LookoutFragment.class);
            mFragClassMap.put("sonos_household", SpeakerDevicePagerFragment.class);

        }
        // A generic "device" whose UPC equals Device.MOUSER_UPC[0] is sent to
        // SensorDeviceFragment. Any other "device" has no map entry.
        if("device".equals(type)) {
            if(mFragClassMap != null && Device.MOUSER_UPC[0].equals(upc)) {
                return SensorDeviceFragment.class;
            }
        }
        // Returns null for any type not in the map, so callers must handle a missing fragment.
        return mFragClassMap.get(type);
    }

    public abstract Class<? extends ActivityElementFragment> getActivityElementFragmentClass(String navigationType);
    public abstract Class<? extends SettingsFragment> getSettingsFragment(String navigationType);
    /**
     * A Gang that is an energy gateway uses the "flex_living_gateway" navigation type. Every other
     * element is cast to WinkDevice, so any other kind of element throws ClassCastException.
     */
    public Class<? extends SettingsFragment> getSettingsFragment(CacheableApiElement element) {
        // Flex Living
        if (element instanceof Gang && ((Gang) element).isEnergyGateway()) {
            return getSettingsFragment("flex_living_gateway");
        }
        String navigationType = ((WinkDevice) element).getNavigationType();
        return getSettingsFragment(navigationType);
    }
    public abstract Class<? extends BaseScheduleFragment> getScheduleFragmentClass(String navigationType);



    // Navigation types supported by the subclass
    public abstract List<String> getNavigationTypes();

    // Device types for which the subclass allows 'demo' cards
    public abstract List<String> getDemoTypes();

    public abstract Class<? extends BaseWhatsNewFragment> getWhatsNewOnboardingClass();

    public abstract Class<? extends DialogFragment> getOnboardingDialogClass(String navigationType);


    /**
     * Implemented by the class that subclasses return from getWhatsNewOnboardingClass.
     */
    public interface BaseWhatsNewFragment {
        void showIfNeeded(Fragment configureActivity, List<WinkDevice> devices);
        void showAll(Fragment fragment);

        void showServiceFragment(WinkService winkService, FragmentManager childFragmentManager);
    }

    /**
     * Logs the current user out, clears cached data and returns to the sign in screen.
     * @param activity Activity
     */
    @SuppressLint("NewApi")
    public static void logout(final Activity activity) {
        //De-register from push in the server
        User user = User.retrieveAuthUser();
        if (user != null) {
            // Removal of the device on the server is fire-and-forget: failures are ignored and
            // logout carries on.
            user.deleteMobileDevices(activity, new BaseResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String errorBody) {}
            });
        }

        // The server-side token is deleted before any local state is cleared.
        OAuth authToken = RestManager.getAuthToken();

        if (authToken != null) {
            authToken.delete(new OAuth.ResponseHandler());
        }

        // With a null activity, only the server calls above are made and all local state is left
        // as it was.
        if (activity == null)
            return;

        clearNavigationPrefs(activity);

        Product.clearProducts();
        Category.clearCategories();

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        // SharedPreferences applies clear() before any puts in the same edit, regardless of call
        // order. That is why the saved email survives this wipe.
        editor.clear();

        if (user != null) {
            // In case we show the sign in screen (with this email prepopulated)
            if (user.getEmail() != null)
                editor.putString("com.ralrevik.android.wink.core.login.pref.EMAIL", user.getEmail());
        }
        editor.apply();

        // Cached elements and micro-API caches are cleared and the API service is shut down before
        // the auth user is forgotten.
        CacheableApiElement.clearAll(activity);
        WinkMicroAPI.clearCaches();
        APIService.getAPIService().forceShutdown();
        User.forgetAuthUser();
        SurveyManager.INSTANCE.reset();

        Intent newUserIntent = new Intent(activity, WinkActivity.class);
        // Restarting WinkActivity as the only activity in a fresh task means it sees no logged-in
        // user and takes the sign-up path.
        newUserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(newUserIntent);
        activity.finish();

        // Both shortcut widget providers receive the logged-out action, one broadcast each.
        Intent disableIntent = new Intent(activity, ShortcutWidgetProvider.class);
        disableIntent.setAction("com.ralrevik.android.wink.core.USER_LOGGED_OUT_ACTION");
        activity.sendBroadcast(disableIntent);

        Intent disableIntentMulti = new Intent(activity, MultiShortcutsWidgetProvider.class);
        disableIntentMulti.setAction("com.ralrevik.android.wink.core.USER_LOGGED_OUT_ACTION");
        activity.sendBroadcast(disableIntentMulti);

        Utils.resetLastSubscriptionDisplay();
        Utils.resetSubscriptionStatus();
    }

    /**
     * Store view type and the key of the selected element
     * @param context - the system context
     * @param pType - The view type
     * @param pKey - The key for the element to display
     */
    public static void persistNavigationTypeAndKey(Context context,
                                                   String pType,
                                                   String pKey) {
        // Navigation state lives in its own "WinkPreferencesFile" rather than the default
        // preferences. logout's editor.clear() therefore does not touch it, which is why
        // clearNavigationPrefs is called separately.
        SharedPreferences settings = context.getSharedPreferences("WinkPreferencesFile", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();

        editor.putString("NavigationTypePref", pType);
        editor.putString("NavigationKeyPref", pKey);
        editor.apply();
    }

    public static String retrieveNavigationType(Context context) {
        SharedPreferences settings = context.getSharedPreferences("WinkPreferencesFile", Context.MODE_PRIVATE);
        // Returns null if nothing was ever stored or if clearNavigationPrefs has run.
        return settings.getString("NavigationTypePref", null);
    }

    public static String retrieveNavigationKey(Context context) {
        SharedPreferences settings = context.getSharedPreferences("WinkPreferencesFile", Context.MODE_PRIVATE);
        return settings.getString("NavigationKeyPref", null);
    }

    public static void clearNavigationPrefs(Context context) {
        SharedPreferences settings = context.getSharedPreferences("WinkPreferencesFile", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Putting a null string is equivalent to removing the key, so the retrieve methods then
        // return null.
        editor.putString("NavigationTypePref", null);
        editor.putString("NavigationKeyPref", null);
        editor.apply();
    }

    public void startActivityTransitionTimer() {
        // Each call creates its own Timer, whose thread runs the task after 2000 ms. If
        // stopActivityTransitionTimer has not cancelled it by then, the app is marked as in the
        // background and caches are cleared.
        Timer t = new Timer();
        mTransitionTimerTask = new TimerTask() {
            @Override
            public void run() {
                // This runs on the timer thread, not on the main thread.
                mWasInBackground = true;
                WinkMicroAPI.clearCaches();
                SurveyManager.INSTANCE.reset();
            }
        };

        t.schedule(mTransitionTimerTask,
                2000); // 2 second delay
    }

    public void stopActivityTransitionTimer() {
        if (mTransitionTimerTask != null) {
            // Cancelling a task that has already run has no effect, but the flag below is still
            // reset to false.
            mTransitionTimerTask.cancel();
        }

        mWasInBackground = false;
    }


    /**
     * Check if the UI is loaded enough to be able to restore state.
     *
     * @return boolean
     */
    public static boolean mainUIReady() {
        APIService s = APIService.getAPIService();

        // The UI counts as ready only when none of the three refreshes (devices, groups, linked
        // services) is in progress.
        return !(s.isRefreshingDevices() || s.isRefreshingGroups() || s.isRefreshingLinkedService());
    }

}
