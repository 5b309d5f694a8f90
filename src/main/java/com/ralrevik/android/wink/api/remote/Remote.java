/*
 * Models a remote device whose behaviour depends on its radio type and, for zigbee remotes, on the
 * assignment_mode reading. The four button fields in getButtonPressedFields fix the order for
 * button indexes 0 to 3, so the index is the shared key between trigger conditions, trigger robots
 * and observed fields. A zigbee remote in shortcut mode reports triggers: getTriggers builds one
 * boolean cause per button, createTriggerRobot builds a robot for a chosen index, and
 * filterTriggerRobots maps existing robots back onto those indexes. Other remotes defer to the
 * WinkDevice behaviour. The members array is replaced as a whole on each put or remove.
 */
package com.ralrevik.android.wink.api.remote;

import android.content.Context;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents the Api Element found under remote_id in all objects
 * from the remote endpoints
 */
public class Remote extends WinkDevice {
    public final static Logger log = LoggerFactory.getLogger(Remote.class);

    private String remote_id;
    private Member[] members;

    /**
     * Returns -1 when the field is not one of the four button fields, e.g. "button_up_pressed"
     * gives 1 and "battery" gives -1.
     */
    public static int getButtonIndex(String buttonField) {
        return getButtonPressedFields().indexOf(buttonField);
    }

    /**
     * Valid indexes are 0 to 3; any other index makes the list throw IndexOutOfBoundsException.
     */
    public static String getButtonPressedField(int index) {
        return getButtonPressedFields().get(index);
    }

    /**
     * The order of this list defines the button indexes used throughout the class; reordering it
     * would change which robot or cause each index refers to.
     */
    public static List<String> getButtonPressedFields() {
        return Arrays.asList("button_on_pressed", "button_up_pressed","button_down_pressed", "button_off_pressed");
    }

    public static List<Remote> retrieveDevices() {
        return (List) CacheableApiElement.retrieveList("remote");
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        ArrayList<String> desiredStateFields = new ArrayList<String>();
        // Only zigbee remotes add assignment_mode; every other remote gets an empty list.
        if (isLutronZigbeeRemote()) {
            desiredStateFields.add("assignment_mode");
        }
        return desiredStateFields;
    }

    @Override
    public boolean canBeShared(Context context) {
        return !isLutronZigbeeRemote();
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public Robot createTriggerRobot(int triggerIndex) {
        if (hasTriggers()) {
            return Robot.createRemoteRobot(this, triggerIndex);
        }

        return super.createTriggerRobot(triggerIndex);
    }

    @Override
    public Robot[] filterTriggerRobots(List<Robot> robotList) {
        if (hasTriggers()) {
            // The four slots line up with the button indexes, and a slot stays null when no robot
            // observes that button. If two robots watch the same button, the one later in
            // robotList takes the slot.
            Robot[] buttonRobotMap = new Robot[4];
            for (Robot r : robotList) {
                // A robot is kept only if its automation_mode is "button" and this remote is its
                // cause device. Its observed field must then match one of the button fields, or it
                // is dropped.
                if ("button".equals(r.automation_mode) && r.hasCauseDevice(this)) {
                    String observedField = r.getCauseObservedField();
                    for (int buttonIndex = 0; buttonIndex < 4; buttonIndex++) {
                        if (getButtonPressedField(buttonIndex).equals(observedField)) {
                            buttonRobotMap[buttonIndex] = r;
                            break;
                        }
                    }
                }
            }
            return buttonRobotMap;
        } else {
            return super.filterTriggerRobots(robotList);
        }
    }

    @Override
    public String getDeprecatedId() {
        return remote_id;
    }

    @Override
    public String getDeprecatedType() {
        return "remote";
    }

    @Override
    public String getPluralType() {
        return "remotes";
    }

    @Override
    public CacheableApiElement getTriggerElement(int triggerButtonIndex) {
        if (hasTriggers()) {
            return this;
        } else {
            return super.getTriggerElement(triggerButtonIndex);
        }

    }

    @Override
    public String getTriggerObservedField(int triggerButtonIndex) {
        if (hasTriggers()) {
            // The trigger index is used directly as a button index, so it must be 0 to 3 here.
            return getButtonPressedField(triggerButtonIndex);
        }
        return super.getTriggerObservedField(triggerButtonIndex);
    }

    @Override
    public List<Condition> getTriggers() {
        ArrayList<Condition> triggers = new ArrayList<>();
        // Causes are added in button order, so entry i of the result is the press of button i with
        // the value "true".
        for(int buttonIndex = 0; buttonIndex < 4; buttonIndex++) {
            triggers.add(Condition.createBooleanCause(this, getButtonPressedField(buttonIndex), true));
        }
        return triggers;
    }

    public boolean hasMember(String objectType, String objectId) {
        for(Member m : members) {
            if(m.equalsObjectTypeAndId(objectType, objectId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean hasTriggers() {
        // Both checks are required: a zigbee remote in local_group mode, or any non-zigbee remote,
        // reports no triggers.
        return isLutronZigbeeRemote() && isInShortcutMode();
    }

    public boolean isInLocalGroupMode() {
        return "local_group".equals(getDisplayStringValue("assignment_mode"));
    }

    public boolean isInShortcutMode() {
        return "shortcut".equals(getDisplayStringValue("assignment_mode"));
    }

    public boolean isLutronBinaryRemote() {
        return "lutron_pico_2button".equals(upc_code);
    }

    @Override
    public boolean isLutronPicoRemote() {
        // Pico and zigbee remotes are told apart by radio_type alone: "lutron" marks a Pico and
        // "zigbee" a zigbee remote.
        return "lutron".equals(radio_type);
    }

    public boolean isLutronZigbeeRemote() {
        return "zigbee".equals(radio_type);
    }

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    /**
     * Works on a copy of the array, then writes back a new array. With members [A, B], putting B'
     * gives [A, B']; putting C gives [A, B, C]. There is no break, so if several entries match,
     * the last one matched is the one replaced.
     */
    public void putMember(Member member) {

        List<Member> memberList = new ArrayList<>(Arrays.asList(members));

        int targetIndex = -1;
        for (Member existingMember : memberList) {
            if (member.equalsObjectTypeAndId(existingMember)) {
                targetIndex = memberList.indexOf(existingMember);
            }
        }

        if (targetIndex != -1) {
            memberList.set(targetIndex, member);
        } else {
            memberList.add(member);
        }

        members = memberList.toArray(new Member[memberList.size()]);
    }

    /**
     * Only the first entry matching the object type and id is removed. When nothing matches,
     * members is still rebuilt with the same contents.
     */
    public void removeMember(Member member) {

        List<Member> memberList = new ArrayList<>(Arrays.asList(members));

        int targetIndex = -1;
        for(Member m : memberList) {
            if (m.equalsObjectTypeAndId(member)) {
                targetIndex = memberList.indexOf(m);
                break;
            }
        }

        if (targetIndex != -1 ) {
            memberList.remove(targetIndex);
        }

        members = memberList.toArray(new Member[memberList.size()]);
    }

    /**
     * Matches on object type and id only, not on the member's other fields.
     */
    public boolean hasMember(Member member) {
        for (Member m : members) {
            if (m.equalsObjectTypeAndId(member)) {
                return true;
            }
        }
        return false;
    }
}
