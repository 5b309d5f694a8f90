/*
 * Edits a single robot: a trigger (cause), optional time restriction and delay, effects, a name
 * and an enabled flag, shown as a list of sections over a layout with an action bar. onCreate
 * picks the robot to edit. It may take it from the cache by key, fetch it when the cache misses,
 * or build a new one from the fragment arguments. Picker screens are opened as child fragments.
 * Their listener callbacks write into the shared mRobot, usually by replacing causes with a
 * one-element array, then call notifyDataSetChanged so the rows and the Done button are refreshed.
 * Done checks that a cause device will not trigger itself without a delay, then upserts the robot
 * and finishes the activity.
 */
package com.ralrevik.android.wink.core.engine.robot;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.Group;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.calendar.CalendarEvent;
import com.ralrevik.android.wink.api.lock.UserCode;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.EditNameSection;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.util.CauseUtil;
import com.ralrevik.android.wink.core.listviewitem.HeaderListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.sectionallist.DeleteElementSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.DrawableFactory;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.location.EditLocationFragment;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every section and child picker reads and writes mRobot directly, so there is one edited object
 * and no separate model to sync. Each cause edit made in this class stores a single-element causes
 * array, and the rows read causes[0].
 */
public class RobotFragment extends BaseRobotFragment {

    public static final Logger log = LoggerFactory.getLogger(RobotFragment.class);


    /**
     * The device whose condition is the trigger, or null when there is none or the trigger is a
     * geofence. RobotCauseSection.getRowCount reads it: null gives three rows, and a device
     * without delay support for the current cause gives two.
     */
    public WinkDevice mDevice;

    /**
     * Kept in a field so onResume and the fetch callback in onCreate can bind the name row again
     * when mRobot is replaced.
     */
    public RobotEditNameSection mEditNameSection;

    /**
     * Set just before the upsert and cleared only in onFailure, so repeated Done taps cannot start
     * a second save. After a successful save it stays true while the activity finishes.
     */
    public boolean mIsSaving = false;

    /**
     * Chooses between the geofence flow and the device or sensor flow when the trigger row is
     * tapped with no full cause. It also picks the placeholder text for that row.
     */
    public boolean mIsLocationRobot;

    public Robot mRobot;

    /**
     * Kept so that openNewLocationFragment can push a newly created geofence id into the geofence
     * screen that opened it.
     */
    public GeofenceSettingFragment mGeofenceSettingFragment;

    @Override
    public void createSections() {

        addSection(new EditIconSection(getActivity()));
        addSection(new RobotCauseSection(getActivity()));
        addSection(new RobotEffectSection(getActivity()));
        // The name section is also kept in mEditNameSection so it can be rebound after mRobot
        // changes.
        mEditNameSection = new RobotEditNameSection(getActivity());
        addSection(mEditNameSection);
        addSection(new ActivateSection(getActivity()));
        addSection(new DeleteRobotSection(getActivity()));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.base_icon_settings;
    }

    @Override
    public Robot getRobot() {
        return mRobot;
    }

    /**
     * Returns true only when every check passes: the robot is enabled, its cause type is
     * "sensor_pod", a SensorPod is found for mRobot's cause id, that pod reports isSpotterV1, and
     * it reports no external power. Any failed check returns false. The Done success handler uses
     * this to decide whether a battery warning dialog comes before the activity finishes.
     */
    public final boolean isSpotterBatteryRobot(Robot robot) {
        boolean hasSpotterBatteryWarning = false;
        boolean isEnabled = robot.getDisplayBooleanValue("enabled");
        if (isEnabled) {
            String causeType = robot.getCauseType();
            if ("sensor_pod".equals(causeType)) {
                SensorPod sp  = SensorPod.retrieve(mRobot.getCauseId());
                if (sp != null) {
                    boolean isV1 = sp.isSpotterV1();
                    if (isV1) {
                        // A missing external_power value falls back to false, so a pod with
                        // unknown power state counts as battery-powered and gets the warning.
                        boolean externalPower = sp.getDisplayBooleanValue("external_power", false);
                        if (!externalPower) {
                            hasSpotterBatteryWarning = true;
                        }
                    }
                }
            }
        }
        return hasSpotterBatteryWarning;
    }

