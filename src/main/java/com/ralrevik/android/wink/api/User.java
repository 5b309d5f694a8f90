/*
 * Models the signed-in account and wraps the account's REST calls. Static methods build JSON
 * payloads and hand them to RestManager with the caller's handler; the unauthenticated calls start
 * those payloads from AppCredentials.getCredentials(). Instance methods act on the current user
 * through the /users/me paths. The signed-in user is cached in sAuthUser and mirrored as Gson JSON
 * in the "user" SharedPreferences file: persistAsAuthUser writes both, retrieveAuthUser reads the
 * cache first and the file second, and forgetAuthUser clears both along with the auth token. Most
 * feature checks go through hasFeatureFlag, which reads FeatureFlag's static list rather than
 * anything held on the User.
 */
package com.ralrevik.android.wink.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.base.TempUtil;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.winkmicroapi.concierge.model.FeatureFlag;

import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The logged in user of the current app session
 */
public class User extends ObjectWithState {

    public static final Logger log = LoggerFactory.getLogger(User.class);

    /**
     * In-memory copy of the signed-in user. retrieveAuthUser returns it before looking at
     * preferences, persistAsAuthUser sets it and forgetAuthUser nulls it.
     */
    public static User sAuthUser;

    public static boolean isSubscribed = true;

    private String user_id = null;

    /**
     * Returns false on every call; the launch count kept by incrementShowFeedbackBanner is not
     * read here.
     */
    public static boolean shouldShowFeedbackBanner() {
        return false;
    }

    /**
     * Sets only the email, which login later sends with the password; every other field keeps its
     * default.
     */
    public User(String email) {
        this.email = email;
    }

    /**
     * persistAsAuthUser copies this from the outgoing sAuthUser into the new one, so replacing the
     * cached user keeps the flag in memory.
     */
    public boolean isTwoFactorAuthPromptDisplayed;

    public String locale;

    /**
     * Subclasses override whichever onSuccess overload they need. The JSON overload parses the
     * response and calls the two-argument overload, which by default calls the one-argument
     * overload.
     */
    public static class ResponseHandler extends CacheableApiElement.ResponseHandler {
        public Context mContext;

        public ResponseHandler(Context context) {
            super();
            mContext = context;
        }

        /**
         * The looper goes to the base handler; the context is kept only for the TOS broadcast.
         */
        public ResponseHandler(Context context, Looper looper) {
            super(looper);
            mContext = context;
        }

        public void onSuccess(User user) {
        }

        @Override
        public void onSuccess(JsonObject json, Subscription subscription) {
            // A null parse result is still passed to the callbacks, but it skips the TOS check
            // below.
            User user = (User) CacheableApiElement.fromJSON(json, User.class);
            onSuccess(user, subscription);

            // Runs after the caller's callbacks, so a user with tos_accepted false is delivered
            // first and the TOS broadcast follows.
            if (user != null && !user.tos_accepted) {
                log.debug("just fetched user with tos_accepted=false, showing TOS");
                showTermsOfService(mContext);
            }
        }

        public void onSuccess(User user, Subscription subscription) {
            onSuccess(user);
        }

    }

    /**
     * Same value as getUserId.
     */
    @Override
    public String getDeprecatedId() {
        return user_id;
    }

    @Override
    public String getDeprecatedType() {
        return "user";
    }

    @Override
    public String getPluralType() {
        return "users";
    }

    private String email = null;
    private String unconfirmed_email = null;
    private String first_name = null;
    private String last_name = null;
    private String phone_number = null;

    /*
     * fields for updating password
     */
    private String oldPassword = null;
    private String password = null;
    private boolean clearTokens = false;

    /**
     * Stays false when the JSON has no such key, and that is treated as not accepted by both
     * ResponseHandler and retrieveAuthUser.
     */
    private boolean tos_accepted = false;

    /**
     * If a token is found here in the persisted user JSON, migrateUser moves it into RestManager
     * and then nulls this field.
     */
    private OAuth oauth2 = null;

    public static void passwordReset(String email, Context context,
                                     BaseResponseHandler handler) {
        // The email is trimmed of surrounding spaces and put directly into the path; the body
        // holds only the app credentials.
        String url = String.format("/users/%s/reset", email.trim());
        JsonObject payload = AppCredentials.getCredentials();
        RestManager.post(context, url, payload, handler);
    }

