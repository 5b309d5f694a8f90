package com.ralrevik.android.wink.core.engine.robot;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.engine.EffectDeviceSelectionFragment;
import com.ralrevik.android.wink.core.engine.EffectSettingFragment;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.ObjectUtil;

import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base fragment for editing the effects of a robot.
 */
public abstract class BaseRobotFragment extends SectionalListFragment {

    public static final Logger log = LoggerFactory.getLogger(BaseRobotFragment.class);

    /**
     * @return the robot whose effects are edited
     */
    public abstract Robot getRobot();

    /**
     * Executed when user adds a new device or an alert via the add button
     *
     * @param object the object
     */
    public final void onEffectAdded(Member object) {
        // A null member is ignored, so callers may pass the result of a cancelled pick.
        if (object != null) {
            getRobot().putMember(object);
        }
    }

    /**
     * Executed when user adds a new device or an alert via the add button
     *
     * @param notificationType the notification type
     */
    public final void onEffectAdded(String notificationType) {
        if (notificationType != null) {
            getRobot().putNotificationType(getActivity(), notificationType);
        }
    }

    /**
     * Executed when user deletes a device or an alert
     *
     * @param object the object
     */
    public final void onEffectRemoved(Member object) {
        if (object != null) {
            getRobot().removeMember(object.object_type, object.object_id);
        }
    }

    /**
     * Executed when user deletes an alert
     *
     * @param notificationType the notification type
     */
    public void onEffectRemoved(String notificationType) {
        if (notificationType != null) {
            getRobot().removeNotificationType(getActivity(), notificationType);
        }
    }

    /**
     * Opens device selection. Choosing an object continues to its settings with a new member,
     * while choosing a notification type adds it directly and closes the picker. The remaining
     * arguments are forwarded unchanged to the selection fragment.
     */
    public void onNewEffectSelected(boolean animated, boolean isRobot, String objectType, String navigationType) {

        EffectDeviceSelectionFragment f = new EffectDeviceSelectionFragment();
        f.setSelectionListener(new EffectDeviceSelectionFragment.EffectDeviceSelectionListener() {
            @Override
            public void onObjectSelected(ObjectWithState object) {
                // A null member makes onEffectDeviceSelected build a new one from the object's
                // defaults.
                onEffectDeviceSelected(object, null, true);
            }

            @Override
            public void onCancel() {
                hideFragment();
            }

            @Override
            public void onNotificationSelected(String notificationType) {
                onEffectAdded(notificationType);
                notifyDataSetChanged();
                hideFragment();
            }

        });
        List<ObjectUtil> list = ObjectUtil.getRobotEffectList(getActivity(), getRobot());
        f.setObjectUtilList(list);
        f.setIsRobot(isRobot);
        f.setObjectType(objectType);
        f.setNavigationType(navigationType);
        displayFragment(f, animated, animated, true);
    }

    /**
     * Called when an effect is selected from the list of devices/states.
     *
     * @param object  the effect
     * @param member  the existing member, or null to create a new one
     * @param fromDeviceType whether the selection came from the device type list
     */
    public void onEffectDeviceSelected(ObjectWithState object, Member member, boolean fromDeviceType) {

        if(object == null) {
            return;
        }
        EffectSettingFragment f = new EffectSettingFragment();
        f.setObject(object);
        // Only the first cause is passed to the settings screen, and none is passed when there are
        // no causes.
        if (getRobot().causes != null && getRobot().causes.length > 0) {
            f.setCause(getRobot().causes[0]);
        }
        if (member == null) {
            // A new member starts from the object's default automated desired state.
            member = new Member(object, object.defaultAutomatedDesiredState(getActivity()));
        }
        f.setMember(member);
        // Only the robot's speaker members are passed as the current group.
        f.setMembers(getRobot().getMembersOfTypes(Collections.singletonList("speaker")));
        f.setFromDeviceType(fromDeviceType);

        f.setSelectionListener(new EffectSettingFragment.EffectSettingsListener() {
            @Override
            public void onDone(Member createdMember) {
                log.debug("onDone: " + createdMember.getKey());
                onEffectAdded(createdMember);
                hideChildFragments();
                notifyDataSetChanged();
            }

            @Override
            public void onDone(List<Member> members) {
                // Saving a group replaces all existing speaker members with the given list: the
                // old ones are removed first, then the new ones are added.
                for (Member member : getRobot().getAllMembers()) {
                    if ("speaker".equals(member.getType())) {
                        getRobot().removeMember(member.object_type, member.object_id);
                    }
                }
                for (Member member : members) {
                    onEffectAdded(member);
                }
                hideChildFragments();
                notifyDataSetChanged();
            }

            @Override
            public void onRemove(Member member) {
                onEffectRemoved(member);
                hideFragment();
                notifyDataSetChanged();
            }

            @Override
            public void onCancel(boolean fromDeviceType) {
                hideFragment();
                notifyDataSetChanged();
            }
        });
        f.setIsRobot(true);

        // The same flag controls both animation arguments.
        displayFragment(f, fromDeviceType, fromDeviceType);
    }
}