    @Override
    public void notifyDataSetChanged() {
        // Done is enabled only while the robot is complete, and this check runs again on every
        // refresh. Each picker callback that changes mRobot passes through here.
        mActionBar.setDoneEnabled(mRobot.isFullRobot());
        super.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pickers run as child fragments, so results delivered to this fragment are passed on to
        // each non-null child. A null list just ends the method.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Has two stages. With a cause it opens CausePickerFragment to edit that condition. Without
     * one it computes the device's default causes and either shows CauseSettingFragment to choose
     * one or calls itself again with the single default. For example, a device with exactly one
     * default cause and no key codes skips the settings screen and goes straight to the picker
     * with causes.get(0). A null device returns at once.
     */
    public final void onCauseDeviceSelected(final WinkDevice device, Condition cause, final boolean addToStack, boolean animate, boolean replaceFragment) {
        if (device == null) {
            return;
        }
        if (cause != null) {
            CausePickerFragment fragment = new CausePickerFragment();
            fragment.setDevice(device);
            fragment.setFromDeviceType(addToStack);
            fragment.setRobot(mRobot);
            fragment.setCause(cause);
            fragment.setSelectionListener(
                    new CausePickerFragment.CausePickerListener() {
                        @Override
                        public void onDone(Condition cause) {

                            // The confirmed condition replaces the whole causes array, dropping
                            // any earlier trigger.
                            mRobot.causes = new Condition[]{cause};
                            // The time restriction flag is set unless the robot already reports a
                            // full time restriction.
                            if (!mRobot.isFullTimeRestriction()) {
                                mRobot.setTimeRestrictionSelected(true);
                            }
                            // If the newly chosen device cannot delay this cause, any old delay is
                            // cleared. Otherwise the timer row would disappear, since getRowCount
                            // would return 2, while the delay stayed on the saved robot.
                            if (!device.hasDelay(mRobot.getCause()) && mRobot.hasDelay()) {
                                mRobot.clearDelay();
                            }
                            // mDevice changes only on confirmation, so cancelling the picker
                            // leaves the row count tied to the earlier device.
                            mDevice = device;
                            notifyDataSetChanged();
                            hideChildFragments();
                        }

                        @Override
                        public void onRemove(Condition cause) {
                            // With mDevice null the cause section goes back to showing all three
                            // rows.
                            mDevice = null;
                            removeCondition(cause);
                        }

                        @Override
                        public void onCancel(boolean addToStack) {
                            hideFragment();
                        }
                    });
            displayFragment(fragment, animate, addToStack);
        } else {
            List<CauseUtil> causes = CauseUtil.getDefaultCausesForDevice(getActivity(), device, mRobot);
            // The settings screen appears when there is more than one default cause. It also
            // appears with a single cause when the device has key codes and the user owns its hub.
            // The capabilities null check keeps devices without capabilities on the direct path.
            if (causes.size() > 1 || (device.getCapabilities() != null && device.getCapabilities().key_codes && device.userIsHubOwner(device.hub_id))) {
                CauseSettingFragment fragment = new CauseSettingFragment();
                fragment.setDevice(device);
                fragment.setRobot(mRobot);
                fragment.setSelectionListener(
                        new CauseSettingFragment.CauseSettingsListener() {
                            @Override
                            public void onDone(Condition cause) {
                                // The chosen cause takes the recurrence (time restriction) already
                                // on the first cause, so picking a new trigger does not lose the
                                // schedule.
                                if (mRobot != null && mRobot.causes != null && mRobot.causes.length > 0 && mRobot.causes[0] != null) {
                                    cause.recurrence = mRobot.causes[0].recurrence;
                                }
                                onCauseDeviceSelected(device, cause, true, true, false);
                            }

                            @Override
                            public void onCancel(boolean addToStack) {
                                hideFragment();
                            }
                        });
                displayFragment(fragment, addToStack, replaceFragment, addToStack);
            } else {
                // With zero default causes nothing opens and the robot is left unchanged.
                if (causes.size() > 0) {
                    onCauseDeviceSelected(device, causes.get(0).getCondition(), true, true, false);
                }
            }
        }
    }

    /**
     * Opens the device and sensor chooser. Its callbacks resolve a concrete cause where they can
     * and hand it to onCauseDeviceSelected.
     */
    public final void onCauseSelected(boolean addToStack) {
        CauseDeviceSelectionFragment fragment = new CauseDeviceSelectionFragment();
        fragment.setSelectionListener(new CauseDeviceSelectionFragment.CauseDeviceSelectionListener() {
            @Override
            public void onDeviceSelected(WinkDevice device) {
                List<CauseUtil> causes = CauseUtil.getDefaultCausesForDevice(getActivity(), device, mRobot);
                Condition cause = null;
                // A cause is preselected only when there is exactly one default and the device has
                // capabilities without key codes. In every other case cause stays null, and
                // onCauseDeviceSelected decides whether to show the settings screen.
                if (causes.size() == 1 && device.getCapabilities() != null && !device.getCapabilities().key_codes) {
                    cause = causes.get(0).getCondition();
                }
                // The existing recurrence is copied onto the preselected cause so the time
                // restriction survives the device change.
                if (cause != null && mRobot.causes != null && mRobot.causes.length > 0) {
                    cause.recurrence = mRobot.causes[0].recurrence;
                }
                onCauseDeviceSelected(device, cause, true, true, false);
            }

            @Override
            public void onSensorSelected(Group device, String sensor) {
                log.debug("onSensorSelected: " + device.getKey() + " " + device.getName() + " " + sensor);
                // A group sensor uses the first default cause whose observed property equals the
                // sensor name. If none matches, the loop ends and no screen opens.
                List<CauseUtil> causes = CauseUtil.getDefaultCausesForDevice(getActivity(), device, mRobot);
                for (CauseUtil cause : causes) {
                    Condition condition = cause.getCondition();
                    if (sensor.equals(condition.getObservedProperty())) {
                        log.debug("condition: " + GsonSingle.getInstance().toJson(condition));
                        onCauseDeviceSelected(device, condition, true, true, false);
                        break;
                    }
                }
            }

            @Override
            public void onCancel() {
                hideFragment();
            }
        });
        displayFragment(fragment, addToStack, addToStack, addToStack);
    }

    /**
     * Opens the geofence trigger screen. It is given the current first cause, or a blank Condition
     * when there is none, and geofenceId is preselected when not null. The fragment is stored in
     * mGeofenceSettingFragment so a location created from it can be passed back.
     */
    public final void onGeofenceCauseSelected(String geofenceId, boolean addToStack, boolean replaceFragment) {
        mGeofenceSettingFragment = new GeofenceSettingFragment();
        Condition[] conditions = mRobot.causes;
        if (conditions != null && conditions.length > 0) {
            mGeofenceSettingFragment.setCause(conditions[0]);
        } else {
            mGeofenceSettingFragment.setCause(new Condition());
        }
        mGeofenceSettingFragment.setGeofenceSelectionListener(new GeofenceSettingFragment.GeofenceSelectionListener() {
            @Override
            public void onGeofenceSelected(Condition cause) {
                // As with device causes, the confirmed geofence condition becomes the only cause,
                // and the time restriction flag is set unless a full one already exists.
                mRobot.causes = new Condition[]{cause};
                if (!mRobot.isFullTimeRestriction()) {
                    mRobot.setTimeRestrictionSelected(true);
                }
                notifyDataSetChanged();
                hideChildFragments();
            }

            @Override
            public void onNewLocationSelected() {
                openNewLocationFragment();
            }

            @Override
            public void onRemove(Condition cause) {
                removeCondition(cause);
            }

            @Override
            public void onCancel(boolean addToStack) {
                hideFragment();
            }
        });
        mGeofenceSettingFragment.setFromDeviceType(true);
        mGeofenceSettingFragment.setSelectedGeofenceId(geofenceId);
        displayFragment(mGeofenceSettingFragment, replaceFragment, addToStack, true);
    }

    /**
     * Sets mRobot in one of three ways. A key found in the cache gives the result of copy() on the
     * cached robot, along with its cause device and location flag. A key not in the cache gives a
     * blank placeholder and starts a fetch. No key gives a new enabled robot, optionally preloaded
     * with a cause from the arguments.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        String robotKey = null;
        if (args != null) {
            robotKey = args.getString("object_key");
            if (robotKey != null) {
                Robot robot = (Robot) CacheableApiElement.retrieve(robotKey);
                // Edits go to the object returned by copy(), not to the one held in the cache.
                robot = robot != null ? (Robot) robot.copy() : null;
                mRobot = robot;
                if (mRobot != null) {
                    mDevice = mRobot.retrieveCauseDevice(getContext());
                    mIsLocationRobot = mRobot.isLocationRobot();
                }
            }
        }
        // mRobot is still null here when there were no arguments, no "object_key", or no cached
        // robot for the key.
        if (mRobot == null) {
            // This placeholder lets sections and the action bar read a non-null robot before the
            // fetch returns.
            mRobot = new Robot();
            if (robotKey != null) {
                Robot.fetch(getActivity(), robotKey, new Robot.ResponseHandler() {
                    @Override
                    public void onSuccess(Robot robot) {
                        mRobot = robot;
                        mIsLocationRobot = mRobot.isLocationRobot();
                        // The fetched robot and location flag are stored in any case. The view
                        // work runs only when isPresent() reports true, and the name section is
                        // rebound only if it has been created.
                        if (isPresent()) {
                            mDevice = mRobot.retrieveCauseDevice(getContext());
                            mActionBar.setTitle(mRobot.name);
                            if (mEditNameSection != null) {
                                mEditNameSection.setElement(mRobot, null);
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
            } else {
                mRobot.name = getString(R.string.new_robot);
                // Without arguments the location flag is false. Otherwise it is true only when
                // "robot_type" equals "location".
                mIsLocationRobot = args != null && "location".equals(args.getString("robot_type"));
                mRobot.setState("enabled", true);
                if (args != null) {
                    String key = args.getString("cause_device_key");
                    if (key != null) {
                        WinkDevice device = WinkDevice.retrieve(key);
                        String observed = args.getString("observed_field");
                        // The default condition comes from the device key and "observed_field".
                        // When "observed_value" is present it overrides that condition's value.
                        Condition cause = CauseUtil.getDefaultCondition(getActivity(), device, observed);
                        if (args.containsKey("observed_value")) {
                            cause.value = args.getString("observed_value");
                        }
                        mRobot.causes = new Condition[] {cause};
                    }
                }
            }
        }
    }

    /**
     * Rebinds the name row to the current mRobot, which the fetch callback may have replaced since
     * the section was built.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mEditNameSection != null) {
            mEditNameSection.setElement(mRobot, null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar.setBackgroundColor(getResources().getColor(R.color.wink_robot_green));
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.requestFocus();
        // At first Done is enabled only for a robot that already has an id. Later refreshes switch
        // it to the isFullRobot check.
        mActionBar.setDoneEnabled(mRobot.getId() != null);
        mActionBar.setTitle(mRobot.name);
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onDone() {

                // Taps are ignored while a save is running.
                if (mIsSaving) {
                    return;
                }

                // Without a delay, a cause device that is also a member must be able to cause itself
                Condition[] causes = mRobot.causes;
                // Only the first cause is checked, and only when it has no delay. The loop looks
                // for a member with the same object type and id as the cause's observed object. If
                // that device reports canCauseSelf false, the save is blocked. For example, a
                // device that triggers on its own state and is also an effect member, with no
                // delay, stops the save and its name appears in the dialog.
                WinkDevice selfCausingDevice = null;
                if (causes != null && causes.length > 0) {
                    if (causes[0].delay == null) {
                        Condition cause = causes[0];
                        List<Member> members = mRobot.getAllMembers();
                        for (Member member : members) {
                            if (member.equalsObjectTypeAndId(cause.observed_object_type, cause.observed_object_id)) {
                                WinkDevice d = WinkDevice.retrieve(cause.observed_object_type, cause.observed_object_id);
                                if (d != null && !d.canCauseSelf()) {
                                    selfCausingDevice = d;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Saves only with no self-cause conflict and a full robot. An incomplete robot
                // with no conflict makes Done do nothing.
                if (selfCausingDevice == null && mRobot.isFullRobot()) {
                    mActionBar.setDoneEnabled(false);
                    mActionBar.showProgress(true);
                    mIsSaving = true;
                    mRobot.upsert(getActivity(), new Robot.ResponseHandler() {
                        @Override
                        public void onSuccess(Robot element) {
                            if (isPresent()) {
                                // The element returned by the server is persisted. The battery
                                // check below still reads the edited mRobot.
                                element.persist(getActivity());
                                if (isSpotterBatteryRobot(mRobot)) {
                                    showSpotterTapDialog(
                                            new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                                    // isPresent() is checked again because the dialog
                                                    // button may be tapped after the fragment state has
                                                    // changed.
                                                    if (isPresent()) {
                                                        mActionBar.showProgress(false);
                                                        getActivity().finish();
                                                    }
                                                }
                                            });
                                } else {
                                    mActionBar.showProgress(false);
                                    getActivity().finish();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String response) {
                            // The flag is reset whether or not the fragment is present, so a later
                            // retry is not blocked.
                            mIsSaving = false;
                            if (isPresent()) {
                                mActionBar.showProgress(false);
                                mActionBar.setDoneEnabled(true);
                                Utils.showToast(getContext(), R.string.failure_general);
                            }
                        }
                    });
                } else if (selfCausingDevice != null) {
                    // This shows the conflict found above. The message names the device, and the
                    // OK button has no callback.
                    WinkDialogBuilder winkDialogBuilder = new WinkDialogBuilder(getActivity());
                    winkDialogBuilder.setTitle(R.string.invalid_robot);
                    winkDialogBuilder.setMessage(String.format(getString(R.string.invalid_delay_copy),
                            selfCausingDevice.getDisplayName(getActivity())));
                    winkDialogBuilder.setNeutralButton(R.string.ok, null);
                    winkDialogBuilder.show();
                }
            }

            @Override
            public void onCancel() {
                mActionBar.showProgress(true);
                popFragmentorFinish();
            }
        });
        // The window pans rather than resizes when the keyboard opens for the name field.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Opens the location editor with a null geofence and the robot flag set. A created geofence's
     * id is passed into the open geofence settings screen, if any, before hideFragment runs. The
     * geofence choice is confirmed there.
     */
    public final void openNewLocationFragment() {
        EditLocationFragment fragment = new EditLocationFragment();
        fragment.setGeofence(null);
        fragment.setIsRobot(true);
        fragment.setSelectionListener(new EditLocationFragment.WinkGeofenceListener() {
            @Override
            public void onGeofenceSelected(WinkGeofence geofence) {
                if (mGeofenceSettingFragment != null) {
                    mGeofenceSettingFragment.setSelectedGeofenceId(geofence.getId());
                }
                hideFragment();
            }

            @Override
            public void onCancel() {
                hideFragment();
            }
        });
        displayFragment(fragment, true, true);
    }

    /**
     * Clears the trigger but keeps the schedule and timer. A blank Condition takes over the old
     * cause's recurrence and delay, so a cause with a delay and a recurrence becomes a condition
     * with no observed object but the same delay and recurrence.
     */
    public final void removeCondition(Condition cause) {
        Condition newCause = new Condition();
        if (cause.recurrence != null) {
            newCause.recurrence = cause.recurrence;
        }
        if (cause.delay != null) {
            newCause.delay = cause.delay;
        }
        mRobot.causes = new Condition[]{
                newCause
        };
        notifyDataSetChanged();
        hideChildFragments();
    }

    /**
     * Passes the current first cause, or a blank one, to the time restriction screen. The
     * "time_selector" tag lets onStartEndTimeSelected find that screen later. Confirming marks the
     * restriction selected and makes the returned condition the only cause.
     */
    public final void onTimeRestrictionSelected(boolean addToStack, boolean animate, boolean replaceFragment) {
        TimeRestrictionSettingFragment fragment = new TimeRestrictionSettingFragment();
        Condition[] conditions = mRobot.causes;
        Condition cause = (conditions != null && conditions.length > 0) ? conditions[0] : new Condition();
        fragment.setCondition(cause);
        fragment.setTimeRestrictionSelectionListener(new TimeRestrictionSettingFragment.TimeRestrictionSelectionListener() {
            @Override
            public void onTimeRestrictionSelected(Condition cause) {
                mRobot.setTimeRestrictionSelected(true);
                mRobot.causes = new Condition[]{cause};
                notifyDataSetChanged();
                hideFragment();
            }

            @Override
            public void onRestrictionStartEndSelected(Robot.TimeType type, CalendarEvent event, Condition cause) {
                onStartEndTimeSelected(type, event, cause, true);
            }

            @Override
            public void onCancel() {
                hideFragment();
            }
        });
        displayFragment(fragment, addToStack, animate, replaceFragment, "time_selector");
    }

    /**
     * Opens the start or end time selector over the restriction screen. The chosen condition is
     * written back into the fragment tagged "time_selector", not into mRobot. mRobot changes only
     * when that restriction screen is confirmed.
     */
    public final void onStartEndTimeSelected(Robot.TimeType type, CalendarEvent event, Condition condition, boolean addToStack) {
        TimeRestrictionSelectorSettingFragment fragment = new TimeRestrictionSelectorSettingFragment();
        fragment.setCondition(condition);
        fragment.setType(type);
        fragment.setIsRobot(true);
        fragment.setListener(new TimeRestrictionSelectorSettingFragment.TimeSelectorSettingSelectedListener() {
            @Override
            public void onTimeSelected(Condition condition) {
                TimeRestrictionSettingFragment frag = (TimeRestrictionSettingFragment) getChildFragmentManager().findFragmentByTag("time_selector");
                if (frag != null) {
                    frag.setCondition(condition);
                }
                hideFragment();
            }

            @Override
            public void onCancel(Condition condition) {
                hideFragment();
            }
        });
        displayFragment(fragment, true, false, true);
    }

    /**
     * Edits the delay on the first cause, or on a blank one, through TimerSettingFragment.
     * Confirming replaces causes with the returned condition.
     */
    public final void onTimerSelected() {
        TimerSettingFragment fragment = new TimerSettingFragment();
        Condition[] conditions = mRobot.causes;
        Condition cause = (conditions != null && conditions.length > 0) ? conditions[0] : new Condition();
        fragment.setCondition(cause);
        fragment.setTimerSelectionListener(new TimerSettingFragment.TimerSelectionListener() {
            @Override
            public void onTimerSelected(Condition cause) {
                mRobot.causes = new Condition[]{cause};
                notifyDataSetChanged();
                hideFragment();
            }

            @Override
            public void onCancel() {
                hideFragment();
            }
        });
        displayFragment(fragment, false, false, true);
    }

    /**
     * Shows the trigger as row 0, the time restriction as row 1 and the delay timer as row 2. Taps
     * on each row route to the matching picker method of the fragment.
     */
    public class RobotCauseSection extends Section {

        public RobotCauseSection(Context c) {
            super(c);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            HeaderListViewItem item = mFactory.getHeaderListViewItem(convertView, R.string.if_robot_detects);
            item.setTextColorRes(R.color.wink_dark_slate);
            item.setTextSize(R.dimen.large_text_size);
            item.setTypeface(R.font.brandon_medium);
            item.setTitle(getString(R.string.trigger));
            return item;
        }

        @Override
        public void onItemClick(boolean isHeader, int row) {
            switch (row) {
                case 0:
                    // A full cause is opened for editing. A "geofence" cause reopens the geofence
                    // screen with its id. A device of type "key" is swapped for the result of
                    // retrieveParent(), so the picker works on that parent. A null device makes
                    // onCauseDeviceSelected return without opening anything.
                    if (mRobot.hasFullCause()) {
                        Condition cause = mRobot.causes[0];
                        if ("geofence".equals(cause.observed_object_type)) {
                            onGeofenceCauseSelected(cause.observed_object_id, true, false);
                        } else {
                            WinkDevice device = WinkDevice.retrieve(cause.observed_object_type, cause.observed_object_id);
                            if (device != null) {
                                if ("key".equals(device.getType())) {
                                    device = ((UserCode) device).retrieveParent();
                                }
                            }
                            onCauseDeviceSelected(device, cause, true, false, false);
                        }
                    } else if (mIsLocationRobot) {
                        onGeofenceCauseSelected(null, false, true);
                    } else {
                        onCauseSelected(false);
                    }
                    break;
                case 1:
                    onTimeRestrictionSelected(false, false, true);
                    break;
                case 2:
                    onTimerSelected();
                    break;
            }
        }

        @Override
        public int getRowCount() {
            // For example, with mDevice null there are 3 rows. With a device whose hasDelay
            // returns false for the current cause there are 2, which hides the timer row.
            return (mDevice == null || mDevice.hasDelay(mRobot.getCause())) ? 3 : 2;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            IconTextIconListViewItem item;
            switch (row) {
                case 0:
                    if (mRobot.hasFullCause()) {
                        CauseUtil cu = new CauseUtil(RobotFragment.this.getActivity(), mRobot.causes[0], mRobot);
                        String title = null;
                        // A group sensor with its own cause title shows that title. Otherwise the
                        // generic title is used, and for "activity_detected" it is wrapped in the
                        // key_activity_detected format.
                        if (cu.getCauseTitle() != null && cu.isGroupSensor()) {
                            title = cu.getCauseTitle();
                        } else {
                            title = cu.getTitle();
                        }
                        if (mRobot.causes[0].getObservedProperty().equals("activity_detected")) {
                            title = String.format(getString(R.string.key_activity_detected), title);
                        }
                        item = mFactory.getIconTextIconListViewItem(convertView, cu.getIconRes(), cu.getIconColorRes(), title, cu.getSubtitle(), R.drawable.ic_check_mark, R.color.wink_green, null);
                        item.setTitleColorRes(R.color.wink_dark_slate);
                    } else {
                        item = mFactory.getIconTextIconListViewItem(convertView, 0, 0,
                                getString((mIsLocationRobot ? R.string.select_location : R.string.product_or_sensor)), R.drawable.ic_chevron_right, R.color.wink_light_slate);
                        item.setTitleColorRes(R.color.wink_light_slate);
                    }
                    break;
                case 1:
                    if (mRobot.isFullTimeRestriction()) {
                        String title = null;
                        String subtitle = null;
                        // The start and end are each shown as sunrise, sunset or the event's clock
                        // time, then joined by the time_restriction format. The recurrence
                        // description becomes the subtitle. With no recurrence the title stays
                        // null and the placeholder row is shown.
                        if (mRobot.causes != null && mRobot.causes.length > 0 && mRobot.causes[0].recurrence != null) {
                            CalendarEvent event = new CalendarEvent(mRobot.causes[0].recurrence);
                            String start = null;
                            String end = null;
                            if (CalendarEvent.TimeType.Sunrise.equals(event.getTimeType())) {
                                start = getString(R.string.sunrise);
                            } else if (CalendarEvent.TimeType.Sunset.equals(event.getTimeType())) {
                                start = getString(R.string.sunset);
                            } else {
                                start = event.getTimeString();
                            }
                            if (CalendarEvent.TimeType.Sunrise.equals(event.getEndTimeType())) {
                                end = getString(R.string.sunrise);
                            } else if (CalendarEvent.TimeType.Sunset.equals(event.getEndTimeType())) {
                                end = getString(R.string.sunset);
                            } else {
                                end = event.getEndTimeString();
                            }
                            title = String.format(getString(R.string.time_restriction), start, end);
                            subtitle = event.getRecurrenceDescription(mContext);
                        }
                        if (title != null) {
                            item = mFactory.getIconTextIconListViewItem(convertView, R.drawable.ic_time_duration, R.color.wink_blue, title, subtitle, R.drawable.ic_check_mark, R.color.wink_green, null);
                            item.setTitleColorRes(R.color.wink_dark_slate);
                        } else {
                            item = mFactory.getIconTextIconListViewItem(convertView, 0, 0,
                                    getString(R.string.only_between), R.drawable.ic_chevron_right, R.color.wink_light_slate);
                            item.setTitleColorRes(R.color.wink_light_slate);
                        }
                    } else {
                        item = mFactory.getIconTextIconListViewItem(convertView, 0, 0,
                                getString(R.string.only_between), R.drawable.ic_chevron_right, R.color.wink_light_slate);
                        item.setTitleColorRes(R.color.wink_light_slate);
                    }
                    break;
                case 2:
                    String subtitle = getString(R.string.for_longer_than_optional);
                    // Only a delay above zero is shown, as a compound interval string. A null or
                    // zero delay shows the optional placeholder.
                    if (mRobot.causes != null && mRobot.causes.length > 0 && mRobot.causes[0].delay != null && mRobot.causes[0].delay > 0) {
                        subtitle = String.format(getString(R.string.for_longer_than_time), BaseUtils.getCompoundIntervalString(RobotFragment.this.getActivity(), mRobot.causes[0].delay, true));
                        item = mFactory.getIconTextIconListViewItem(convertView, R.drawable.ic_timer, R.color.wink_blue, subtitle, R.drawable.ic_check_mark, R.color.wink_green, null);
                        item.setTitleColorRes(R.color.wink_blue);
                    } else {
                        item = mFactory.getIconTextIconListViewItem(convertView, 0, 0,
                                subtitle, R.drawable.ic_chevron_right, R.color.wink_light_slate);
                        item.setTitleColorRes(R.color.wink_light_slate);
                    }
                    break;
                default:
                    return null;
            }
            return item;
        }

        @Override
        public boolean isRowEnabled(int row) {
            return true;
        }

        @Override
        public String getRowViewType(int i) {
            return "ICON_ICON";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "ICON_ICON"
            };
        }
    }