    public static void passwordVerify(String email, String pass, Context context,
                                      BaseResponseHandler handler) {
        // Sends the same password-grant token request as login, but for any email and without a
        // User instance.
        JsonObject payload = AppCredentials.getCredentials();
        payload.addProperty("email", email);
        payload.addProperty("password", pass);
        payload.addProperty("grant_type", "password");
        RestManager.post(context, "/oauth2/token", payload, handler);
    }

    /**
     * Uses this instance's email, so it must already be set, for example by the User(String)
     * constructor; the handler receives the OAuth token response.
     */
    public void login(String pass, Context context, OAuth.ResponseHandler handler) {
        JsonObject payload = AppCredentials.getCredentials();
        payload.addProperty("email", email);
        payload.addProperty("password", pass);
        payload.addProperty("grant_type", "password");
        RestManager.post(context, "/oauth2/token", payload, handler);
    }

    public static void signup(String email, String pass, String firstName, String lastName,
                              Context context, ResponseHandler handler) {
        JsonObject payload = AppCredentials.getCredentials();
        // If either email or pass is null, the payload holds only the app credentials and is still
        // posted.
        if (email != null && pass != null) {
            payload.addProperty("email", email);
            payload.addProperty("new_password", pass);
            payload.addProperty("first_name", firstName);
            payload.addProperty("last_name", lastName);
            // Locale.toString yields a form such as en_US.
            payload.addProperty("locale", Locale.getDefault().toString());
        }
        RestManager.post(context, "/users", payload, handler);
    }

    public static void saveEmail(String email, String invitedByType, String invitedById,
                                 Context context, BaseResponseHandler handler) {
        JsonObject payload = AppCredentials.getCredentials();
        // When email is non-null, invited_by_type is added even if it is null (as JSON null),
        // while invited_by_id is left out when null.
        if (email != null) {
            payload.addProperty("email", email);
            payload.addProperty("invited_by_type", invitedByType);
            if (invitedById != null) {
                payload.addProperty("invited_by_id", invitedById);
            }
        }
        RestManager.post(context, "/stub_users", payload, handler);
    }

    /**
     * Posts an empty body to the session endpoint, then counts one app launch toward the feedback
     * banner.
     */
    public void notifyAppForeground(Context context, BaseResponseHandler handler) {
        RestManager.postWithAuth(context, "/users/me/session", new JsonObject(), handler);

        incrementShowFeedbackBanner(context);
    }

    public final void incrementShowFeedbackBanner(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Counting continues while ENABLE_FEEDBACK_BANNER is true, which is the default, and stops
        // once disableFeedbackBanner stores false. A stored count of 3 becomes 4.
        boolean isEnabled = prefs.getBoolean("ENABLE_FEEDBACK_BANNER", true);
        if (isEnabled) {
            int usageCount = prefs.getInt("APP_LAUNCHES", 0);
            usageCount += 1;
            // apply writes to disk asynchronously but updates the in-memory preferences at once,
            // so the next read sees the new count.
            prefs.edit().putInt("APP_LAUNCHES", usageCount).apply();
        }
    }

    public static void disableFeedbackBanner(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("ENABLE_FEEDBACK_BANNER", false).apply();
    }

    public void addMobileDevice(MobileDevice mobileDevice, Context context,
                                BaseResponseHandler handler) {
        RestManager.postWithAuth(context, "/users/me/mobiles", mobileDevice, handler);
    }

    public void deleteMobileDevices(Context context, BaseResponseHandler handler) {
        // The path ends in this device's ANDROID_ID, so the request names this device's
        // registration.
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String url = String.format("/users/me/mobiles/%s", deviceId);
        RestManager.deleteWithAuth(context, url, handler);
    }

    public void addLinkedService(LinkedService linkedService, Context context,
                                 LinkedService.ResponseHandler handler) {
        RestManager.postWithAuth(context, "/users/me/linked_services", linkedService, handler);
    }

    public void listLinkedServices(Context context, LinkedService.ListResponseHandler handler) {
        RestManager.getWithAuth(context, "/users/me/linked_services/", handler);
    }

    public static void fetchTermsOfService(Context context, JsonResponseHandler handler) {
        fetchTermsOfService(context, null, handler);
    }

    public static void fetchTermsOfService(Context context, String userAgreement,
                                           JsonResponseHandler handler) {
        String url = "/users/me/tos";
        // A null userAgreement fetches the plain TOS path; otherwise the value is inserted as
        // given into the service_type query parameter.
        if (userAgreement != null) {
            url = String.format("/users/me/tos?service_type=%s", userAgreement);
        }
        RestManager.getWithAuth(context, url, handler);
    }

