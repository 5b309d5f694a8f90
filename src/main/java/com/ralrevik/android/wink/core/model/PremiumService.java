/*
 * Defines the catalogue of premium services and the queries over it. getAllPremiumServices builds
 * four entries once, in a fixed order, into the static sAllServices cache. Each entry is set up
 * through the constructor and then through setters for its description, intro slides and device
 * filters. allPremiumServicesForUser narrows that list by the user's feature flags, and
 * filteredPremiumServicesForUser narrows it further by display location and necessary device type.
 * The two lookup methods scan the same cached list by Geppetto id or supported feature.
 */
package com.ralrevik.android.wink.core.model;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.premium_services.IntroSlidesFragment;
import com.ralrevik.android.wink.core.premium_services.PremiumServiceHomeFragment;
import com.ralrevik.android.wink.core.premium_services.SplashScreenIntroSlidesFragment;
import com.ralrevik.android.wink.core.premium_services.doorman.DoormanSettingsFragment;
import com.ralrevik.android.wink.core.premium_services.lookout.LookoutFragment;
import com.ralrevik.android.wink.core.premium_services.lookout.LookoutIntroSlidesFragment;
import com.ralrevik.android.wink.core.premium_services.setup_flow.DeviceFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PremiumService extends WinkService {

    /**
     * Cache built on the first getAllPremiumServices call and reused afterwards. Unlike the
     * category cache, it is rebuilt only when null, never when empty.
     */
    public static List<PremiumService> sAllServices;

    /**
     * A service is offered only in the locations in its mDisplayLocations list, as checked by
     * filteredPremiumServicesForUser.
     */
    public enum DisplayLocation {
        SETTINGS,
        PREMIUM_TAB,
        ACCOUNT,
    }

    //the geppetto feature id of this service
    private String mGepettoFeatureId;
    /**
     * Key matched by getPremiumServiceBySupportedFeature. In every registry entry below it equals
     * the Geppetto id.
     */
    private String mSupportedFeature;

    /**
     * Fragment class for the onboarding slides. It stays null for Doorman, which sets no intro
     * slides.
     */
    public Class<? extends IntroSlidesFragment> mIntroSlides;

    /**
     * Assigned directly in the registry, only for Home sitter and Moonlight. The others keep 0.
     */
    private int mDescriptionRes;
    private String[] mIntroSlideTitleCopy;
    private String[] mIntroSlideCopy;
    private int[] mIntroSlideImageRes;

    /**
     * One or two colour resources per entry. Lookout is the only one given two.
     */
    private int[] mBackgroundRes;
    private Class<? extends Fragment> mSettingsClass;

    private DeviceFilter mCompatibleDeviceFilter;
    /**
     * Optional. When null, getNecessaryDeviceFilter falls back to mCompatibleDeviceFilter.
     */
    private DeviceFilter mNecessaryDeviceFilter;

    //where this service will show up
    private List<DisplayLocation> mDisplayLocations;

    /**
     * Description, intro slides and both device filters are not constructor arguments. Callers set
     * them afterwards, as the registry does.
     */
    public PremiumService(String featureFlag,
                             String preferencesKey,
                             String supportedFeature,
                             String geppettoFeatureId,
                             List<DisplayLocation> displayLocations,
                             List<String> necessaryDevices,
                             int nameRes,
                             int iconRes,
                             int[] backgroundRes,
                             int wnName,
                             int wnDescription,
                             Class<? extends Fragment> settings) {
        // The feature flag passed here is what allPremiumServicesForUser checks through
        // getFeatureFlag.
        super(featureFlag,
                necessaryDevices,
                preferencesKey,
                nameRes,
                iconRes,
                wnName,
                wnDescription);
        mSupportedFeature = supportedFeature;
        mGepettoFeatureId = geppettoFeatureId;
        mPreferencesKey = preferencesKey;
        mDisplayLocations = displayLocations;
        mBackgroundRes = backgroundRes;
        mSettingsClass = settings;
    }

    /**
     * With a null user the result is always empty. Otherwise a service with no feature flag is
     * always kept, and one with a flag is kept only if the user has that flag. For example, Home
     * sitter has no flag and is always listed, while Doorman is listed only for users holding
     * "doorman".
     */
    public static List<PremiumService> allPremiumServicesForUser(Context context, User user) {
        List<PremiumService> allServices = getAllPremiumServices(context);
        //user is necessary to get feature flags
        List<PremiumService> filteredServices = new ArrayList<>();
        if(user != null) {
            for(PremiumService service : allServices) {
                boolean isValidFlag = false;
                //make sure this user should see this service
                String featureFlags = service.getFeatureFlag();
                if(featureFlags != null) {
                    //user must have the feature flag
                    if(user.hasFeatureFlag(service.getFeatureFlag())) {
                        isValidFlag = true;
                    }
                } else {
                    //if there is no feature flag, just default in
                    isValidFlag = true;
                }
                if(isValidFlag) {
                    filteredServices.add(service);
                }
            }
        }
        return filteredServices;
    }

    /**
    * First filter based on User eligibility of services, then based on the
    * given DisplayLocation and necessary device type
    */
    public static List<PremiumService> filteredPremiumServicesForUser(Context context, User user,
                                                                      DisplayLocation location,
                                                                      String type) {
        List<PremiumService> eligibleServices = allPremiumServicesForUser(context, user);
        List<PremiumService> filteredServices = new ArrayList<>();
        for(PremiumService service : eligibleServices) {
            // The type must appear in the service's necessary device list. Lookout's list is
            // empty, so it never passes. For PREMIUM_TAB with "light_bulb", only Home sitter and
            // Moonlight can match, and only if they are eligible.
            if(service.mDisplayLocations.contains(location) && service.mNecessaryDevices.contains(type)) {
                filteredServices.add(service);
            }
        }
        return filteredServices;
    }

    /**
    * @return a list of all premium services.
    */
    public static List<PremiumService> getAllPremiumServices(Context context) {
        // Once built, later calls ignore the context. The first call needs a non-null context,
        // because Moonlight and Lookout read string arrays from its resources; only Home sitter
        // checks for null.
        if(sAllServices == null) {
            sAllServices = new ArrayList<>();

            // Home sitter

            PremiumService service = new PremiumService(null, "HasShownHomeSitter",
                    "vacation_lights",
                    "vacation_lights",
                    new ArrayList<>(Arrays.asList(DisplayLocation.PREMIUM_TAB)),
                    new ArrayList<>(Arrays.asList("light_bulb")),
                    R.string.home_sitter, 0,
                    new int[]{
                            R.color.wink_blue
                    }, 0, 0,
                    PremiumServiceHomeFragment.class);
            service.mDescriptionRes = R.string.home_sitter_description;
            // All four entries below turn this off.
            service.setShouldShowWhatsNew(false);
            service.setIntroSlides(SplashScreenIntroSlidesFragment.class);
            if(context != null) {
                service.setIntroSlideCopy(context.getResources().getStringArray(R.array.home_sitter_education_copy));
            }
            service.setIntroSlideImageRes(new int[]{
                    R.drawable.home_sitter_slide1,
                    R.drawable.home_sitter_slide2,
                    R.drawable.home_sitter_slide3,
                    R.drawable.home_sitter_slide4
            });
            // Compatible devices are light bulbs and binary switches, including groups. No
            // necessary filter is set, so this filter is also returned as the necessary one.
            service.setCompatibleDeviceFilter(new DeviceFilter().ofType(Arrays.asList("light_bulb", "binary_switch")).includeGroups());
            sAllServices.add(service);

            // Moonlight

            service = new PremiumService(null, "HasShownMoonlight",
                    "porch_lights",
                    "porch_lights",
                    new ArrayList<>(Arrays.asList(DisplayLocation.PREMIUM_TAB)),
                    new ArrayList<>(Arrays.asList("light_bulb")),
                    R.string.moonlight, 0,
                    new int[]{
                            R.color.wink_blue_dark,
                    }, 0, 0,
                    PremiumServiceHomeFragment.class);
            service.mDescriptionRes = R.string.moonlight_description;
            service.setIntroSlides(SplashScreenIntroSlidesFragment.class);
            // Unlike Home sitter above, this reads resources without a null check on the context.
            service.setIntroSlideCopy(context.getResources().getStringArray(R.array.moonlight_education_copy));
            service.setIntroSlideImageRes(new int[]{
                    R.drawable.moonlight_slide1,
                    R.drawable.moonlight_slide2,
                    R.drawable.moonlight_slide3,
                    R.drawable.moonlight_slide4
            });
            service.setShouldShowWhatsNew(false);
            service.setCompatibleDeviceFilter(new DeviceFilter().ofType(Arrays.asList("light_bulb", "binary_switch")).includeGroups());
            sAllServices.add(service);

            // Doorman

            service = new PremiumService("doorman",
                "HasShownDoorman",
                "doorman",
                "doorman",
                new ArrayList<>(Arrays.asList(DisplayLocation.SETTINGS)),
                new ArrayList<>(Arrays.asList("lock")),
                R.string.lock_reminders, R.drawable.ic_lock_reminders,
                new int[] {
                        R.color.wink_blue,
                },
                R.string.lock_reminders, R.string.lock_reminders_whats_new_description,
                DoormanSettingsFragment.class);
            // No intro slides
            service.setShouldShowWhatsNew(false);
            // Doorman sets no device filters, so both filter getters return null for it.
            sAllServices.add(service);

            // Lookout

            service = new PremiumService("home_alerts",
            "HasShownLookout",
            "home_alerts",
            "home_alerts",
            new ArrayList<>(Arrays.asList(DisplayLocation.ACCOUNT)),
            new ArrayList<>(),
            R.string.lookout,
            0,
            new int[]{
                R.color.wink_blue_medium_bright,
                R.color.wink_blue_medium
            },
            0,
            0,
            LookoutFragment.class);
            // Lookout is the only entry that also sets title copy. Its three slide images line up
            // with the title and body arrays.
            service.setIntroSlides(LookoutIntroSlidesFragment.class);
            service.setShouldShowWhatsNew(false);
            service.setIntroSlideTitleCopy(context.getResources().getStringArray(R.array.lookout_education_title_copy));
            service.setIntroSlideCopy(context.getResources().getStringArray(R.array.lookout_education_copy));
            service.setIntroSlideImageRes(new int[]{
                    R.drawable.winklookout_logo,
                    R.drawable.lookout_intro_activities,
                    R.drawable.lookout_intro_take_action
            });
            // The compatible filter also allows the siren type, which the necessary filter below
            // leaves out.
            service.setCompatibleDeviceFilter(new DeviceFilter()
                .hasCapability(Arrays.asList("motion", "opened", "locked"))
                .ofType(Arrays.asList("siren", "garage_door")).useLogic(DeviceFilter.Logic.OR)
                .notOfType(Arrays.asList("binary_switch")));
            service.setNecessaryDeviceFilter(new DeviceFilter()
                .hasCapability(Arrays.asList("motion", "opened", "locked"))
                .ofType(Arrays.asList("garage_door")).useLogic(DeviceFilter.Logic.OR)
                .notOfType(Arrays.asList("binary_switch")));
            sAllServices.add(service);
        }
        return sAllServices;
    }

    /**
     * Returns the first entry whose Geppetto id equals the given id, or null. A null id matches
     * nothing, because equals(null) is false.
     */
    public static PremiumService getPremiumServiceById(Context context, String id) {
        List<PremiumService> allServices = getAllPremiumServices(context);
        for(PremiumService service : allServices) {
            if(service.mGepettoFeatureId.equals(id)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Same scan as getPremiumServiceById, keyed on the supported feature. Since every entry uses
     * the same value for both keys, the two methods return the same service for a given string.
     */
    public static PremiumService getPremiumServiceBySupportedFeature(Context context, String featureName) {
        List<PremiumService> allServices = getAllPremiumServices(context);
        for(PremiumService service : allServices) {
            if(service.mSupportedFeature.equals(featureName)) {
                return service;
            }
        }
        return null;
    }

    public int[] getBackgroundRes() {
        return mBackgroundRes;
    }

    public DeviceFilter getCompatibleDeviceFilter() {
        return mCompatibleDeviceFilter;
    }

    public int getDescriptionRes() {
        return mDescriptionRes;
    }

    public String getGeppettoId() {
        return mGepettoFeatureId;
    }

    public String[] getIntroSlideCopy() {
        return mIntroSlideCopy;
    }

    public int[] getIntroSlideImageRes() {
        return mIntroSlideImageRes;
    }

    public String[] getIntroSlideTitleCopy() {
        return mIntroSlideTitleCopy;
    }

    public Class<? extends IntroSlidesFragment> getIntroSlides() {
        return mIntroSlides;
    }

    /**
     * Home sitter and Moonlight have no necessary filter, so they get their compatible filter.
     * Doorman has neither, so it gets null.
     */
    public DeviceFilter getNecessaryDeviceFilter() {
        return this.mNecessaryDeviceFilter != null
                ? this.mNecessaryDeviceFilter
                : this.mCompatibleDeviceFilter;
    }

    public Class<? extends Fragment> getSettingsClass() {
        return mSettingsClass;
    }

    public String getSupportedFeature() {
        return mSupportedFeature;
    }

    /**
        Methods below are just setters unless otherwise noted.
      **/

    public void setCompatibleDeviceFilter(DeviceFilter compatibleDeviceFilter) {
        // These setters store the reference they are given. The arrays and filters are not copied,
        // so later changes by the caller show through.
        mCompatibleDeviceFilter = compatibleDeviceFilter;
    }

    public void setIntroSlideCopy(String[] introSlideCopy) {
        mIntroSlideCopy = introSlideCopy;
    }

    public void setIntroSlideImageRes(int[] introSlideImageRes) {
        mIntroSlideImageRes = introSlideImageRes;
    }

    public void setIntroSlideTitleCopy(String[] introSlideTitleCopy) {
        mIntroSlideTitleCopy = introSlideTitleCopy;
    }

    public void setIntroSlides(Class<? extends IntroSlidesFragment> introSlides) {
        mIntroSlides = introSlides;
    }

    public void setNecessaryDeviceFilter(DeviceFilter necessaryDeviceFilter) {
        mNecessaryDeviceFilter = necessaryDeviceFilter;
    }
}