    /**
     * Passes effect selection, removal and creation through to the fragment's own handlers, so
     * this section holds no effect state of its own.
     */
    public class RobotEffectSection extends EffectSection {
        public RobotEffectSection(Context c) {
            super(c);
        }

        @Override
        public Robot getRobot() {
            return mRobot;
        }

        /**
         * Effect changes can make the robot complete or incomplete, so Done is updated here too.
         */
        @Override
        public void notifyDataSetChanged() {
            mActionBar.setDoneEnabled(mRobot.isFullRobot());
            super.notifyDataSetChanged();
        }

        @Override
        public View getHeaderView(View v, ViewGroup parent) {
            HeaderListViewItem item = mFactory.getHeaderListViewItem(v, R.string.then);
            item.setTextColorRes(R.color.wink_dark_slate);
            item.setTextSize(R.dimen.large_text_size);
            item.setTypeface(R.font.brandon_medium);
            item.setTitle(getString(R.string.then));
            return item;
        }

        @Override
        public void onEffectDeviceSelected(ObjectWithState value, Member member, boolean animate) {
            RobotFragment.this.onEffectDeviceSelected(value, member, animate);
        }

        @Override
        public void onEffectRemoved(String effectType) {
            RobotFragment.this.onEffectRemoved(effectType);
        }

