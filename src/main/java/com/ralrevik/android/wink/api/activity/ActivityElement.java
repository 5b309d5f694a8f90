/*
 * Models one activity-feed entry parsed from JSON into private fields and nested element classes,
 * and answers display and classification questions from its category, tags, action and context.
 * Static helpers build authenticated activity request URLs, either for the user's feed or for one
 * device path, and send them through RestManager. ListResponseHandler turns the JSON array reply
 * into a list off the main thread before handing it to the caller. Lists are stored and restored
 * through CacheableApiElement under keys prefixed with "activity_list/", and instances are ordered
 * by creation time.
 */
package com.ralrevik.android.wink.api.activity;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.common.collect.Sets;
import com.google.gson.JsonArray;
import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.Subscription;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class ActivityElement extends CacheableApiElement implements Comparable {
    /**
     * Default category filter for the fetch helpers; globalRequest sends these plus
     * "user_sign_up", and each isX category check below tests one of these values.
     */
    public static final String[] GLOBAL_CATEGORIES = {"notification", "reading", "key_added","key_removed",  "device_provisioning",
            "device_sharing","device_unsharing",};

    private String category;
    private String activity_id;
    /**
     * Creation time in seconds, possibly fractional; getCreatedDate scales it to milliseconds.
     */
    private double created_at;
    private Action action;
    private ObjectElement object;
    private List<String> tags;
    private ContextElement context;


    /**
     * Context entry that caused the activity; its name takes priority in actorDisplayName and its
     * type drives isScene.
     */
    public class TriggeringObject extends ApiElement {
        private String automation_mode;
        private String id;
        private String name;
        private String type;
    }

    /**
     * Actor that started the activity; actor_type and automation_mode decide the robot, schedule,
     * smart schedule, away departing and button press checks.
     */
    public static class InitialActor extends ApiElement {
        private String actor_type;
        private String automation_mode;
        private String actor_id;
        private String oauth_client_name;
        private String first_name;
        private String last_name;
        private String email;
        private String name;
    }

    public class ObjectElement extends ApiElement {
        private String object_type;
        private String object_id;
        private String object_name;
    }

    public class Action extends ApiElement {
        private String action_type;
        private String action_id;
        private String action_name;
        private String object_type;
        private String object_id;
        private String object_name;
        private String action_automation_mode;
        private String target_actor_first_name;
        private String target_actor_last_name;
        private String target_actor_email;

        /**
         * Reading state carried by the action, exposed through getReading.
         */
        private ObjectState reading;
    }

    public class ContextElement extends ApiElement {
        public InitialActor initial_actor;
        public TriggeringObject triggering_object;
        public String[] notes;
        public String media_url;
        public String media_animated_url;
        public String cuepoint_type;
        public String cuepoint_id;
    }


    /**
     * @return The name of the user who triggerd the activity
     */
    public String actorDisplayName() {
        // A null context yields null. When a triggering object exists, its name is returned even
        // if that name is null, with no fallback to the initial actor; otherwise the actor's first
        // and last name are joined with one space only when both are present, then the actor's
        // name is tried, then null.
        if (context == null) {
            return null;
        } else {


            if (context.triggering_object != null) {
                return context.triggering_object.name;
            } else if (context.initial_actor != null) {
                if (context.initial_actor.first_name != null && context.initial_actor.last_name != null) {
                    return context.initial_actor.first_name + " " + context.initial_actor.last_name;
                } else if (context.initial_actor.name != null) {
                    return context.initial_actor.name;
                }
            }
            return null;
        }
    }

    /**
     * @return The name of the object changed in the activity
     */
    public String changedObjectDisplayName(Context context) {
        if (object.object_name != null) {
            return object.object_name;
        } else {
            return null;
        }
    }

    /**
     * @return The name of the object set in the activity's action
     */
    public String getActionObjectName() {
        return action.object_name;
    }

    /**
     * @return The object that was changed in this activity
     */
    public CacheableApiElement getChangedObject() {
        // Looks up the element by the object's type and id, so the result depends on what the
        // cache holds; object must be non-null.
        return CacheableApiElement.retrieve(object.object_type, object.object_id);
    }

    public String getChangedObjectType() {
        return object.object_type;
    }

    public ObjectState getReading() {
        return action.reading;
    }

    @Override
    public String getDeprecatedType() {
        return "activity";
    }

    public String sharedUserName() {
        // Both target names must be present to build "first last"; otherwise the email is
        // returned, which may itself be null. Action must be non-null.
        if (action.target_actor_first_name != null && action.target_actor_last_name != null) {
            return action.target_actor_first_name + " " + action.target_actor_last_name;
        } else {
            return action.target_actor_email;
        }
    }

    @Override
    public String getPluralType() {
        return "activities";
    }

    public static List<ActivityElement> retrieveList(String key) {
        // Keys are namespaced as "activity_list/<key>", matching persistList, so a list stored
        // with key "home" is read back from "activity_list/home". The raw cast assumes the stored
        // list holds only activities.
        return (List) CacheableApiElement.retrieveList(String.format("activity_list/%s", key));
    }

    public static void persistList(String key, List<ActivityElement> activityList, Runnable didPersist) {
        // didPersist is handed to the cache layer, which decides when it runs.
        CacheableApiElement.persistList(activityList, String.format("activity_list/%s", key), didPersist);
    }

    @Override
    public String getDeprecatedId() {
        return activity_id;
    }

    public double getCreatedAt() {
        return created_at;
    }

    public Date getCreatedDate() {
        // Seconds are scaled to milliseconds and truncated: created_at 1.5 gives 1500 ms, and
        // 1.0004 gives 1000 ms.
        return new Date((long) (created_at * 1000));
    }

    @Override
    public int compareTo(Object another) {
        // Sorts ascending by creation date at millisecond resolution; any other kind of object
        // compares as equal (0).
        if (another instanceof ActivityElement) {
            return getCreatedDate().compareTo(((ActivityElement) another).getCreatedDate());
        } else {
            return 0;
        }
    }

    public ContextElement getContext() {
        return context;
    }

    public boolean isScene() {
        if (context != null && context.triggering_object != null) {
            return "scene".equals(context.triggering_object.type);
        } else {
            return false;
        }
    }

    public boolean isRobot() {
        if (context != null && context.initial_actor != null) {
            // Excludes the plain "schedule" mode, so isRobot and isSchedule never both hold, but a
            // robot in "smart_schedule" or "smart_away_departing" mode still counts as isRobot.
            return "robot".equals(context.initial_actor.actor_type) && !"schedule".equals(context.initial_actor.automation_mode);
        } else {
            return false;
        }
    }

    public boolean isSchedule() {
        if (context != null && context.initial_actor != null) {
            return "robot".equals(context.initial_actor.actor_type) && "schedule".equals(context.initial_actor.automation_mode);
        } else {
            return false;
        }
    }

    public boolean isNote() {
        return "notification".equals(category);
    }

    public boolean isKeyAdded() {
        return "key_added".equals(category);
    }
    public boolean isKeyRemoved() {
        return "key_removed".equals(category);
    }

    public boolean isDeviceProvisioning() {
        return "device_provisioning".equals(category);
    }

    public boolean isDeviceSharing() {
        return "device_sharing".equals(category);
    }

    public boolean isDeviceUnsharing() {
        return "device_unsharing".equals(category);
    }




    public boolean isButtonPress() {
        // Both "tapt" and "button" automation modes count as a button press; a missing context or
        // actor gives false.
        HashSet<String> buttonPressModes = Sets.newHashSet("tapt", "button");
        boolean isButtonPress = false;
        if (context != null) {
            isButtonPress = context.initial_actor != null && buttonPressModes.contains(context.initial_actor.automation_mode);
        }
        return isButtonPress;
    }

    public static void fetchGlobalActivitiesWithLimit(Context context, long startTimestamp, int maxCount, ListResponseHandler responseHandler) {
        // The URL comes from globalRequest, so this feed has no object_type filter and includes
        // sign-up entries.
        RestManager.getWithAuth(context, globalRequest(startTimestamp, maxCount), responseHandler);
    }

    public static void fetchActivitiesWithLimit(Context context, String deprecatedId, String deprecatedType, long startTimestamp, int maxCount, ListResponseHandler responseHandler) {
        fetchActivitiesWithLimitAndCategories(context, deprecatedId, deprecatedType, startTimestamp, maxCount, GLOBAL_CATEGORIES, responseHandler);
    }

    /**
     * deprecatedType is expanded by objectTypeFilter into a comma-joined object_type list, and
     * categories are comma-joined too; results are requested newest first.
     */
    public static void fetchActivitiesWithLimitAndCategories(Context context, String deprecatedId, String deprecatedType, long startTimestamp, int maxCount, String[] categories, ListResponseHandler responseHandler) {
        String categoryQueryParams = TextUtils.join(",", categories);
        String objectType = objectTypeFilter(deprecatedType);

        Uri.Builder uriBuilder = Uri.parse(String.format("/users/me/%s/", "activities"))
                .buildUpon()
                .appendQueryParameter("categories", categoryQueryParams)
                .appendQueryParameter("object_type", objectType)
                .appendQueryParameter("sort", "desc")
                .appendQueryParameter("limit", String.valueOf(maxCount));

        // A zero or negative start timestamp means start from the newest; a positive value is sent
        // as the upper bound "until" for paging backward.
        if (startTimestamp > 0) {
            uriBuilder.appendQueryParameter("until", String.valueOf(startTimestamp));
        }

        RestManager.getWithAuth(context, uriBuilder.build().toString(), responseHandler);
    }

    /**
     * The argument order here is type, then id, the reverse of fetchActivitiesWithLimit; both
     * values fill the path "/<type>/<id>/activities".
     */
    public static void fetchActivitiesWithLimitForDevice(Context context, String deprecatedType, String deprecatedId, long startTimestamp, int maxCount, ListResponseHandler responseHandler) {
        fetchActivitiesWithLimitAndCategoriesForDevice(context, deprecatedType, deprecatedId, startTimestamp, maxCount, GLOBAL_CATEGORIES, responseHandler);
    }

    public static void fetchActivitiesWithLimitAndCategoriesForDevice(Context context, String deprecatedType, String deprecatedId, long startTimestamp, int maxCount, String[] categories, ListResponseHandler responseHandler) {
        String categoryQueryParams = TextUtils.join(",", categories);

        Uri.Builder uriBuilder  = Uri.parse(String.format("/%s/%s/activities", deprecatedType, deprecatedId))
                .buildUpon()
                .appendQueryParameter("categories", categoryQueryParams)
                .appendQueryParameter("limit", String.valueOf(maxCount))
                .appendQueryParameter("sort", "desc");

        if (startTimestamp > 0) {
            uriBuilder.appendQueryParameter("until", String.valueOf(startTimestamp));
        }

        RestManager.getWithAuth(context, uriBuilder.build().toString(), responseHandler);
    }

    public static String globalRequest(long startTimestamp, int maxCount) {
        String categoryQueryParams = TextUtils.join(",", GLOBAL_CATEGORIES);
        // Appended after joining so the global feed also gets sign-up entries, which isUserSignUp
        // detects; the request then lists eight categories.
        categoryQueryParams = categoryQueryParams + ",user_sign_up";


        Uri.Builder uriBuilder = Uri.parse(String.format("/users/me/%s/", "activities"))
                .buildUpon()
                .appendQueryParameter("categories", categoryQueryParams)
                .appendQueryParameter("sort", "desc");

        if (startTimestamp > 0) {
            // Example: globalRequest(0, 20) gives "/users/me/activities/" with categories,
            // sort=desc and limit=20 and no until; a start of 1000 adds until=1000 before limit.
            uriBuilder.appendQueryParameter("until", String.format("%d", startTimestamp));
        }

        return uriBuilder
                .appendQueryParameter("limit", String.format("%d", maxCount))
                .build()
                .toString();
    }

    public static String objectTypeFilter(String deprecatedType) {
        // The resolver's type names are joined with commas; an empty iterable yields an empty
        // string, which is still sent as object_type.
        Iterable<String> allActivityTypes = ClassResolver.getAllActivityTypes(deprecatedType);
        String objectType = TextUtils.join(",", allActivityTypes);
        return objectType;
    }



    public boolean isSmartSchedule() {
        if (context != null && context.initial_actor != null) {
            return "robot".equals(context.initial_actor.actor_type) && "smart_schedule".equals(context.initial_actor.automation_mode);
        } else {
            return false;
        }
    }

    public boolean isSmartAwayDeparting() {
        if (context != null && context.initial_actor != null) {
            return "robot".equals(context.initial_actor.actor_type) && "smart_away_departing".equals(context.initial_actor.automation_mode);
        } else {
            return false;
        }
    }

    public boolean hasMediaUrl() {
        // Also requires the changed object to resolve from the cache, so an activity whose object
        // is not cached reports false even with a media URL.
        return context != null && context.media_url != null && getChangedObject() != null;
    }

    public boolean hasMediaAnimatedUrl() {
        return context != null && context.media_animated_url != null && getChangedObject() != null;
    }

    public String getMediaAnimatedUrl() {
        return context != null ? context.media_animated_url : null;
    }


    public String getMediaUrl() {
        return context != null ? context.media_url : null;
    }

    public static class ListResponseHandler extends JsonResponseHandler {

        @Override
        public void onSuccess(final JsonArray activityArray, Subscription subscription) {
            // JSON parsing runs on the shared AsyncTask thread pool, and onPostExecute then
            // delivers the list to the one-argument onSuccess on the main thread.
            new AsyncTask<JsonArray, Void, List<ActivityElement>>() {
                @Override
                public List<ActivityElement> doInBackground(JsonArray... params) {
                    JsonArray jsonArray = params[0];
                    CacheableApiElement[] activities = CacheableApiElement.fromJSON(jsonArray, ActivityElement.class);

                    // Copied into an ArrayList so the receiver can add or remove items; the
                    // Arrays.asList view alone is fixed-size.
                    List<ActivityElement> activityList = new ArrayList(Arrays.asList(activities));
                    return activityList;
                }

                @Override
                public void onPostExecute(List<ActivityElement> activityElements) {
                    onSuccess(activityElements);
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activityArray);
        }

        /**
         * The default body throws, so every handler passed to the fetch methods must override this
         * overload to receive the parsed list.
         */
        public void onSuccess(List<ActivityElement> activityList) { throw new NullPointerException(); }
    }

    public boolean isLookoutAlertCategory() {
        // The "home_alert" tag, not the category, marks these entries.
        return hasTag("home_alert");
    }

    public boolean hasTag(String targetTag) {
        return tags!=null && tags.contains(targetTag);
    }

    public boolean isUserSignUp() {
        return "user_sign_up".equals(category);
    }

    public String getNote() {
        // Only the first note is returned; a null or empty notes array gives null.
        return context != null && context.notes != null && context.notes.length > 0? context.notes[0]:null;
    }

    public boolean isDoormanNote() {
        // Unlike sharedUserName and getReading, this check tolerates a null action.
        return action != null && "doorman".equals(action.action_automation_mode);
    }


    public  String getInitialActorClient() {
        return context != null && context.initial_actor != null ? context.initial_actor.oauth_client_name : null;
    }
}