    public static void acceptTermsOfService(Context context, JsonResponseHandler handler) {
        acceptTermsOfService(context, null, handler);
    }

    public static void acceptTermsOfService(Context context, String userAgreement,
                                            JsonResponseHandler handler) {
        String url = "/users/me/tos/accept";
        // Same null rule as fetchTermsOfService; the accept call posts an empty JSON body.
        if (userAgreement != null) {
            url = String.format("/users/me/tos/accept?service_type=%s", userAgreement);
        }
        RestManager.postWithAuth(context, url, new JsonObject(), handler);
    }

    public static void showTermsOfService(Context context) {
        // A local broadcast reaches only receivers in this process that are registered for this
        // action; User itself displays nothing.
        Intent intent = new Intent("com.ralrevik.wink.api.EXTRA_SHOW_TOS");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public String getUnconfirmedEmail() {
        return unconfirmed_email;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return first_name;
    }

    public String getLastName() {
        return last_name;
    }

    public void setFirstName(String firstName) {
        this.first_name = firstName;
    }

    public void setLastName(String lastName) {
        this.last_name = lastName;
    }

    public String getUserId() {
        return user_id;
    }

    public String getPhoneNumber() {
        return phone_number;
    }

    public void setPhoneNumber(String pNumber) {
        this.phone_number = pNumber;
    }

    public void setOldPassword(String oldPassword) {
        this.oldPassword = oldPassword;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setClearTokens(boolean shouldClear) {
        clearTokens = shouldClear;
    }

    /**
     * A space follows first_name only when first_name is present. First name X alone gives "X ",
     * last name Y alone gives "Y", and both null give an empty string.
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();

        if (first_name != null) {
            builder.append(first_name);
            builder.append(" ");
        }

        if (last_name != null) {
            builder.append(last_name);
        }

        return builder.toString();
    }

    public boolean getTOSAccepted() {
        return tos_accepted;
    }

    public void setTOSAccepted(boolean accepted) {
        this.tos_accepted = accepted;
    }

    /**
     * Gives a preference file private to the signed-in user; for example, user id 42 gives
     * wink_local_pref_42. Returns null when retrieveAuthUser finds no user, so callers must check.
     */
    public static SharedPreferences getUserSharedPreferences(Context context) {
        User user = retrieveAuthUser();
        if (user != null) {
            return context.getSharedPreferences("wink_local_pref_" + user.getUserId(), Context.MODE_PRIVATE);
        }

        return null;
    }

    /* retrieve the user that is currently logged in */
    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public static User getCurrentUser() {
        return retrieveAuthUser();
    }

    /**
     * WinkAPI.getContext throws IllegalStateException until WinkAPI.init has run. A user parsed
     * from preferences is not stored in sAuthUser, so until persistAsAuthUser runs, every call
     * parses the JSON again and, for a user without accepted TOS, sends the TOS broadcast again.
     */
    public static User retrieveAuthUser() {
        if (sAuthUser != null) {
            return sAuthUser;
        }
        Context context = WinkAPI.getContext();
        if (context == null) {
            return null;
        }

        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        boolean isAuth = prefs.getBoolean("isauth", false);
        User user = null;

        // isauth decides: when it is false, the stored JSON is ignored and null is returned.
        if (isAuth) {
            String userStr = prefs.getString("authuser", "{}");
            user = GsonSingle.getInstance().fromJson(userStr, User.class);

            // Crashlytics receives the user id and the staging key only when TOS has been
            // accepted.
            if (user != null && !user.getTOSAccepted()) {
                showTermsOfService(context);
            } else if (user != null && FirebaseCrashlytics.getInstance() != null) {
                FirebaseCrashlytics.getInstance().setUserId(user.getUserId());
                FirebaseCrashlytics.getInstance().setCustomKey("staging", WinkAPI.isStaging());
            }
        }

        return user;
    }

    /**
     * Moves a token kept inside the persisted user into RestManager's token store under the user's
     * email, then persists the user again with oauth2 null. Does nothing when there is no user or
     * no embedded token.
     */
    public static void migrateUser() {
        User user = retrieveAuthUser();
        if (user != null && user.oauth2 != null) {
            RestManager.setAuthToken(user.getEmail(), user.oauth2);
            user.oauth2 = null;
            user.persistAsAuthUser();
        }
    }

    @SuppressLint("NewApi")
    public void persistAsAuthUser() {
        Context context = WinkAPI.getContext();
        if (FirebaseCrashlytics.getInstance() != null) {
            FirebaseCrashlytics.getInstance()
                    .setUserId(getUserId());
        }
        // Needs a bool resource named is_staging_build in the app package; getIdentifier returns 0
        // for a missing resource, and getBoolean then throws Resources.NotFoundException.
        int isStagingBuildResId = WinkAPI.getContext().getResources().getIdentifier("is_staging_build",
                "bool", WinkAPI.getContext().getPackageName());
        if (FirebaseCrashlytics.getInstance() != null) {
            FirebaseCrashlytics.getInstance().setCustomKey("staging",
                    context.getResources().getBoolean(isStagingBuildResId));
        }
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // This JSON is what retrieveAuthUser parses back whenever sAuthUser is null.
        String gsonResponse = GsonSingle.getInstance().toJson(this);
        log.debug("persistAsAuthUser: {}", getUserId());
        editor.putString("authuser", gsonResponse);
        editor.putBoolean("isauth", true);
        editor.apply();

        // The prompt flag is copied from the outgoing cached user. The JSON was already written,
        // so the copied value lives only in memory.
        if (sAuthUser != null) {
            isTwoFactorAuthPromptDisplayed = sAuthUser.isTwoFactorAuthPromptDisplayed;
        }

        // From here on, retrieveAuthUser returns this instance without reading preferences.
        sAuthUser = this;
    }

    @SuppressLint("NewApi")
    public static void forgetAuthUser() {
        Context context = WinkAPI.getContext();

        // Nulled first so that retrieveAuthUser falls back to preferences, which are set below to
        // isauth false, and therefore returns null.
        sAuthUser = null;
        RestManager.cleanAuthToken();
        if (FirebaseCrashlytics.getInstance() != null) {
            FirebaseCrashlytics.getInstance()
                    .setUserId("No user logged in");
            int isStagingBuildResId = WinkAPI.getContext().getResources().getIdentifier("is_staging_build",
                    "bool", WinkAPI.getContext().getPackageName());
            FirebaseCrashlytics.getInstance().setCustomKey("staging",
                    context.getResources().getBoolean(isStagingBuildResId));
        }

        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // "{}" is also the default that retrieveAuthUser uses when the key is missing.
        editor.putString("authuser", "{}");
        editor.putBoolean("isauth", false);
        editor.apply();

        log.debug("forgetAuthUser: ");
    }

    public static boolean isNewAccount(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        // Defaults to false until setIsNewAccount stores a value.
        return prefs.getBoolean("isnewaccount", false);
    }

    public boolean hasPaywall() {
        return hasFeatureFlag("paywall");
    }

    public static void setIsNewAccount(Context context, boolean isNewAccount) {
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isnewaccount", isNewAccount);
        editor.apply();
    }

    /**
     * Controls whether we show three column grid
     */
    public boolean shouldUseThreeColumnLights(Context context) {
        log.debug("shouldUseThreeColumnLights hasFeatureFlag {}",
                hasFeatureFlag("three_column_lights"));
        // The saved grid choice counts only while a valid three_column_lights flag exists;
        // otherwise the result is false whatever was saved.
        if (hasFeatureFlag("three_column_lights")) {
            SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
            log.debug("shouldUseThreeColumnLights {}",
                    prefs.getBoolean("isthreecolumnlightgrid", false));
            return prefs.getBoolean("isthreecolumnlightgrid", false);
        }
        log.debug("shouldUseThreeColumnLights {}", false);
        return false;
    }

    /**
     * Controls whether we show three column grid
     */
    public void setShouldUseThreeColumnLights(Context context, boolean shouldUseThreeColumnLights) {
        log.debug("setShouldUseThreeColumnLights {}", shouldUseThreeColumnLights);
        // Writes the choice even while the flag is off; it takes effect only once
        // shouldUseThreeColumnLights sees the flag. The key is in the shared "user" file, not the
        // per-user file from getUserSharedPreferences.
        SharedPreferences prefs = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("isthreecolumnlightgrid", shouldUseThreeColumnLights);
        editor.apply();
    }

    public static boolean isLoggedIn() {
        // Depends only on RestManager holding a token, not on sAuthUser or the isauth preference.
        return RestManager.getAuthToken() != null;
    }

    public void updatePassword(Context context, CacheableApiElement.ResponseHandler handler) {
        // The path uses getId(), not user_id. The body carries whatever setOldPassword,
        // setPassword and setClearTokens stored; unset passwords go out as JSON null and
        // clear_tokens as false.
        String url = String.format("/users/%s/update_password", getId());

        JsonObject payload = new JsonObject();
        payload.addProperty("old_password", oldPassword);
        payload.addProperty("new_password", password);
        payload.addProperty("clear_tokens", clearTokens);

        RestManager.postWithAuth(context, url, payload, handler);
    }

    public static void fetchMe(Context context, ResponseHandler handler) {
        CacheableApiElement.fetch("users", "me", context, handler);
    }

    public static void resendConfirmationEmail(Context context, JsonResponseHandler handler) {
        RestManager.postWithAuth(context, "/users/me/confirmation",
                new JsonObject(), handler);
    }

    public boolean displayHubProvSurvey() {
        // Splits users by the last character of getId(): an id ending in 1 gets this survey, an id
        // ending in 2 gets the transfer survey, and any other id gets neither.
        return getId().endsWith("1");
    }

    public boolean displayHubTransferSurvey() {
        return getId().endsWith("2");
    }

    public boolean shouldShowZendeskFAQ() {
        return hasFeatureFlag("zendesk_faq");
    }

    public boolean hasLookout() {
        return hasFeatureFlag("home_alerts");
    }

    public boolean isWinkFusionEnabled() {
        // Returns false on every call, with no flag lookup.
        return false;
    }

    public boolean hasWinkPlus() {
        return hasFeatureFlag("see_wink_plus");
    }

    public boolean hasBetaFlag() {
        return hasFeatureFlag("beta_tester");
    }

    public boolean hasFailedAutomation() {
        return hasFeatureFlag("robot_email_subscription");
    }

    public boolean hasSensorsBundleFlag() {
        return hasFeatureFlag("sensors_bundle");
    }

    public boolean hasPartnerDemoFlag() {
        return hasFeatureFlag("partner_demo");
    }

    public boolean hasSonosHomeSitter() {
        return hasFeatureFlag("sonos_home_sitter");
    }

    public boolean shouldShowOnePageProvisioning() {
        return hasFeatureFlag("one_page_provisioning");
    }

    public boolean hasAppIntercom() {
        return hasFeatureFlag("app_to_relay_intercom");
    }

    public boolean hasReferralProgram() {
        return hasFeatureFlag("referral_program");
    }

    public boolean shouldDisplayOfflineLights() {
        return hasFeatureFlag("offline_lights");
    }

    public boolean hasFeatureFlag(String featureName) {
        // Linear scan of FeatureFlag's shared list with case-sensitive name matching. A matching
        // flag that is not valid does not end the scan, so a later valid flag with the same name
        // still gives true.
        List<FeatureFlag> flags = FeatureFlag.getAllFlags();
        for (FeatureFlag flag : flags) {
            if (flag.getName().equals(featureName)) {
                if (flag.isValid()) {
                    return true;
                }
            }
        }
        return false;
    }

    public FeatureFlag getFeatureFlag(String featureName) {
        // Same scan as hasFeatureFlag, but returns the first valid match, or null when there is
        // none.
        List<FeatureFlag> flags = FeatureFlag.getAllFlags();
        for (FeatureFlag flag : flags) {
            if (flag.getName().equals(featureName)) {
                if (flag.isValid()) {
                    return flag;
                }
            }
        }
        return null;
    }

    @Override
    public boolean isCause() {
        // A user never acts as a cause or an effect in automations, and it offers no automated
        // desired-state fields.
        return false;
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    public void setFeatureFlags(List<FeatureFlag> flags) {
        // Stores the flags in FeatureFlag's static list rather than on this User, so the checks of
        // every User read the same flags.
        FeatureFlag.setAllFlags(flags);
    }

    public String getHomeGeofenceId() {
        // Null when the display values hold no home_geofence_id.
        return getDisplayStringValue("home_geofence_id", null);
    }

    public static UnitConfiguration getPreferredUnits() {
        ObjectWithState authUser = retrieveAuthUser();
        // With no user, or no units display value, returns a new UnitConfiguration whose
        // temperature unit comes from TempUtil.preferredUnit; otherwise returns the stored value
        // cast to UnitConfiguration.
        if (authUser == null || authUser.getDisplayValue("units") == null) {
            UnitConfiguration unitConfiguration = new UnitConfiguration();
            unitConfiguration.setTemperatureUnit(TempUtil.preferredUnit());
            return unitConfiguration;
        }
        return (UnitConfiguration) authUser.getDisplayValue("units");
    }

}