        @Override
        public void onNewEffectSelected(boolean animate) {
            RobotFragment.this.onNewEffectSelected(animate, true, null, null);
        }
    }

    /**
     * Shows one row with the robot drawable from DrawableFactory. Its click listener does nothing.
     */
    public class EditIconSection extends Section {

        public EditIconSection(Context c) {
            super(c);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            Drawable drawable = DrawableFactory.getRobotDrawable(RobotFragment.this.getActivity());
            View item = mFactory.getIconSelectableListViewItem(convertView, R.drawable.robot, drawable, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            return item;
        }

        @Override
        public String getRowViewType(int i) {
            return "IconSelectableListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "IconSelectableListViewItem"
            };
        }
    }

    public class RobotEditNameSection extends EditNameSection {
        public RobotEditNameSection(Context c) {
            super(c);
        }

        /**
         * The new name is written straight into mRobot and the row is rebound. It is saved with
         * the rest of the robot on Done.
         */
        @Override
        public void completeNameChange(String newName) {
            mRobot.name = newName;
            mEditNameSection.setElement(mRobot, null);
            notifyDataSetChanged();
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            HeaderListViewItem item = mFactory.getHeaderListViewItem(convertView, R.string.name);
            item.setTextColorRes(R.color.wink_dark_slate);
            item.setTextSize(R.dimen.large_text_size);
            item.setTypeface(R.font.brandon_medium);
            return item;
        }
    }

