/*
 * Renders a two-position relay panel (top and bottom) and routes taps on each position. setRelay
 * stores the hub's switches, buttons, per-button robots and shortcut scenes, then updateSwitches
 * paints each position: a position whose button has a robot with a scene shows that scene through
 * setIcon, otherwise the matching binary switch through setBinarySwitch. A tap runs the position's
 * robot, locally when its target device allows it and its scene can't be retrieved, or else
 * toggles the binary switch's "powered" state and repaints on success; a long press hands the
 * position to the relay listener. updateLightState and updateRobotActivation repaint positions as
 * device and robot updates arrive. The three view arrays are indexed by Gang.Position ordinal and
 * filled in init, which every constructor runs before any painting.
 */
package com.ralrevik.android.wink.core.devices.relay.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.Button;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.HubDevice;
import com.ralrevik.android.wink.api.LocalWinkHub;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.Scene;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkObjectReference;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.api.reading.BooleanAggregation;
import com.ralrevik.android.wink.api.relay.Relay;
import com.ralrevik.android.wink.api.robot.Effect;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.relay.RelayDevicePagerFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RelayView  extends RelativeLayout {
    public static final Logger       log = LoggerFactory.getLogger(RelayView.class);
    /**
     * Receives long-press selections; assigned through setRelayListener.
     */
    public RelayDevicePagerFragment.RelaySelectionListener mRelayListener;
    public Relay                     mRelay;
    /**
     * Each array holds one view per position, indexed by Gang.Position ordinal and filled in init.
     */
    public TextView[]                mTitle = new TextView[2];
    public ImageView[]               mImage = new ImageView[2];
    public TextView[]                mNotAssigned = new TextView[2];
    /**
     * Replaced by setRelay; getBinarySwitch and getButton pick entries from these lists by local
     * id.
     */
    public List<BinarySwitch>        mSwitches = new ArrayList<>();
    /**
     * getRobot only ever uses the first robot in each list.
     */
    public List<Robot>               mTopRobots = new ArrayList<>();
    public List<Robot>               mBottomRobots = new ArrayList<>();
    public List<Button>              mButtons = new ArrayList<>();
    /**
     * Shortcut scenes that getAttachedScene searches by id; setIcon and updateLightState treat a
     * matching scene differently from a plain robot scene.
     */
    public List<Scene>               mShortcuts = new ArrayList<>();

    public View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Both switch containers share this listener, so the clicked view's id decides the
            // position; any id other than top_switch counts as bottom.
            Gang.Position switchPos = v.getId() == R.id.top_switch ? Gang.Position.TOP : Gang.Position.BOTTOM;
            // Returning true consumes the long press, so the click listener does not also fire for
            // it.
            mRelayListener.onButtonSelected(mRelay,
                    switchPos);
            return true;
        }
    };

    public View.OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Gang.Position switchPos = v.getId() == R.id.top_switch ? Gang.Position.TOP : Gang.Position.BOTTOM;
            // A robot takes precedence over the binary switch: once a robot exists for the
            // position, the switch branch is never reached, even when the robot has no scene.
            Robot robot = getRobot(switchPos);
            if (robot != null) {
                // Only the scene of the robot's first effect is considered.
                if (robot.effects != null && robot.effects.length > 0 && robot.effects[0] != null && robot.effects[0].scene != null) {
                    log.debug("Activate robot_id " + robot.getId());
                    // A scene found by Scene.retrieve leads straight to remote activation through
                    // robot.activate, with no callbacks.
                    final Scene scene = (robot != null && robot.effects != null && robot.effects.length > 0 && robot.effects[0].scene != null) ? Scene.retrieve(robot.effects[0].scene.scene_id) : null;
                    if (scene != null) {
                        robot.activate(getContext(), null, null, null);
                    } else {
                        // When the scene can't be retrieved, the object behind its first member
                        // decides whether local control is possible.
                        if (robot != null && robot.effects != null && robot.effects.length > 0 && robot.effects[0].scene != null &&
                                robot.effects[0].scene.getFirstMember() != null && robot.effects[0].scene.getFirstMember().retrieveObject() != null) {
                            WinkDevice winkDevice = (WinkDevice) robot.effects[0].scene.getFirstMember().retrieveObject();
                            boolean isControlledLocally = false;
                            // A group is replaced by its first member, so the local-control check
                            // follows that single device.
                            if (winkDevice instanceof Group && ((Group) winkDevice).getFirstMember() != null) {
                                winkDevice = (WinkDevice) ((Group) winkDevice).getFirstMember().retrieveObject();
                            }
                            if (winkDevice != null && winkDevice.hasLocalControl(getContext()) ) {
                                isControlledLocally = true;
                                log.debug("activateLocally");
                                // After local activation the position is repainted from the
                                // boolean returned by activateLocally, without waiting for a
                                // device update.
                                boolean isActivated = robot.activateLocally(getContext());
                                setBackGroupColor(mImage[switchPos.ordinal()], mTitle[switchPos.ordinal()], isActivated );
                            }
                            // Falls back to remote activation when the target device has no local
                            // control.
                            if (!isControlledLocally) {
                                log.debug("activate remotely");
                                robot.activate(getContext(), null, null, null);
                            }
                        } else {
                            log.debug("activate remotely");
                            robot.activate(getContext(), null, null, null);
                        }
                    }
                } else {
                    log.debug("No scene assigned to robot_id" + robot.getId());
                }
            } else {
                BinarySwitch binary = getBinarySwitch(switchPos);
                // Smart-configured switches are not toggled here; setBinarySwitch shows them as
                // not assigned.
                if (binary != null && !binary.isConfiguredSmart()) {
                    // Toggle: the desired state is the inverse of the displayed value, e.g. a
                    // displayed "powered" true sends false.
                    boolean isPowered = binary.getDisplayBooleanValue("powered");
                    ObjectState state = new ObjectState();
                    state.setValue("powered", isPowered ? false : true);
                    binary.setDesiredState(state);
                    // Captured for the callback, which repaints this position once the update
                    // succeeds.
                    final Gang.Position position = switchPos;
                    binary.updateState(getContext(), new WinkDevice.ResponseHandler() {
                        @Override
                        public void onSuccess(WinkDevice winkDevice) {
                            // A hub-side response is mapped to its API object through the local
                            // hub reference, so its id can match the entries in mSwitches.
                            if(winkDevice instanceof HubDevice) {
                                WinkObjectReference ref = LocalWinkHub.getAPIReference(
                                        binary.getHubId(),
                                        winkDevice.getId());

                                if(ref != null) {
                                    log.debug("convert to " + ref.object_id + " " + ref.object_type);
                                    winkDevice = WinkDevice.retrieve(ref.object_type, ref.object_id);
                                }
                            }

                            // Replaces the matching entry in mSwitches by id so getBinarySwitch
                            // returns the updated state, then repaints; if no id matches, the
                            // repaint uses the old entry.
                            if(winkDevice instanceof BinarySwitch) {
                                int index = 0;
                                for (BinarySwitch s : mSwitches) {
                                    if (winkDevice.getId().equals(s.getId())) {
                                        mSwitches.set(index, (BinarySwitch) winkDevice);
                                        break;
                                    }
                                    index++;
                                }

                                setBinarySwitch(position);
                            }
                        }
                    });
                    log.debug("Activate binary_switch " + binary.getId());
                }
                else {
                    log.debug("No " + switchPos + " BinarySwitch assigned to relay or is a SMART switch" + mRelay.getId());
                }
            }
        }
    };

    /**
     * All three constructors call init, so the view arrays and listeners are ready before setRelay
     * is used.
     */
    public RelayView(Context context) {
        super(context);
        init(context);
    }

    public RelayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RelayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Three outcomes: both views hidden when there is no relay or no switch (the not-assigned
     * label is left as it is), the switch shown normally, or a smart-configured switch shown as
     * not assigned.
     */
    private void setBinarySwitch(Gang.Position switchPos) {
        BinarySwitch binarySwitch = getBinarySwitch(switchPos);
        if (mRelay == null || binarySwitch == null) {
            mImage[switchPos.ordinal()].setVisibility(View.INVISIBLE);
            mTitle[switchPos.ordinal()].setVisibility(View.INVISIBLE);
            return;
        }

        if(!binarySwitch.isConfiguredSmart()) {
            // A custom icon is loaded with Glide only when custom icons are enabled and the URL is
            // non-empty; a failed load falls back to light_default.
            if (binarySwitch.getIconId() != null && Icon.getCustomIconsEnabled(getContext())) {
                String url = Icon.getIconUrl(getContext(), binarySwitch.getIconId());
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(getContext())
                            .load(url)
                            .apply(new RequestOptions().error(R.drawable.light_default))
                            .into(mImage[switchPos.ordinal()]);
                } else {
                    mImage[switchPos.ordinal()].setImageResource(R.drawable.light_default);
                }
            } else {
                mImage[switchPos.ordinal()].setImageResource(R.drawable.light_default);
            }

            mTitle[switchPos.ordinal()].setText(binarySwitch.getName());
            mImage[switchPos.ordinal()].setVisibility(View.VISIBLE);
            mTitle[switchPos.ordinal()].setVisibility(View.VISIBLE);
            mNotAssigned[switchPos.ordinal()].setVisibility(View.INVISIBLE);


            // Colours the tile from the switch's displayed "powered" value.
            setBackGroupColor(mImage[switchPos.ordinal()], binarySwitch, mTitle[switchPos.ordinal()]);
        }
        else{
            mImage[switchPos.ordinal()].setVisibility(View.INVISIBLE);
            mTitle[switchPos.ordinal()].setVisibility(View.INVISIBLE);
            mNotAssigned[switchPos.ordinal()].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear search by id that skips null entries and entries without an id; returns the first
     * match, or null when none matches.
     */
    public final Scene getAttachedScene(String scene_id) {
        for (Scene s : mShortcuts) {
            if (s != null && s.getId() != null && s.getId().equals(scene_id)) {
                return s;
            }
        }
        return null;
    }

    // Local id "1" is the top switch, "2" the bottom one
    public final BinarySwitch getBinarySwitch(Gang.Position pos) {
        // The first entry in list order whose local id fits the position wins; entries with other
        // local ids are never returned.
        for (BinarySwitch s : mSwitches) {
            if ("2".equals(s.getLocalId()) && Gang.Position.BOTTOM.equals(pos)) {
                return s;
            }
            if ("1".equals(s.getLocalId()) && Gang.Position.TOP.equals(pos)) {
                return s;
            }
        }
        return null;
    }

    // Local id "4" is the top button, "5" the bottom one
    public final Button getButton(Gang.Position pos) {
        for (Button s : mButtons) {
            if ("5".equals(s.getLocalId()) && Gang.Position.BOTTOM.equals(pos)) {
                return s;
            }
            if ("4".equals(s.getLocalId()) && Gang.Position.TOP.equals(pos)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns the first robot of the position's list, or null when that list is null or empty.
     */
    public final Robot getRobot(Gang.Position pos) {
        if (Gang.Position.TOP.equals(pos)) {
            return  (mTopRobots != null && mTopRobots.size() > 0) ? mTopRobots.get(0) : null;
        }
        else if (Gang.Position.BOTTOM.equals(pos)) {
            return  (mBottomRobots != null && mBottomRobots.size() > 0) ? mBottomRobots.get(0) : null;
        }
        return null;
    }


    /**
     * Inflates relay_view into this layout itself, so findViewById finds the inflated children;
     * both switch containers then get the same click and long-click listeners.
     */
    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.relay_view, this, true);
        mTitle[Gang.Position.TOP.ordinal()] = (TextView) findViewById(R.id.shortcut_title_top);
        mTitle[Gang.Position.BOTTOM.ordinal()] = (TextView) findViewById(R.id.shortcut_title_bottom);
        mImage[Gang.Position.TOP.ordinal()] = (ImageView) findViewById(R.id.shortcut_top);
        mImage[Gang.Position.BOTTOM.ordinal()] = (ImageView) findViewById(R.id.shortcut_bottom);
        mNotAssigned[Gang.Position.TOP.ordinal()] = (TextView) findViewById(R.id.top_switch_empty);
        mNotAssigned[Gang.Position.BOTTOM.ordinal()] = (TextView) findViewById(R.id.bottom_switch_empty);

        RelativeLayout l = (RelativeLayout) findViewById(R.id.top_switch);
        l.setOnClickListener(mOnClickListener);
        l.setOnLongClickListener(mOnLongClickListener);

        l = (RelativeLayout) findViewById(R.id.bottom_switch);
        l.setOnClickListener(mOnClickListener);
        l.setOnLongClickListener(mOnLongClickListener);
    }

    /**
     * Yellow for powered, slate otherwise, and appends the on or off label to the title text as
     * its content description; building from getText means repeated calls don't stack labels.
     */
    public final void setBackGroupColor(ImageView imageView, TextView textView, boolean powered) {
        if (powered) {
            imageView.getBackground().setColorFilter(getResources().getColor(R.color.wink_yellow), PorterDuff.Mode.SRC_ATOP);
        } else {
            imageView.getBackground().setColorFilter(getResources().getColor(R.color.wink_light_slate), PorterDuff.Mode.SRC_ATOP);
        }

        textView.setContentDescription(textView.getText().toString() + " " + getContext().getString(powered ? R.string.on: R.string.off));

    }

    /**
     * Bulbs and switches are set yellow and then overridden with slate when not powered. A group
     * turns yellow only when it has members and its "powered" aggregation counts at least one
     * true, e.g. 3 members with 1 true gives yellow; without that aggregation the colour is left
     * unchanged. Other types and a null device change nothing, and groups get no content
     * description.
     */
    public final void setBackGroupColor(ImageView imageView, WinkDevice device, TextView textView) {
        if (device == null) {
            return;
        }
        if ((device instanceof LightBulb) || (device instanceof BinarySwitch)) {
            imageView.getBackground().setColorFilter(getResources().getColor(R.color.wink_yellow), PorterDuff.Mode.SRC_ATOP);
            boolean power = device.getDisplayBooleanValue("powered");
            if (!power) {
                imageView.getBackground().setColorFilter(getResources().getColor(R.color.wink_light_slate), PorterDuff.Mode.SRC_ATOP);
            }
            textView.setContentDescription(textView.getText().toString() + " " + getContext().getString(power ? R.string.on: R.string.off));
        }
        else if (device instanceof com.ralrevik.android.wink.api.Group) {
            Group group = (Group) device;
            if (group.getAggregation("powered") != null) {
                BooleanAggregation aggregation = (BooleanAggregation) group.getAggregation("powered");
                int members = (group.members != null) ? group.members.length : 0;
                if (members > 0 && aggregation.getTrueCount() > 0) {
                    imageView.getBackground().setColorFilter(getResources().getColor(R.color.wink_yellow), PorterDuff.Mode.SRC_ATOP);
                } else {
                    imageView.getBackground().setColorFilter(getResources().getColor(R.color.wink_light_slate), PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    /**
     * A scene found among the shortcuts shows its own name on blue; otherwise a multi-member scene
     * shows the group icon and a single-member scene is described by its first member's device.
     * Does nothing when any argument is null.
     */
    public final void setIcon(Scene scene, ImageView img, TextView title) {
        if (img != null && scene != null && title != null) {
            Scene attached = getAttachedScene(scene.getId());
            if (attached != null) {
                img.setImageResource(R.drawable.shortcut_default);
                img.getBackground().setColorFilter(getResources().getColor(R.color.wink_blue), PorterDuff.Mode.SRC_ATOP);
                title.setText(attached.getName());
                // A custom icon replaces shortcut_default only when enabled and its URL is
                // non-empty.
                if (attached.getIconId() != null && Icon.getCustomIconsEnabled(getContext())) {
                    String url = Icon.getIconUrl(getContext(), attached.getIconId());
                    if (!TextUtils.isEmpty(url)) {
                        Glide.with(getContext())
                                .load(url)
                                .into(img);
                    }
                }
            } else {
                img.getBackground().setColorFilter(getResources().getColor(R.color.wink_light_slate), PorterDuff.Mode.SRC_ATOP);
                // More than one member shows the generic multiple-lights title; otherwise the
                // first member is looked up as a device.
                if (scene.members != null && scene.members.length > 1) {
                    img.setImageResource(R.drawable.light_group);
                    title.setText(R.string.multiple_lights);
                } else {
                    WinkDevice device = WinkDevice.retrieve(scene.getFirstMember().object_type,
                            scene.getFirstMember().object_id);
                    if (device != null) {
                        title.setText(device.getDisplayName(getContext()));
                        // Icon choice order is outlink, then group type, then default; a custom
                        // icon loaded below can replace it.
                        if (device.isOutlinkDevice()) {
                            img.setImageResource(R.drawable.light_outlink);
                        } else if (device.getType().equals("group")) {
                            img.setImageResource(R.drawable.light_group);
                        } else {
                            img.setImageResource(R.drawable.light_default);
                        }

                        if (device.getIconId() != null && Icon.getCustomIconsEnabled(getContext())) {
                            String url = Icon.getIconUrl(getContext(), device.getIconId());
                            if (!TextUtils.isEmpty(url)) {
                                Glide.with(getContext())
                                        .load(url)
                                        .into(img);
                            }
                        }
                        // Colours the tile from the device's own power state or group aggregation.
                        setBackGroupColor(img, device, title);
                    } else {
                        img.setImageResource(R.drawable.light_default);
                    }
                }
            }
        }
    }

    /**
     * Builds a Relay from the hub and turns null switch and button lists into empty ones. Robots
     * are looked up by the id of each position's button: the top list is copied into a new list,
     * while the bottom takes the map's list object as it is.
     */
    public void setRelay(Hub hub, List<BinarySwitch> switches,
                         List<Button> buttons, HashMap<String, List<Robot>> switchId2Robots,
                         List<Scene> shortcuts) {
        mRelay = new Relay(hub);
        mSwitches = switches == null ? new ArrayList<BinarySwitch>() : switches;
        mButtons = buttons == null ? new ArrayList<Button>() : buttons;
        Button btn = getButton(Gang.Position.TOP);
        if (btn != null && btn.getId() != null && switchId2Robots.get(btn.getId()) != null) {
            mTopRobots = new ArrayList<>(switchId2Robots.get(btn.getId()));
        }
        else {
            mTopRobots = new ArrayList<>();
        }
        btn = getButton(Gang.Position.BOTTOM);
        if (btn != null) {
            mBottomRobots = switchId2Robots.get(btn.getId());
        }
        else {
            mBottomRobots = new ArrayList<>();
        }
        mShortcuts = shortcuts;
        // Repaints both positions only after all state is set, since updateSwitch reads the
        // buttons, robots and switches.
        updateSwitches();
    }

    public void setRelayListener(RelayDevicePagerFragment.RelaySelectionListener relayListener) {
        mRelayListener = relayListener;
    }

    /**
     * Repaints every position this device affects. A position without a robot is repainted only
     * when its binary switch has the same id; a position whose robot scene is an attached shortcut
     * is skipped.
     */
    public synchronized void updateLightState(WinkDevice device) {

        log.debug(getTag() + " updateLightState type=" + device.getType() + " id=" + device.getId() + " " + device.getName()
        );
        for (Gang.Position position : Gang.Position.values()) {
            Robot robot = getRobot(position);
            if (robot == null) {
                BinarySwitch binarySwitch = getBinarySwitch(position);
                if (binarySwitch != null && binarySwitch.getId() != null && binarySwitch.getId().equals(device.getId())) {
                    log.debug(getTag() + " found binarySwitch: " + device.getId());
                    setBackGroupColor(mImage[position.ordinal()], device, mTitle[position.ordinal()]);
                }
            }
            else if (robot != null && robot.effects != null && robot.effects.length > 0 &&
                    robot.effects[0] != null && robot.effects[0].scene != null) {
                Scene scene = robot.effects[0].scene;
                Scene attachedScene = getAttachedScene(scene.getId());
                // A side showing an attached shortcut keeps its colour; the next position is still
                // checked for this device.
                if (attachedScene != null) {
                      continue;
                }
                // If the scene holds the group itself, the group's aggregation colours the tile.
                // Otherwise the first group member that is also in the scene and has a non-null
                // "powered" desired state sets yellow or slate, and members without that state are
                // skipped.
                if (device instanceof Group) {
                    if (scene.hasMember(device.getType(), device.getId())) {
                        log.debug(getTag() + " Found Group " + device.getId());
                        setBackGroupColor(mImage[position.ordinal()], device, mTitle[position.ordinal()]);
                    }
                    else {
                        Member[] members = ((Group) device).members != null ? ((Group) device).members : new Member[0];
                        for (Member member : members) {
                            if (scene.hasMember(member.object_type, member.object_id)) {
                                if (member.desired_state == null || member.desired_state.getBooleanValueAllowNull("powered") == null) {
                                    continue;
                                }
                                boolean powered = member.desired_state.getBooleanValue("powered");
                                int color = powered ? R.color.wink_yellow : R.color.wink_light_slate;
                                log.debug(getTag() + " Found " + member.object_type + " " + member.object_id + " in group member with " + powered);
                                mImage[position.ordinal()].getBackground().setColorFilter(getResources().getColor(color), PorterDuff.Mode.SRC_ATOP);
                                break;
                            }
                        }
                    }
                }
                else if (scene.members != null && scene.members.length == 1 && scene.hasMember(device.getType(), device.getId())) {
                    log.debug(getTag() + " Found device in robot.scene " + device.getId());
                    setBackGroupColor(mImage[position.ordinal()], device, mTitle[position.ordinal()]);
                }
            }
        }
    }

    public void updateRobotActivation(Robot robot) {
        // Only robots whose automation_mode is "tapt" are handled.
        if (robot != null && "tapt".equals(robot.automation_mode)) {
            for (Gang.Position position : Gang.Position.values()) {
                Robot r = getRobot(position);
                // Matches by robot id, makes the new robot the only entry of that position's list
                // so getRobot returns it, then repaints that position.
                if (r != null && r.getId() != null && r.getId().equals(robot.getId())) {
                    log.debug(getTag() + " Robot " + robot.getId() + " belong to switch " + position);
                    if (position == Gang.Position.TOP) {
                        mTopRobots.clear();
                        mTopRobots.add(robot);
                    }
                    else {
                        mBottomRobots.clear();
                        mBottomRobots.add(robot);
                    }
                    updateSwitch(position);
                }
            }
        }
    }

    /**
     * Does nothing before setRelay. A scene is shown only when the position has a button whose
     * robot's first effect has a scene with a first member; otherwise the binary switch decides
     * the display.
     */
    public final void updateSwitch(Gang.Position pos) {
        if (mRelay == null) {
            return;
        }

        Button button = getButton(pos);
        if (button != null) {
            Robot robot = getRobot(pos);
            if (robot != null && robot.effects != null && robot.effects.length > 0 &&
                    robot.effects[0] != null && robot.effects[0].scene != null &&
                    robot.effects[0].scene.getFirstMember() != null) {

                setIcon(robot.effects[0].scene, mImage[pos.ordinal()], mTitle[pos.ordinal()]);
                mImage[pos.ordinal()].setVisibility(View.VISIBLE);
                mTitle[pos.ordinal()].setVisibility(View.VISIBLE);
                mNotAssigned[pos.ordinal()].setVisibility(View.INVISIBLE);
                return;
            }
        }
        setBinarySwitch(pos);
    }

    /**
     * Paints the top position, then the bottom one.
     */
    public final void updateSwitches() {
        updateSwitch(Gang.Position.TOP);
        updateSwitch(Gang.Position.BOTTOM);
    }
}
