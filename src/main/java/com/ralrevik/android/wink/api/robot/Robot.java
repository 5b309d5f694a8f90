/*
 * Models an automation rule in which a list of causes (conditions) triggers a list of effects.
 * Static helpers fetch robots from the server, persist them to the local cache, and query the
 * cached list by automation mode, cause device, member type or scene. The retrieveOrCreate helpers
 * search the cache first and fall back to the create factories. Instance methods read and edit the
 * causes and effects arrays, always swapping in a new array instead of resizing the old one.
 * activateLocally pushes a power state to each directly controllable member, counts outstanding
 * callbacks in mRequestCount through requestOver, and at zero onAllRequestsOver posts an
 * activation listing the objects switched locally.
 */
package com.ralrevik.android.wink.api.robot;

import android.content.Context;


import com.google.common.collect.Sets;
import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ClassResolver;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.HubDevice;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.LocalWinkHub;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.Nonce;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.OmitOnRequest;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.Subscription;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkObjectReference;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.calendar.CalendarDay;
import com.ralrevik.android.wink.api.calendar.CalendarEvent;
import com.ralrevik.android.wink.api.local.RemoteActivation;
import com.ralrevik.android.wink.api.reading.BooleanAggregation;
import com.ralrevik.android.wink.api.remote.Remote;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Robot extends ObjectWithState {
    /**
     * Types whose members activateLocally and getAggregationState switch or count directly. The
     * set is built once, from the "light_bulb" type, by ClassResolver.
     */
    public static Set<String> mLocalControlTypes = ClassResolver.getAllTypes("light_bulb");
    public static final Logger log = LoggerFactory.getLogger(Robot.class);
    /**
     * Compared in this class against "tapt", "button", "schedule", "legacy",
     * "key_removal_reminder", "low_battery_notification" and "offline_notification". A null mode
     * marks a robot that filterAllUser and retrieveAllNonEventsByTypes treat as made by the user.
     */
    public String automation_mode;
    /**
     * Starts as an empty array, so the for-each loops in getCauseId, hasMember and similar methods
     * run zero times on a fresh robot instead of failing. getCause, hasFullCause, hasDelay,
     * clearDelay and getNextAt look only at the first element.
     */
    public Condition[] causes = new Condition[0];
    @OmitOnRequest
    public String creating_actor_id;
    @OmitOnRequest
    public String creating_actor_type;
    /**
     * Empty by default, like causes. getMember and the scene test in hasFullEffect look only at
     * effects[0], while most other readers scan every element.
     */
    public Effect[] effects = new Effect[0];
    public Long created_at;
    /**
     * Has no default, unlike causes and effects, so it may be null; toString prints it through
     * Arrays.toString, which accepts null.
     */
    public Condition[] restrictions;
    @OmitOnRequest
    public String robot_id;
    /**
     * Set through setTimeRestrictionSelected. When true, isFullTimeRestriction skips its
     * recurrence check.
     */
    public transient boolean mTimeSelected;
    @OmitOnRequest
    private int mRequestCount;

    /**
     * Every new robot starts enabled. createNotificationRobotByCause switches this off again after
     * construction.
     */
    public Robot() {
        super();
        this.setState("enabled", true);
    }

    /**
     * Returns the robot itself, or null, when its automation_mode is in automationTypes and the
     * device is either its cause object or its creating actor. Any null argument gives null.
     * Example: mode "button", a cause observing type "remote" id "7", and a device of type remote
     * with id 7 returns the robot. The creator match also succeeds when no cause names the device.
     */
    public static Robot checkByAutomationTypesForDevice(Robot robot, List<String> automationTypes, CacheableApiElement device) {
        Robot resultRobot = null;
        if (robot != null && automationTypes != null && device != null) {
            if (automationTypes.contains(robot.automation_mode)) {
                // getCauseType and getCauseId each scan all causes on their own, so the type and
                // the id can come from two different conditions.
                if ((robot.getCauseType() != null
                        && robot.getCauseType().equals(device.getType())
                        && robot.getCauseId() != null
                        && robot.getCauseId().equals(device.getId()))
                        || (robot.creating_actor_type != null
                        && robot.creating_actor_type.equals(device.getType())
                        && robot.creating_actor_id != null
                        && robot.creating_actor_id.equals(device.getId()))) {
                    resultRobot = robot;
                }
            }
        }
        return resultRobot;
    }

    /**
     * Builds a robot with one cause and one push effect addressed to the signed-in user. It is
     * disabled, overriding the constructor default, so the caller must enable it.
     */
    public static Robot createNotificationRobotByCause(Condition cause) {
        Effect effect = Effect.createPushEffect(User.retrieveAuthUser().getUserId());

        Robot robot = new Robot();
        robot.setState("enabled", false);
        robot.causes = new Condition[]{cause};
        robot.effects = new Effect[]{effect};
        return robot;
    }

    /**
     * The cause is the hub's button number buttonNum being pressed. The effects stay empty, so
     * hasFullEffect is false until an effect is added.
     */
    public static Robot createRelayRobot(Hub hub, int buttonNum) {
        Robot robot = new Robot();
        robot.automation_mode = "tapt";
        robot.setState("enabled", true);

        Condition buttonCondition = Condition.createBooleanCause(hub.retrieveButton(buttonNum), "pressed", true);
        robot.causes = new Condition[]{buttonCondition};
        return robot;
    }

    /**
     * The cause is an empty Condition. The key id rides on the push effect, which is how
     * retrieveReminderDeleteRobot finds this robot later.
     */
    public static Robot createReminderDeleteRobot(String key_id) {
        List<Effect> effects = new ArrayList<>();
        Effect pushEffect = Effect.createPushEffect(User.retrieveAuthUser().getUserId());
        effects.add(pushEffect);

        Robot robot = new Robot();
        robot.setState("enabled", true);
        robot.causes = new Condition[]{new Condition()};
        robot.effects = effects.toArray(new Effect[effects.size()]);
        robot.automation_mode = "key_removal_reminder";

        // effects[0] is the push effect just added, because the list built above holds exactly one
        // element.
        robot.effects[0].reference_object_id = key_id;
        robot.effects[0].reference_object_type = "key";
        return robot;
    }

    /**
     * The observed field comes from Remote.getButtonPressedField, the same field
     * retrieveOrCreateRemoteRobot compares against when it looks for an existing robot.
     */
    public static Robot createRemoteRobot(Remote remote, int buttonNum) {
        Robot robot = new Robot();
        robot.automation_mode = "button";
        robot.setState("enabled", true);
        Condition buttonCondition = Condition.createBooleanCause(remote, Remote.getButtonPressedField(buttonNum), true);
        robot.causes = new Condition[]{buttonCondition};

        return robot;
    }

    public static void fetch(Context context, String robotId, ResponseHandler responseHandler) {
        // For robotId "12" the path is "/robots/12".
        RestManager.getWithAuth(context, String.format("/%s/%s", "robots", robotId), responseHandler);
    }

    public static void fetchAll(Context context, JsonResponseHandler responseHandler) {
        CacheableApiElement.fetchElements("robots", context, responseHandler);
    }

    public static void fetchAndPersistAll(Context context, ListResponseHandler responseHandler) {
        // Passes async as false, so the caller's onSuccess runs only from persistAll's completion
        // callback.
        fetchAndPersistAll(context, false, responseHandler);
    }

    /**
     * Wraps the caller's handler so the fetched list is written to the cache before or alongside
     * success. listResponseHandler may be null, because every forward is null-checked.
     */
    public static void fetchAndPersistAll(Context context, boolean async, final ListResponseHandler listResponseHandler) {
        fetchAll(context, new ListResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (listResponseHandler != null) {
                    listResponseHandler.onStart();
                }
            }

            @Override
            public void onSuccess(final List<Robot> robots, final Subscription subscription) {
                // With async set, persistAll gets no callback and success is forwarded as soon as
                // persistAll returns. Otherwise success is forwarded from the Runnable that
                // persistAll is given.
                if (async) {
                    Robot.persistAll(robots, null);
                    handlerOnSuccess(robots, subscription);
                } else {
                    Robot.persistAll(robots, new Runnable() {
                        @Override
                        public void run() {
                            handlerOnSuccess(robots, subscription);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Only the caller's handler sees the failure. Unlike onStart and onFinish, the
                // super method is not called here.
                if (listResponseHandler != null) {
                    listResponseHandler.onFailure(error, content);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (listResponseHandler != null) {
                    listResponseHandler.onFinish();
                }
            }

            private void handlerOnSuccess(List<Robot> objects, Subscription subscription) {
                if (listResponseHandler != null) {
                    listResponseHandler.onSuccess(objects, subscription);
                }
            }
        });
    }

    /**
     * Keeps robots that have a cause type, a full cause and a full effect, skipping null entries.
     * With includeAutomation false, any robot whose mode is set to something other than "legacy"
     * is skipped. Example: mode "button" is dropped, while mode null or "legacy" is kept if
     * complete.
     */
    public static List<Robot> filterAllNonEvents(List<Robot> robots, boolean includeAutomation) {
        List<Robot> robotList = new ArrayList<>();
        for (Robot robot : robots) {
            if (robot != null && robot.getCauseType() != null) {
                if (!includeAutomation) {
                    if (robot.automation_mode != null && !robot.automation_mode.equals("legacy")) {
                        continue;
                    }
                }

                // Robots that lack a cause device or a usable effect are what this class treats as
                // events, such as plain schedules.
                boolean isNotEvent = robot.hasFullCause() && robot.hasFullEffect();
                if (isNotEvent) {
                    robotList.add(robot);
                }
            }
        }
        return robotList;
    }

    public static List<Robot> filterAllUser(List<Robot> robots) {
        List<Robot> filtered = new ArrayList<>();
        for (Robot robot : robots) {
            // A robot with no mode must also pass isFullRobot, but a schedule passes on isSchedule
            // alone, whatever its completeness.
            if (robot != null && ((robot.automation_mode == null && robot.isFullRobot()) || robot.isSchedule())) {
                filtered.add(robot);
            }
        }
        return filtered;
    }

    /**
     * Counts the members whose cached device reports powered true against those reporting false.
     * trueLastUpdated is the largest powered_updated_at and falseLastUpdated the largest
     * powered_changed_at over all counted devices, whatever their state. Members whose object
     * cannot be retrieved are skipped, so the two counts can add up to less than members.size().
     */
    public static BooleanAggregation getPoweredAggregation(HashMap<String, Member> members) {
        int trueCount = 0;
        int falseCount = 0;
        long trueLastUpdated = 0;
        long falseLastUpdated = 0;

        // An empty map yields zero counts and zero timestamps. The map itself must not be null.
        if (!members.isEmpty()) {
            for (Member member : members.values()) {
                WinkDevice device = (WinkDevice) member.retrieveObject();

                if (device != null) {
                    log.debug("member " + device.getId() + " " + device.getType() + " [" + device.getName() + "] powered=" + device.getDisplayBooleanValue("powered"));
                    boolean isOn = device.getDisplayBooleanValue("powered");

                    if (isOn) {
                        trueCount++;
                    } else {
                        falseCount++;
                    }
                    long lastUpdated = device.getDisplayLongValue("powered_updated_at");

                    if (lastUpdated > trueLastUpdated) {
                        trueLastUpdated = lastUpdated;
                    }
                    long falseUpdated = device.getDisplayLongValue("powered_changed_at");

                    if (falseUpdated > falseLastUpdated) {
                        falseLastUpdated = falseUpdated;
                    }
                }
            }
        }
        return new BooleanAggregation(trueCount, falseCount, trueLastUpdated, falseLastUpdated);
    }

    /**
     * Returns the first effect of type "push" whose recipient is this user id with actor type
     * "user", or null. A null userId never matches, because equals(null) is false.
     */
    public static Effect getPushEffect(List<Effect> effects, String userId) {
        for (Effect e : effects) {
            if ("push".equals(e.notification_type)
                    && e.recipient_actor_id != null && e.recipient_actor_id.equals(userId)
                    && e.recipient_actor_type != null && e.recipient_actor_type.equals("user")) {
                return e;
            }
        }
        return null;
    }

    public static void persistAll(List<Robot> robots, Runnable callback) {
        // Stores the list under the singular type "robot", the same key that retrieve and
        // retrieveAll read back.
        CacheableApiElement.persistList(robots, "robot", callback);
    }

    public static Robot retrieve(String id) {
        return (Robot) CacheableApiElement.retrieve("robot", id);
    }

    public static List<Robot> retrieveAll() {
        return (List<Robot>) CacheableApiElement.retrieveList("robot");
    }

    /**
     * A null types list yields an empty result without touching the cache. A robot with a null
     * mode is kept only if types itself contains null.
     */
    public static List<Robot> retrieveAllByAutomationTypes(List<String> types) {
        List<Robot> result = new ArrayList<>();
        if (types != null) {
            List<Robot> robots = (List<Robot>) (List) CacheableApiElement.retrieveList(Collections.singletonList("robot"));
            for (Robot robot : robots) {
                if (types.contains(robot.automation_mode)) {
                    result.add(robot);
                }
            }
        }
        return result;
    }

    /**
     * Returns robots that reference the object either as a cause or as a scene member, and that
     * are events: they have a recurrence but no cause type.
     */
    public static List<Robot> retrieveAllEventsWithMember(String objType, String objId) {
        List<Robot> robots = Robot.retrieveAll();
        List<Robot> eventRobots = new ArrayList<>();
        for (Robot robot : robots) {
            if (robot.hasMember(objType, objId)) {
                if (robot.getCalendarEvent() != null && robot.getCauseType() == null) {
                    eventRobots.add(robot);
                }
            }
        }
        return eventRobots;
    }

    public static List<Robot> retrieveAllNonEventsByTypes(Collection<String> types, String navType) {
        // Passes allowAutomation as false, so only robots with a null automation_mode qualify.
        return retrieveAllNonEventsByTypesAllowAuto(types, false, navType);
    }

    /**
     * A robot is kept only if it touches one of the types, has a cause type, has either no mode or
     * allowAutomation set, and has both a full cause and a full effect.
     */
    public static List<Robot> retrieveAllNonEventsByTypesAllowAuto(Collection<String> types, boolean allowAutomation, String navType) {
        List<Robot> robots = Robot.retrieveAll();
        List<Robot> nonEventRobots = new ArrayList<>();
        for (Robot robot : robots) {
            if (robot.hasMemberOfTypes(types, navType)) {
                if (robot.getCauseType() != null && (allowAutomation || robot.automation_mode == null)) {
                    if (robot.hasFullCause() && robot.hasFullEffect()) {
                        nonEventRobots.add(robot);
                    }
                }
            }
        }
        return nonEventRobots;
    }

    /**
     * f must be non-null. The result is the non-event robots for these types, narrowed to those
     * that f accepts.
     */
    public static List<Robot> retrieveAllNonEventsByTypesAndFilter(List<String> types, Filter f, String navType) {
        List<Robot> robots = Robot.retrieveAllNonEventsByTypes(types, navType);
        List<Robot> otherRobots = new ArrayList<>();
        for (Robot robot : robots) {
            if (robot.hasMemberOfTypes(types, navType)) {
                if (f.filter(robot)) {
                    otherRobots.add(robot);
                }
            }
        }
        return otherRobots;
    }

    /**
     * Returns the first cached robot in list order whose mode equals type and that belongs to the
     * device, or null.
     */
    public static Robot retrieveByAutomationTypeForDevice(String type, final CacheableApiElement device) {
        Robot robot = null;
        if (device != null && type != null) {
            List<Robot> robots = Robot.retrieveAll();

            for (Robot r : robots) {
                // robot is overwritten on every pass, so it ends up null when nothing matches, and
                // the break keeps the first hit.
                robot = checkByAutomationTypesForDevice(r, Arrays.asList(type), device);

                if (robot != null) {
                    break;
                }
            }
        }
        return robot;
    }

    public static List<Robot> retrieveByAutomationTypesForDevice(List<String> automationTypes, final CacheableApiElement device) {
        List<Robot> result = new ArrayList<>();
        if (device != null && automationTypes != null) {
            List<Robot> robots = Robot.retrieveAll();
            for (Robot r : robots) {
                if (checkByAutomationTypesForDevice(r, automationTypes, device) != null) {
                    result.add(r);
                }
            }
        }
        return result;
    }

    /**
     * A robot is added once for each device in the list it matches, so the result can hold the
     * same robot more than once.
     */
    public static List<Robot> retrieveByAutomationTypesForDevices(List<String> types, List<? extends CacheableApiElement> devices) {
        List<Robot> result = new ArrayList<>();
        if (devices != null && types != null) {
            List<Robot> robots = (List<Robot>) (List) CacheableApiElement.retrieveList(Collections.singletonList("robot"));
            for (Robot r : robots) {
                for (CacheableApiElement device : devices) {
                    if (checkByAutomationTypesForDevice(r, types, device) != null) {
                        result.add(r);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Schedules only: mode "schedule", a recurrence on some cause, and no cause device.
     */
    public static List<Robot> retrieveEventsByTypes(Collection<String> types, String navType) {
        List<Robot> robots = Robot.retrieveAll();
        List<Robot> scheduleRobots = new ArrayList<>();
        for (Robot robot : robots) {
            if (robot.hasMemberOfTypes(types, navType)) {
                if ("schedule".equals(robot.automation_mode)) {
                    if (robot.getCalendarEvent() != null && robot.getCauseType() == null) {
                        scheduleRobots.add(robot);
                    }
                }
            }
        }
        return scheduleRobots;
    }

    /**
     * Reads through APIService by reference instead of through the CacheableApiElement cache used
     * elsewhere in this class.
     */
    public static Robot retrieveFromProvider(String robotId) {
        APIService apiService = APIService.getAPIService();
        return (Robot) apiService.retrieve(new WinkObjectReference("robot", robotId));
    }

    /**
     * The candidates are complete non-event robots, including automation modes, that touch the
     * device's related types. The first one that has a cause watching fieldName on this exact
     * device and a push effect to userId is returned. A null device returns null before any
     * lookup.
     */
    public static Robot retrieveNotificationRobotByCause(WinkDevice device, String userId, String fieldName) {
        if (device == null) {
            return null;
        }
        List<Robot> lowBatteryNoficationRobots = Robot.retrieveAllNonEventsByTypesAllowAuto(ClassResolver.getAllTypes(device.getType()), true, device.getNavigationType());
        for (Robot r : lowBatteryNoficationRobots) {
            for (Condition c : r.causes) {
                if ((c.getObservedField() != null && c.getObservedField().equals(fieldName)) &&
                        (c.observed_object_id != null && c.observed_object_id.equals(device.getId())) &&
                        (c.observed_object_type != null && c.observed_object_type.equals(device.getType())) &&
                        (getPushEffect(Arrays.asList(r.effects), userId) != null)) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Same search as retrieveNotificationRobotByCause, but the matching cause must also carry the
     * given operator.
     */
    public static Robot retrieveNotificationRobotByCauseAndOperator(WinkDevice device, String userId, String fieldName, String operator) {
        if (device == null) {
            return null;
        }
        List<Robot> lowBatteryNoficationRobots = Robot.retrieveAllNonEventsByTypesAllowAuto(ClassResolver.getAllTypes(device.getType()), true, device.getNavigationType());
        for (Robot r : lowBatteryNoficationRobots) {
            for (Condition c : r.causes) {
                if ((c.getObservedField() != null && c.getObservedField().equals(fieldName)) &&
                        (c.observed_object_id != null && c.observed_object_id.equals(device.getId())) &&
                        (c.observed_object_type != null && c.observed_object_type.equals(device.getType())) &&
                        (c.operator.equals(operator)) &&
                        (getPushEffect(Arrays.asList(r.effects), userId) != null)) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * The name and mode are written onto whichever robot comes back, found or new. Example: a
     * device named "Front Door" yields the name "Front Door has Low Battery".
     */
    public static Robot retrieveOrCreateLowBatteryRobot(WinkDevice device) {
        Robot lowBatteryRobot = retrieveOrCreateNotificationRobotByCause(Condition.createLowBatteryCause(device), device);
        lowBatteryRobot.name = device.getName() + " has Low Battery";
        lowBatteryRobot.automation_mode = "low_battery_notification";
        return lowBatteryRobot;
    }

    /**
     * The search is by the cause's observed field on this device. A robot found this way is
     * returned as is, and the given cause is used only when a new, disabled robot is built.
     */
    public static Robot retrieveOrCreateNotificationRobotByCause(Condition cause, WinkDevice device) {
        Robot robot = retrieveNotificationRobotByCause(device, User.retrieveAuthUser().getUserId(), cause.getObservedField());
        if (robot == null) {
            robot = Robot.createNotificationRobotByCause(cause);
        }
        return robot;
    }

    /**
     * Looks up by automation mode for the device instead of by observed field. The mode is set
     * only on a newly created robot.
     */
    public static Robot retrieveOrCreateNotificationRobotByCauseAndAutomationModes(Condition cause, String automationMode, WinkDevice device) {
        Robot robot = Robot.retrieveByAutomationTypeForDevice(automationMode, device);
        if (robot == null) {
            robot = Robot.createNotificationRobotByCause(cause);
            robot.automation_mode = automationMode;
        }
        return robot;
    }

    public static Robot retrieveOrCreateNotificationRobotByCauseAndOperator(Condition cause, String operator, WinkDevice device) {
        Robot robot = retrieveNotificationRobotByCauseAndOperator(device, User.retrieveAuthUser().getUserId(), cause.getObservedField(), operator);
        if (robot == null) {
            // The operator is written onto the caller's Condition, and only on this creation path.
            cause.operator = operator;
            robot = Robot.createNotificationRobotByCause(cause);
        }
        return robot;
    }

    public static Robot retrieveOrCreateOfflineNotificationRobot(WinkDevice device) {
        // The cause fires when the device's "connection" field equals "false". The mode is then
        // set on both found and new robots.
        Robot offlineRobot = retrieveOrCreateNotificationRobotByCause(Condition.createThresholdCause(device, "connection", "==", "false"), device);
        offlineRobot.automation_mode = "offline_notification";
        return offlineRobot;
    }

    /**
     * Looks through cached "button" robots for one caused by this remote on this button's field.
     * There is no break, so the last match in cache order wins. A new robot is built only when
     * none is found.
     */
    public static Robot retrieveOrCreateRemoteRobot(Remote remote, int buttonNum) {
        Robot remoteRobot = null;
        List<Robot> robots = Robot.retrieveAll();
        String fieldName = Remote.getButtonPressedField(buttonNum);
        for (Robot robot : robots) {
            if ("button".equals(robot.automation_mode)) {
                if (robot.hasCauseDevice(remote) && fieldName.equals(robot.getCauseObservedField())) {
                    remoteRobot = robot;
                    log.debug("found an existing robot!  returning it.  " + remoteRobot.getKey() + " " + remoteRobot.getName());
                }
            }
        }
        if (remoteRobot == null) {
            remoteRobot = Robot.createRemoteRobot(remote, buttonNum);
        }
        return remoteRobot;
    }

    /**
     * Matches reminder robots whose first effect references key_id. A null key_id returns null at
     * once.
     */
    public static Robot retrieveReminderDeleteRobot(String key_id) {
        if (key_id == null) {
            return null;
        }

        List<Robot> robots = Robot.retrieveAll();
        for (Robot robot : robots) {
            if (robot != null && robot.automation_mode != null && robot.automation_mode.equals("key_removal_reminder")) {
                if (robot.effects != null
                        && robot.effects.length > 0
                        && robot.effects[0].reference_object_id != null
                        && robot.effects[0].reference_object_id.equals(key_id)) {
                    return robot;
                }
            }
        }

        return null;
    }

    /**
     * Returns "button" and "tapt" robots that use the scene in some effect and have a full cause.
     * Effects are not checked for completeness here.
     */
    public static List<Robot> retrieveTriggerRobots(Scene scene) {
        List<Robot> robots = Robot.retrieveAll();
        List<Robot> nonEventRobots = new ArrayList<Robot>();
        Set<String> triggerModes = Sets.newHashSet("button", "tapt");
        for (Robot r : robots) {
            if (triggerModes.contains(r.automation_mode)) {
                if (r.hasScene(scene)) {
                    if (r.hasFullCause()) {
                        nonEventRobots.add(r);
                    }
                }
            }
        }
        return nonEventRobots;
    }

    public static List<Robot> robotsEnabledWithGeofence(String geofenceId) {
        List<Robot> robotList = new ArrayList<>();
        for (Robot robot : retrieveAll()) {
            // The "enabled" state is read first, so hasMember runs only for enabled robots.
            if (robot.getDisplayBooleanValue("enabled") && robot.hasMember("geofence", geofenceId)) {
                robotList.add(robot);
            }
        }

        return robotList;
    }

    public static List<Robot> robotsWithGeofence(String geofenceId) {
        List<Robot> robotList = new ArrayList<>();
        for (Robot robot : retrieveAll()) {
            if (robot.hasMember("geofence", geofenceId)) {
                robotList.add(robot);
            }
        }

        return robotList;
    }

    public void activate(Context context, RemoteActivation activation, String localNonce, ResponseHandler responseHandler) {
        // POSTs to "/robots/{id}/activate". activation may be null, which onAllRequestsOver passes
        // when nothing was switched locally.
        RestManager.postWithAuth(context, String.format("/robots/%s/activate", this.getId()), activation, localNonce, responseHandler);
    }

    /**
     * Returns the target power state at once, before any update completes. The server-side
     * activation follows later from requestOver. Members are keyed by id, so a device listed both
     * directly and through a group is updated once, and direct members are inserted first.
     */
    public boolean activateLocally(final Context context) {
        Map<String, Member> members = new HashMap<>();

        final List<WinkObjectReference> locally_activated_objects = new ArrayList<>();
        // Computed from cached state before any setState below changes it. The rule it follows is
        // documented on getAggregationState.
        final boolean desiredPowered = this.getAggregationState();

        for (Member m : getMembersOfTypes(mLocalControlTypes)) {
            members.put(m.getId(), m);
        }

        // Groups are expanded one level, taking only their members of the local control types.
        for (Member g : getMembersOfTypes(Collections.singletonList("group"))) {
            Group group = Group.retrieve(g.getId());
            if (group != null) {
                for (Member m : group.getMembersByTypes(mLocalControlTypes)) {
                    if (!members.containsKey(m.getId())) {
                        members.put(m.getId(), m);
                    }
                }
            }
        }

        // The counter is set before any request is sent, so a fast callback cannot drive it to
        // zero early. Each request callback, or each member without a cached device, calls
        // requestOver once. With no members nothing is
        // sent, and onAllRequestsOver is not reached from here.
        mRequestCount = members.size();

        for (Member member : members.values()) {
            final WinkDevice device = (WinkDevice) member.retrieveObject();
            if (device != null) {
                device.setState("powered", desiredPowered);
                // When powering on, a stored brightness of exactly 0.0 is resent as 1.0. Any other
                // value is resent unchanged. When powering off, brightness is not touched.
                if (desiredPowered && device.supportsField("brightness")) {
                    double brightnessLevel = device.getDisplayDoubleValue("brightness");
                    log.debug("brightness: " + brightnessLevel);

                    if (brightnessLevel == 0.0) {
                        brightnessLevel = 1.0;
                    }
                    device.setState("brightness", brightnessLevel);
                }

                log.debug("Activate member " + device.getId() + " " + device.getType() + " " + desiredPowered);
                // Each of the three overrides ends in one requestOver call, so one request counts
                // down once whichever outcome it reaches.
                device.updateState(context, new WinkDevice.ResponseHandler() {
                    @Override
                    public void onSuccess(CacheableApiElement result) {
                        log.debug("CacheableApiElement success: " + result.getId() + " : " + result.getType());
                        locally_activated_objects.add(result.getReference());
                        requestOver(context, desiredPowered, locally_activated_objects);
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        log.error("onFailure:" + content);
                        requestOver(context, desiredPowered, locally_activated_objects);
                    }

                    @Override
                    public void onSuccess(WinkDevice winkDevice) {
                        super.onSuccess(winkDevice);
                        log.debug("WinkDevice success: " + winkDevice.getId() + " : " + winkDevice.getType()
                                + " " + winkDevice.getDisplayBooleanValue("powered"));
                        // Hub devices are reported under their API reference, looked up through
                        // LocalWinkHub. When no reference is found nothing is added, but the count
                        // still goes down.
                        if (winkDevice instanceof HubDevice) {
                            WinkObjectReference reference = LocalWinkHub.getAPIReference(device.getHubId(), winkDevice.getId());

                            if (reference != null) {
                                log.debug("convert to " + reference.object_id + " " + reference.object_type);
                                locally_activated_objects.add(reference);
                            }

                        } else {
                            locally_activated_objects.add(winkDevice.getReference());
                        }
                        requestOver(context, desiredPowered, locally_activated_objects);
                    }
                });
            } else {
                // A member whose device is not cached is counted down at once, so the total can
                // still reach zero.
                requestOver(context, desiredPowered, locally_activated_objects);
            }
        }
        return desiredPowered;
    }

    public void addEffect(Effect effect) {
        // Builds a new array. Code still holding the old effects array does not see the added
        // effect.
        List<Effect> effectList = new ArrayList<>(Arrays.asList(effects));
        effectList.add(effect);
        effects = effectList.toArray(new Effect[effectList.size()]);
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        // Only the "enabled" state is listed for this type.
        return Arrays.asList("enabled");
    }

    public void clearDelay() {
        // Only the first cause's delay is cleared. With no causes this does nothing.
        if (causes != null && causes.length > 0) {
            causes[0].delay = 0L;
        }
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    public void create(Context context, ResponseHandler responseHandler) {
        // POSTs to "/users/me/robots/", since getPluralType is "robots".
        RestManager.postWithAuth(context, String.format("/users/me/%s/", getPluralType()), this, responseHandler);
    }

    /**
     * Gathers the same member set as activateLocally and returns true unless every gathered member
     * is counted as on. Example: 3 members with 3 on gives false, meaning switch off; 2 on gives
     * true. Members with no cached device add to the size but never to trueCount, so they push the
     * result toward true. With no members, 0 equals 0 and the result is false.
     */
    public final boolean getAggregationState() {
        HashMap<String, Member> members = new LinkedHashMap<>();

        for (Member m : getMembersOfTypes(mLocalControlTypes)) {
            members.put(m.getId(), m);
        }

        for (Member g : getMembersOfTypes(Collections.singletonList("group"))) {
            Group group = Group.retrieve(g.getId());
            if (group != null) {
                for (Member m : group.getMembersByTypes(mLocalControlTypes)) {
                    if (!members.containsKey(m.getId())) {
                        members.put(m.getId(), m);
                    }
                }
            }
        }

        BooleanAggregation aggregation = Robot.getPoweredAggregation(members);
        log.debug("true count=" + aggregation.getTrueCount() + " total=" + members.size());
        return aggregation.getTrueCount() != members.size();
    }

    /**
     * Concatenates members from every effect in order, without removing duplicates.
     */
    public List<Member> getAllMembers() {
        List<Member> members = new ArrayList<>();

        for (Effect e : effects) {
            List<Member> effectMembers = e.getAllMembers();
            if (effectMembers.size() > 0) {
                members.addAll(effectMembers);
            }
        }
        return members;
    }

    /**
     * Builds a new CalendarEvent from the first cause that has a recurrence string, or returns
     * null if none does.
     */
    public CalendarEvent getCalendarEvent() {
        CalendarEvent calendarEvent = null;
        for (Condition c : causes) {
            String rrule = c.recurrence;

            if (rrule != null) {
                calendarEvent = new CalendarEvent(rrule);
                break;
            }
        }
        return calendarEvent;
    }

    public Condition getCause() {
        if (causes != null && causes.length > 0) {
            return causes[0];
        }
        return null;
    }

    /**
     * Returns the first non-null observed id across causes. getCauseType and getCauseObservedField
     * scan the same way but independently.
     */
    public String getCauseId() {
        for (Condition c : causes) {
            if (c.observed_object_id != null) {
                return c.observed_object_id;
            }
        }
        return null;
    }

    public String getCauseObservedField() {
        for (Condition c : causes) {
            if (c.getObservedField() != null) {
                return c.getObservedField();
            }
        }
        return null;
    }

    public String getCauseType() {
        for (Condition c : causes) {
            if (c.observed_object_type != null) {
                return c.observed_object_type;
            }
        }
        return null;
    }

    @Override
    public String getDeprecatedId() {
        return robot_id;
    }

    @Override
    public String getDeprecatedType() {
        return "robot";
    }

    /**
     * Uses each cause object's and scene member's navigation type when it is a cached WinkDevice,
     * and the raw object type otherwise. The HashSet drops duplicates, so the order of the
     * returned list is unspecified.
     */
    public List<String> getDeviceTypes() {
        Set<String> deviceTypes = new HashSet<>();

        for (Condition c : causes) {
            if (c.observed_object_type != null) {
                ObjectWithState object = c.retrieveObject();
                if (object != null && object instanceof WinkDevice) {
                    deviceTypes.add(((WinkDevice) object).getNavigationType());
                } else {
                    deviceTypes.add(c.observed_object_type);
                }
            }
        }

        for (Effect e : effects) {
            if (e.scene != null) {
                if (e.scene.members != null) {
                    for (Member m : e.scene.members) {
                        ObjectWithState object = m.retrieveObject();
                        if (object != null && object instanceof WinkDevice) {
                            deviceTypes.add(((WinkDevice) object).getNavigationType());
                        } else {
                            deviceTypes.add(m.object_type);
                        }
                    }
                }
            }
        }

        return new ArrayList<>(deviceTypes);
    }

    public Member getFirstMember() {
        for (Effect e : effects) {
            Member effectMember = e.getFirstMember();
            if (effectMember != null) {
                return effectMember;
            }
        }
        return null;
    }

    /**
     * Looks only in the first effect.
     */
    public Member getMember(String type, String id) {
        if (effects.length > 0) {
            return effects[0].getMember(type, id);
        }
        return null;
    }

    public int getMemberCount() {
        int count = 0;
        for (Effect e : effects) {
            count += e.getMemberCount();
        }

        return count;
    }

    @Override
    public String getPluralType() {
        return "robots";
    }

    public List<Member> getMembersOfTypes(Collection<String> types) {
        List<Member> members = new ArrayList<>();

        for (Effect e : effects) {
            List<Member> effectMembers = e.getMembersOfTypes(types);
            if (effectMembers.size() > 0) {
                members.addAll(effectMembers);
            }
        }
        return members;
    }

    /**
     * Returns the first cause's next_at if set. Otherwise it returns the calendar event's disabled
     * next-at, which relies on a cause carrying a recurrence. It returns 0 when there are no
     * causes.
     */
    public long getNextAt() {
        if (causes != null && causes.length > 0) {
            if (causes[0].next_at == null) {
                CalendarEvent calendarEvent = getCalendarEvent();
                return calendarEvent.getDisabledEventNextAt();
            } else {
                return causes[0].next_at;
            }
        }
        return 0;
    }

    /**
     * Name of the scene on the first effect that has one, or null.
     */
    public String getSceneName() {
        if (this.effects != null) {
            for (Effect effect : this.effects) {
                if (effect.scene != null) {
                    return effect.scene.name;
                }
            }
        }

        return null;
    }

    /**
     * True when any single cause names both this type and this id. The type and the id must come
     * from the same condition here, unlike in checkByAutomationTypesForDevice.
     */
    public boolean hasCauseDevice(CacheableApiElement device) {

        if (device == null) {
            return false;
        }

        for (Condition c : causes) {
            if (c.observed_object_type != null && c.observed_object_id != null) {
                if (c.observed_object_type.equals(device.getType()) && c.observed_object_id.equals(device.getId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean hasDelay() {
        // A null delay counts as no delay. Only the first cause is checked.
        return (causes != null && causes.length > 0 && causes[0].delay != null) && causes[0].delay > 0;
    }

    public boolean hasElementAsEffect(CacheableApiElement element) {

        if (this.effects != null) {
            for (final Effect effect : this.effects) {
                {
                    if (effect.scene != null && effect.scene.hasElement(element)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Checks the first cause only. Example: a first cause with only a recurrence returns false
     * even if a later cause names a device.
     */
    public boolean hasFullCause() {
        boolean hasFullCause = false;

        if (causes != null && causes.length > 0 &&
                causes[0] != null && causes[0].observed_object_type != null &&
                causes[0].observed_object_id != null) {
            hasFullCause = true;
        }

        return hasFullCause;
    }

    /**
     * Needs at least one effect, plus either scene members on effects[0] or any effect that is a
     * notification with a type and a recipient.
     */
    public boolean hasFullEffect() {
        boolean desiredStateCausesRobot = false;
        boolean hasSceneMember = false;
        boolean hasNotificationMember = hasNotificationEffect();

        if (effects != null && effects.length > 0) {
            desiredStateCausesRobot = true;

            if (desiredStateCausesRobot) {

                hasSceneMember = this.effects[0].scene != null &&
                        this.effects[0].scene.members != null &&
                        this.effects[0].scene.members.length > 0;
            }
        }

        return (desiredStateCausesRobot && (hasSceneMember || hasNotificationMember));
    }

    /**
     * Checks causes by exact type and id, then the scene of each effect.
     */
    public boolean hasMember(String type, String id) {

        for (Condition c : causes) {
            if (c.observed_object_type != null
                    && c.observed_object_type.equals(type)
                    && c.observed_object_id.equals(id)) {
                return true;
            }
        }

        for (Effect e : effects) {
            if (e.scene != null) {
                if (e.scene.hasMember(type, id)) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * navType is passed only to the scene check; causes match on observed_object_type alone.
     */
    public boolean hasMemberOfTypes(Collection<String> types, String navType) {
        for (Condition c : causes) {
            if (c.observed_object_type != null && types.contains(c.observed_object_type)) {
                return true;
            }
        }

        for (Effect e : effects) {
            if (e.scene != null) {
                if (e.scene.hasMemberOfTypes(types, navType)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true for an empty effects array. Either a scene_id or an embedded scene counts as a
     * scene.
     */
    public boolean hasNoScene() {
        boolean hasNoScene = true;
        for (Effect e : this.effects) {
            if (e.scene_id != null || e.scene != null) {
                hasNoScene = false;
                break;
            }
        }
        return hasNoScene;
    }

    public boolean hasNote() {
        if (effects == null || effects.length == 0) {
            return false;
        }
        for (Effect effect : effects) {
            if (effect.note != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * All three fields must be set for an effect to count, matching what putNotificationType fills
     * in.
     */
    public boolean hasNotificationEffect() {
        if (effects == null || effects.length == 0) {
            return false;
        }
        for (Effect effect : effects) {
            if (effect.notification_type != null &&
                    effect.recipient_actor_id != null &&
                    effect.recipient_actor_type != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the cause device is a remote that its own Remote check reports as restricted.
     */
    public boolean hasRestrictedTrigger(Context context) {
        WinkDevice triggerDevice = retrieveCauseDevice(context);
        return "remote".equals(triggerDevice.getType()) && ((Remote) triggerDevice).isLutronZigbeeRemote();
    }

    /**
     * An effect matches by scene_id against the scene's id, or by equals against the embedded
     * scene. scene must be non-null.
     */
    public boolean hasScene(Scene scene) {
        for (Effect e : effects) {
            if ((scene.getId() != null && scene.getId().equals(e.scene_id)) || scene.equals(e.scene)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isCause() {
        return false;
    }

    @Override
    public boolean isEffect() {
        return true;
    }

    public boolean isFullRobot() {
        // Needs all three parts: a full first cause, a time restriction, and a full effect.
        return this.hasFullCause() && this.isFullTimeRestriction() && this.hasFullEffect();
    }

    /**
     * When mTimeSelected is false, a time restriction counts as set if the first cause exists and
     * either carries a recurrence or the robot already has an id. Example: an unsaved robot whose
     * first cause has no recurrence returns false.
     */
    public boolean isFullTimeRestriction() {
        boolean fullTimeRestriction = mTimeSelected;
        if (!mTimeSelected) {
            boolean hasBasicRecurrenceSet = false;
            if (causes != null && causes.length > 0 &&
                    causes[0] != null &&
                    (causes[0].recurrence != null ||
                            getId() != null)) {
                hasBasicRecurrenceSet = true;
            }
            fullTimeRestriction = hasBasicRecurrenceSet;
        }

        return fullTimeRestriction;
    }

    public boolean isLocationRobot() {
        return "geofence".equals(getCauseType());
    }

    public boolean isSchedule() {
        return "schedule".equals(automation_mode) && getCalendarEvent() != null && getCauseType() == null;
    }

    /**
     * With weekdays in the event, the calendar's DAY_OF_WEEK must be among them. Otherwise the
     * calendar must fall on the same day as the event's date. Example: days Monday and Wednesday
     * with a Wednesday calendar gives true. No event or no date gives false.
     */
    public boolean occursOnDay(Calendar calendar) {
        CalendarEvent calendarEvent = getCalendarEvent();
        if (calendarEvent != null && calendarEvent.getDate() != null) {
            Calendar eventCal = Calendar.getInstance();
            eventCal.setTime(calendarEvent.getDate());
            List<CalendarDay> days = calendarEvent.getDays();
            boolean hasDays = days.size() > 0;
            if (hasDays) {
                return days.contains(new CalendarDay(calendar.get(Calendar.DAY_OF_WEEK)));
            } else {
                return BaseUtils.isSameDay(calendar, eventCal);
            }
        }
        return false;
    }

    public final void onAllRequestsOver(Context context, boolean desiredPowered, List<WinkObjectReference> locally_activated_objects) {
        RemoteActivation remoteActivation = null;
        // A fresh nonce is taken for every activation post.
        String nonce = Nonce.getInstance().getNonce();
        log.debug("onAllRequestsOver " + locally_activated_objects.size());

        for (WinkObjectReference r : locally_activated_objects) {
            log.debug(" - " + r.object_id + " " + r.object_type);
        }

        // The activation body is built only when something was switched locally. Otherwise
        // activate gets null. The response handler is always null, so the result of the post is
        // not observed here.
        if (locally_activated_objects.size() > 0) {
            ObjectState desiredState = new ObjectState();
            desiredState.setValue("powered", desiredPowered);
            remoteActivation = new RemoteActivation();
            remoteActivation.desired_state = desiredState;
            remoteActivation.locally_activated_objects = locally_activated_objects;
        }

        activate(context, remoteActivation, nonce, null);
    }

    /**
     * Replaces an existing member with the same type and id in the first scene that holds one.
     * Then, in every case, it hands the member to the first scene's putMember. If no effect has a
     * scene, a new effect with a new scene is appended first.
     */
    public void putMember(Member member) {
        boolean sceneUpdated = false;
        for (Effect e : effects) {
            if (e.scene != null) {
                for (int i = 0; i < e.scene.members.length; i++) {
                    if (e.scene.members[i].equalsObjectTypeAndId(member)) {
                        e.scene.members[i] = member;
                        sceneUpdated = true;
                        break;
                    }
                }
            }
            if (sceneUpdated) {
                break;
            }
        }

        Scene scene = null;
        for (Effect e : effects) {
            if (e.scene != null) {
                scene = e.scene;
                break;
            }
        }

        if (scene == null) {
            Effect effect = new Effect();
            scene = new Scene();
            // Stamped in epoch milliseconds.
            scene.created_at = System.currentTimeMillis();
            effect.scene = scene;
            this.addEffect(effect);
        }

        scene.putMember(member);
    }

    public void putNotificationType(Context context, String type) {
        // A null context leaves the effects unchanged.
        if (context == null) {
            return;
        }

        boolean effectFound = false;
        for (Effect effect : effects) {
            if (effect.notification_type != null && effect.notification_type.equals(type)) {
                effectFound = true;
                break;
            }
        }

        // At most one effect per notification type is added, addressed to the signed-in user as a
        // "user" actor.
        if (!effectFound) {

            Effect effect = new Effect();
            effect.notification_type = type;
            effect.recipient_actor_id = User.retrieveAuthUser().getUserId();
            effect.recipient_actor_type = "user";
            this.addEffect(effect);
        }
    }

    public void removeEffect(Effect effect) {
        List<Effect> effectList = new ArrayList<>(Arrays.asList(effects));
        // List.remove(Object) uses equals and removes only the first equal effect. With no match,
        // an equal copy of the array is stored.
        effectList.remove(effect);
        effects = effectList.toArray(new Effect[effectList.size()]);
    }

    public void removeMember(String type, String id) {
        Effect effectToRemove = null;
        for (Effect e : effects) {
            // Stops at the first scene that removed the member. That effect is dropped as well if
            // its scene is left with no members.
            if (e.scene != null && e.scene.removeMember(type, id)) {
                if (e.scene.members.length == 0) {
                    effectToRemove = e;
                }
                break;
            }
        }

        if (effectToRemove != null) {
            removeEffect(effectToRemove);
        }
    }

    public void removeNotificationType(Context context, String type) {
        List<Effect> effectList = new ArrayList<>(Arrays.asList(effects));
        // Removes only the first effect of this type. With no match, effects is left as it was.
        for (int i = 0; i < effectList.size(); i++) {
            Effect effect = effectList.get(i);
            if (effect.notification_type != null && effect.notification_type.equals(type)) {
                effectList.remove(i);
                effects = effectList.toArray(new Effect[effectList.size()]);
                break;
            }
        }
    }

    /**
     * Synchronized on the robot, so callbacks arriving on different threads decrement one at a
     * time. Example: with 3 members, the third call takes the count from 1 to 0 and fires
     * onAllRequestsOver once. Later calls take it below zero and do not fire again.
     */
    public final synchronized void requestOver(Context context, boolean desiredPowered, List<WinkObjectReference> locally_activated_objects) {
        mRequestCount--;

        if (mRequestCount == 0) {
            onAllRequestsOver(context, desiredPowered, locally_activated_objects);
        }
    }

    /**
     * Looks up the first cause that names both a type and an id in the WinkDevice cache. Returns
     * null when no cause does, or when the lookup finds nothing.
     */
    public WinkDevice retrieveCauseDevice(Context context) {
        for (Condition c : causes) {
            if (c.observed_object_type != null) {
                if (c.observed_object_id != null) {
                    return WinkDevice.retrieve(c.observed_object_type, c.observed_object_id);
                }
            }
        }

        return null;
    }

    public void setCalendarEvent(CalendarEvent calendarEvent) {
        // The event is adjusted in place before its RFC 5545 text is stored on the recurrence
        // condition.
        calendarEvent.addADayIfNeeded();
        updateRecurrenceString(calendarEvent.RFC5545String());
    }

    public void setTimeRestrictionSelected(boolean selected) {
        mTimeSelected = selected;
    }

    @Override
    public String toString() {
        return "Robot{" +
                "last_reading=" + last_reading +
                ", desired_state=" + desired_state +
                ", name='" + name + '\'' +
                ", icon_id='" + icon_id + '\'' +
                ", object_type='" + object_type + '\'' +
                ", object_id='" + object_id + '\'' +
                ", subscription=" + subscription +
                ", mRequestCount=" + mRequestCount +
                ", robot_id='" + robot_id + '\'' +
                ", causes=" + Arrays.toString(causes) +
                ", restrictions=" + Arrays.toString(restrictions) +
                ", effects=" + Arrays.toString(effects) +
                ", creating_actor_id='" + creating_actor_id + '\'' +
                ", creating_actor_type='" + creating_actor_type + '\'' +
                ", automation_mode='" + automation_mode + '\'' +
                ", mTimeSelected=" + mTimeSelected +
                '}';
    }

    public void update(Context context, ResponseHandler responseHandler) {
        RestManager.putWithAuth(context, String.format("/%s/%s", this.getPluralType(), this.getId()), this, responseHandler);
    }

    /**
     * The last cause with a recurrence is reused, since the loop does not break. If none exists, a
     * new Condition is appended. The operator "==" and a zero delay are written either way.
     */
    public void updateRecurrenceString(String recurrence) {
        Condition recurrenceCondition = null;
        for (Condition c : causes) {
            if (c.recurrence != null) {
                recurrenceCondition = c;
            }
        }

        if (recurrenceCondition == null) {
            recurrenceCondition = new Condition();
            List<Condition> causesList = new ArrayList<>(Arrays.asList(causes));
            causesList.add(recurrenceCondition);
            causes = causesList.toArray(new Condition[causesList.size()]);
        }
        recurrenceCondition.recurrence = recurrence;
        recurrenceCondition.operator = "==";
        recurrenceCondition.delay = 0L;
    }

    public void upsert(Context context, ResponseHandler responseHandler) {
        // A null id means the robot has not been created on the server yet, so it is POSTed.
        // Otherwise it is PUT to "/robots/{id}".
        if (getId() == null) {
            create(context, responseHandler);
        } else {
            update(context, responseHandler);
        }
    }

    /**
     * Parses the JSON into a Robot through CacheableApiElement.fromJSON and routes it through the
     * two-argument onSuccess to the one-argument one. Subclasses override onSuccess(Robot).
     * Failures are ignored unless onFailure is overridden.
     */
    public static class ResponseHandler extends JsonResponseHandler {
        public void onSuccess(Robot result, Subscription subscription) {
            onSuccess(result);
        }

        @Override
        public void onSuccess(JsonObject content, Subscription subscription) {
            Robot robot = (Robot) CacheableApiElement.fromJSON(content);
            onSuccess(robot, subscription);
        }

        @Override
        public void onFailure(Throwable error, String content) {
        }

        public void onSuccess(Robot object) {

        }
    }

    public static class ListResponseHandler extends CacheableApiElement.ListResponseHandler {

        public void onSuccess(List<Robot> result, Subscription subscription) {
            onSuccess(result);
        }

        @Override
        public void onSuccess(CacheableApiElement[] objects, Subscription subscription) {
            // Arrays.asList gives a fixed-size list view over the array, cast without a check to a
            // list of Robot.
            List<Robot> objList = (List<Robot>) (List) Arrays.asList(objects);
            onSuccess(objList, subscription);
        }

        public void onSuccess(List<Robot> objects) {
        }
    }

    /**
     * Predicate used by retrieveAllNonEventsByTypesAndFilter. Return true to keep the robot.
     */
    public static interface Filter {
        boolean filter(Robot robot);
    }

    public enum TimeType {
        Start,
        End
    }

}