    /**
     * Shows the enable switch only for a robot that already has an id. Toggling it sets the
     * "enabled" state on mRobot, which the Done handler upserts.
     */
    public class ActivateSection extends Section {

        public ActivateSection(Context c) {
            super(c);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // A new robot has no id, so it shows no switch. onCreate sets it to enabled.
            return (mRobot.getId() != null) ? 1 : 0;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            View v = mFactory.getSwitchListViewItem(convertView, getString(R.string.enable_robot), mRobot.getDisplayBooleanValue("enabled"), new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    mRobot.setState("enabled", isChecked);
                    notifyDataSetChanged();
                }
            });
            return v;
        }

        @Override
        public String getRowViewType(int i) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "SwitchListViewItem"
            };
        }
    }

    /**
     * Hidden until the robot has an id, since there is nothing on the server to delete. It gives
     * the base delete flow mRobot, the word "robot" for display and the fragment's activity.
     */
    public class DeleteRobotSection extends DeleteElementSection {

        public DeleteRobotSection(Context c) {
            super(c);
        }

        @Override
        public int getRowCount() {
            return (mRobot.getId() != null) ? 1 : 0;
        }

        @Override
        public void deleteElement() {
            super.deleteElement();
        }

        @Override
        public String getDisplayType() {
            return getString(R.string.robot);
        }

        @Override
        public CacheableApiElement getElement() {
            return mRobot;
        }

        @Override
        public Activity getActivity() {
            return RobotFragment.this.getActivity();
        }
    }

    /**
     * Shows the battery warning with a single Done button. The callback runs when that button is
     * tapped, and the save path uses it to finish the activity.
     */
    public final void showSpotterTapDialog(MaterialDialog.SingleButtonCallback callback) {
        WinkDialogBuilder winkDialogBuilder = new WinkDialogBuilder(getActivity());
        winkDialogBuilder.setTitle(R.string.sp_battery_warning_title);
        winkDialogBuilder.setMessage(R.string.sp_battery_warning_text);
        winkDialogBuilder.setPositiveButton(R.string.done, callback);
        winkDialogBuilder.show();
    }
}
