/*
 * Models a gang device and manages up to four button robots for tapt gangs: a press and a
 * long-press robot for each of the top and bottom buttons. Buttons are ordered by
 * getButtonByPosition; existing robots are matched by cause button and observed field, missing
 * ones are built by makeRobotByPositionAndType, and completeRobotWithMembers writes the scene of
 * members and desired state before each is upserted. Upserts and deletes share the mRobotCalls and
 * mRobotCallsNeeded counters, which handleRobotCalls uses to run a callback once after the
 * expected number of responses, so mRobotCallsNeeded must be set before the first request goes
 * out. Energy monitors are found in the cached list by gang id and metering mode.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;

import com.ralrevik.android.wink.api.energymonitor.EnergyMonitor;
import com.ralrevik.android.wink.api.energymonitor.LinkedServiceState;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Gang extends WinkDevice {
    /**
     * Returns the cached energy monitor for this gang whose metering_mode displays as consumption,
     * or null when none matches.
     */
    public EnergyMonitor getConsumptionMonitor() {
        return getMonitor("consumption");
    }

    /**
     * Same lookup as getConsumptionMonitor, using the generation metering mode.
     */
    public EnergyMonitor getProductionMonitor() {
        return getMonitor("generation");
    }

    /**
     * TOP and BOTTOM are assigned by getButtonByPosition from the buttons' local ids, not from
     * list order.
     */
    public static enum Position {
        TOP, BOTTOM;
    }

    public LinkedServiceState linked_service_state;

    /**
     * Responses received so far for the current batch of robot upserts or deletes; transient, so
     * Gson leaves both counters out of serialisation.
     */
    public transient int mRobotCalls;
    /**
     * Number of responses the current batch expects; handleRobotCalls compares against it, so it
     * must be set before any request is sent.
     */
    public transient int mRobotCallsNeeded;

    public static final Logger log = LoggerFactory.getLogger(Gang.class);

    /** Needed for Gson */
    public Gang()
    {
        super();
    }

    /**
     * The cast throws ClassCastException if the element found for gang and this id is not a Gang.
     */
    public static Gang retrieve(final String id) {
        return (Gang) WinkDevice.retrieve("gang", id);
    }

    @Override
    public String getPluralType() {
        return "gangs";
    }

    @Override
    public String getDeprecatedType() {
        return "gang";
    }

    @Override
    public String getDeprecatedId() { return gang_id; }

    @Override
    public String getNavigationType() {
        // Energy gateways navigate as energy monitors and fan gangs as fans; every other gang uses
        // the parent's type.
        if (isEnergyGateway()) {
            return "energy_monitor";
        }
        if (isFanGang()) {
            return "fan";
        }
        return super.getNavigationType();
    }

    @Override
    public boolean isCause() {
        return isEnergyGateway();
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    /**
     * Tapt gangs and energy gateways report no delay for any condition; every other gang reports
     * one.
     */
    @Override
    public boolean hasDelay(final Condition c) { return !isTapt() && !isEnergyGateway(); }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    public boolean isEnergyGateway() {
        return "flex_living_gateway".equals(upc_code);
    }

    public boolean isFanGang() {
       // Fan gangs are recognised by either of two UPC codes; a null upc_code matches neither,
       // since the list holds no null.
       List<String> upcs = Arrays.asList(new String[]{"hampton_bay_gang", "home_decorators_gang"});
       return upcs.contains(upc_code);
    }

    public boolean isTapt() {
        return "quirky_ge_tapt_gang".equals(getModel());
    }

    // Of the first two buttons, TOP is the one with the lower local id and BOTTOM the other
    public final Button getButtonByPosition(final List<Button> buttons, final Position position) {
        if (buttons == null) {
            return null;
        }

        Button top = null;
        Button bottom = null;

        // Only the first two buttons are placed; later ones reach neither branch and are skipped.
        // Example: local ids "5" then "3" make "5" top first, then 5 > 3 moves it to bottom and
        // "3" becomes top. One button leaves bottom null, and a local id that is not a number
        // makes parseDouble throw.
        for (final Button button : buttons) {
            if (top == null) {
                top = button;
                continue;
            }

            if (bottom == null) {
                if (Double.parseDouble(top.getLocalId()) > Double.parseDouble(button.getLocalId())) {
                    bottom = top;
                    top = button;
                } else {
                    bottom = button;
                }
                continue;
            }
        }

        return Position.TOP.equals(position) ? top : bottom;
    }

    public final List<String> getMembersFromRobot(final Robot robot) {
        final List<String> result = new ArrayList<String>();

        if (robot == null) {
            return result;
        }

        final List<Member> members = robot.getAllMembers();
        for (final Member member : members) {
            // Each member becomes a "type/id" string, the form completeRobotWithMembers splits
            // back on the slash; type light and id 7 give "light/7".
            result.add(member.object_type + "/" + member.object_id);
        }

        return result;
    }

    public final Robot getRobotByPositionAndType(final Robot robot, final List<Button> buttons, final Position position, final String type) {
        final Button button = getButtonByPosition(buttons, position);
        // A robot fills a slot only if its cause id equals the id of the button at that position
        // and its observed field is the requested press type; robot must be non-null, because its
        // cause id is read whenever the button exists.
        if (button != null && button.getId().equals(robot.getCauseId())  && type.equals(robot.getCauseObservedField())) {
            return robot;
        }

        return null;
    }

    public final Robot makeRobotByPositionAndType(final List<Button> buttons, final Position position, final String type) {
        final Robot robot = new Robot();

        robot.automation_mode = "tapt";

        final Button button = getButtonByPosition(buttons, position);
        // With no button at this position nothing is built and null is returned, which callers
        // treat as an empty slot to skip.
        if (button == null) {
            return null;
        }

        // The cause watches the button's getId(), the same id getRobotByPositionAndType matches
        // against, so a robot created here is found again on the next upsert.
        final List<Condition> causes = causesForButtonType(button.getId(), type);
        robot.causes = causes.toArray(new Condition[causes.size()]);

        return robot;
    }

    public final List<Condition> causesForButtonType(final String buttonLocalId, final String type) {
        final List<Condition> result = new ArrayList<Condition>();

        // The single condition fires when the button's observed press field equals the string
        // "true".
        final Condition button1 = new Condition();
        button1.observed_object_id = buttonLocalId;
        button1.observed_object_type = "button";
        button1.setObservedField(type);
        button1.operator = "==";
        button1.value = "true";
        result.add(button1);

        return result;
    }

    public final Robot completeRobotWithMembers(final Robot robot, final ObjectState desiredState, final List<String> members) {
        if (robot == null) {
            return null;
        }

        // Reuses the robot's first effect so its other settings are kept, but its scene is
        // replaced and any further effects are dropped.
        final Effect effect = robot.effects != null && robot.effects.length > 0 ? robot.effects[0] : new Effect();
        final Scene scene = new Scene();
        for (final String memberUuid : members) {
            // Each entry must contain a slash; the part before it becomes the object type and the
            // part after it the id, as getMembersFromRobot produces them.
            final String[] split = memberUuid.split("/");
            final Member member = new Member(split[0], split[1], desiredState);
            scene.putMember(member);
        }

        effect.scene = scene;
        robot.effects = new Effect[]{effect};

        return robot;
    }

    public final void handleRobotCalls(final Runnable callback) {
        // The pre-increment counts this response before comparing; when the last expected response
        // arrives, both counters reset so the next batch starts at zero and the callback runs
        // once. Failures count too, so one failed call does not hold back the callback.
        if (++mRobotCalls == mRobotCallsNeeded) {
            mRobotCalls = 0;
            mRobotCallsNeeded = 0;
            if (callback != null) {
                callback.run();
            }
        }
    }

    public void upsertTaptRobots(final Context context, final List<Robot> robots, final List<Button> buttons, final List<String> members, final Runnable callback) {
        // Without buttons nothing is upserted and the callback is not run.
        if (buttons == null || buttons.size() == 0) {
            return;
        }

        Robot press1  = null;
        Robot press2  = null;
        Robot press1long  = null;
        Robot press2long  = null;

        final List<Robot> taptRobots = robots != null ? robots : new ArrayList<Robot>();
        // Each slot keeps the first robot that matches it; later matches for a filled slot are
        // ignored.
        for (final Robot robot : taptRobots) {

            if (press1 == null) {
                press1 = getRobotByPositionAndType(robot, buttons, Position.TOP, "pressed");
            }

            if (press2 == null) {
                press2 = getRobotByPositionAndType(robot, buttons, Position.BOTTOM, "pressed");
            }

            if (press1long == null) {
                press1long = getRobotByPositionAndType(robot, buttons, Position.TOP, "long_pressed");
            }

            if (press2long == null) {
                press2long = getRobotByPositionAndType(robot, buttons, Position.BOTTOM, "long_pressed");
            }
        }

        // Slots with no match get a new robot; with only one button the bottom slots stay null,
        // because getButtonByPosition then has no bottom button.
        if (press1 == null) {
            press1 = makeRobotByPositionAndType(buttons, Position.TOP, "pressed");
        }

        if (press2 == null) {
            press2 = makeRobotByPositionAndType(buttons, Position.BOTTOM, "pressed");
        }

        if (press1long == null) {
            press1long = makeRobotByPositionAndType(buttons, Position.TOP, "long_pressed");
        }

        if (press2long == null) {
            press2long = makeRobotByPositionAndType(buttons, Position.BOTTOM, "long_pressed");
        }
        // Top Button
        final ObjectState onDesiredState = new ObjectState();
        onDesiredState.setValue("powered", Boolean.TRUE);
        press1 = completeRobotWithMembers(press1, onDesiredState, members);

        // Bottom Button
        final ObjectState offDesiredState = new ObjectState();
        offDesiredState.setValue("powered", Boolean.FALSE);
        press2 = completeRobotWithMembers(press2, offDesiredState, members);

        // Long press top Button
        final ObjectState dim66DesiredState = new ObjectState();
        dim66DesiredState.setValue("powered", Boolean.TRUE);
        // The brightness is read from the existing long-press robot before
        // completeRobotWithMembers replaces its scene, so a stored brightness is kept; a new robot
        // gets 0.66 here and 0.33 for the bottom button.
        dim66DesiredState.setValue("brightness", brightnessForRobot(press1long, 0.66));
        press1long = completeRobotWithMembers(press1long, dim66DesiredState, members);

        // Long press bottom Button
        final ObjectState dim33DesiredState = new ObjectState();
        dim33DesiredState.setValue("powered", Boolean.TRUE);
        dim33DesiredState.setValue("brightness", brightnessForRobot(press2long, 0.33));
        press2long = completeRobotWithMembers(press2long, dim33DesiredState, members);

        final Robot.ResponseHandler responseHandler = new Robot.ResponseHandler() {
            @Override
            public void onSuccess(Robot robot) {
                if (context != null) {
                    // Cached here, not later on the worker, so the callback's reload finds it.
                    APIService.getAPIService().updateElement(robot, APIService.Source.LOCAL_UPDATE, true);
                }

                handleRobotCalls(callback);
            }

            @Override
            public void onFailure(Throwable e, String message) {
                handleRobotCalls(callback);
            }
        };

        // Set before the first upsert so no response can reach handleRobotCalls ahead of the
        // target; buttons are non-empty here, so one button gives 2 and two or more give 4.
        mRobotCallsNeeded = (press1 != null ? 1 : 0) + (press2 != null ? 1 : 0)
                + (press1long != null ? 1 : 0) + (press2long != null ? 1 : 0);

        if (press1 != null) {
            press1.upsert(context, responseHandler);
        }
        if (press2 != null) {
            press2.upsert(context, responseHandler);
        }

        if (press1long != null) {
            press1long.upsert(context, responseHandler);
        }
        if (press2long != null) {
            press2long.upsert(context, responseHandler);
        }

    }

    public void updateBrightnessRobot(final Context context, final List<Button> buttons, final Position position, final Robot longPressRobot, final Robot tapRobot, final double brightness, final Robot.ResponseHandler responseHandler) {

        if (tapRobot == null && longPressRobot == null) {
            return;
        }

        List<String> members;

        // An existing long-press robot keeps its own members; otherwise a new one is built for
        // this position and takes the members of the tap robot.
        Robot robot = longPressRobot;
        if (robot != null) {
            members = getMembersFromRobot(robot);
        } else {
            robot = makeRobotByPositionAndType(buttons, position, "long_pressed");
            members = getMembersFromRobot(tapRobot);
        }

        final ObjectState desiredState = new ObjectState();
        desiredState.setValue("powered", Boolean.TRUE);
        desiredState.setValue("brightness", brightness);

        // If there was no long-press robot and no button at the position, robot is null here, so
        // nothing is upserted and responseHandler is not called.
        robot = completeRobotWithMembers(robot, desiredState, members);

        if (robot != null) {
            robot.upsert(context, responseHandler);
        }
    }

    public double brightnessForRobot(final Robot robot, final double defaultBrightness) {

        double result = defaultBrightness;

        // Only the first effect's scene is read; the first member with a non-null brightness
        // decides the result, and any missing link in the chain keeps defaultBrightness. A robot
        // with no effects, for example, returns the default it was given.
        if (robot != null && robot.effects != null && robot.effects.length > 0 && robot.effects[0].scene != null &&
                robot.effects[0].scene.members != null && robot.effects[0].scene.members.length > 0) {
            for (final Member member : robot.effects[0].scene.members) {

                if (member.desired_state.getDoubleValueAllowNull("brightness") != null) {
                    result = member.desired_state.getDoubleValue("brightness");
                    break;
                }
            }
        }

        log.debug("Robot brightness " + result);

        return result;
    }

    public void setRealtimeActive(final boolean state) { setState("realtime_active", state); }

    public EnergyMonitor getMonitor(final String meteringMode) {
        // The double cast views the cached list as EnergyMonitor elements with no per-element
        // check.
        final List<EnergyMonitor> monitors = (List<EnergyMonitor>) (List) CacheableApiElement.retrieveList("energy_monitor");
        for (EnergyMonitor monitor :  monitors) {
            // The first monitor with this gang's id and the requested metering_mode display value
            // wins; a null getGangId() would throw here.
            if (getGangId().equals(monitor.gang_id) && meteringMode.equals(monitor.getDisplayStringValue("metering_mode"))) {
                return monitor;
            }
        }
        return null;
    }


    @Override
    public boolean shouldDisplay() {
        // Only tapt gangs and energy gateways are shown, and only when the parent's check also
        // allows it.
        return (isTapt() || isEnergyGateway()) && super.shouldDisplay();
    }


    public void deleteRobots(final Context context, final List<Robot> robots, final Runnable callback) {
        // A null or empty list runs the callback at once without touching the counters; callback
        // must be non-null on this path, as it is called without a check.
        if (robots == null || robots.isEmpty()) {
            callback.run();
            return;
        }

        // Set before any delete is sent: one expected response per robot, with success and failure
        // both counted.
        mRobotCallsNeeded = robots.size();

        final CacheableApiElement.DeleteResponseHandler responseHandler = new CacheableApiElement.DeleteResponseHandler() {
            @Override
            public void onSuccess() {
                handleRobotCalls(callback);
            }

            @Override
            public void onFailure(Throwable e, String message) {
                handleRobotCalls(callback);
            }
        };

        for (final Robot robot : robots) {
            robot.delete(context, responseHandler);
            // clear runs right after each delete is issued, without waiting for that delete's
            // response.
            robot.clear(context);
        }
    }
}
