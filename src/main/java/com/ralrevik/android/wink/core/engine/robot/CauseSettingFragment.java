/*
 * Shows the causes a device can trigger a robot with, and passes the one the user taps to
 * CauseSettingsListener.onDone. loadContent builds mCauses from the device's default causes. For
 * key-code locks owned by the hub owner, it adds an activity_detected cause when the lock has user
 * codes. If such a lock has no codes and exactly one cause, that cause is chosen at once without
 * animating the transition. Disabled causes stay visible but greyed out, and tapping one shows a
 * toast instead of selecting it.
 */
package com.ralrevik.android.wink.core.engine.robot;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.lock.UserCode;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.BaseAutomationFragment;
import com.ralrevik.android.wink.core.engine.util.CauseUtil;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the available causes for a device and passes the chosen one to the listener.
 */
public class CauseSettingFragment extends BaseAutomationFragment {

    public interface CauseSettingsListener {
        public void onCancel(boolean fromDevice);
        public void onDone(Condition condition);
    }

    public CauseSettingsListener mSelectionListener;
    public List<CauseUtil> mCauses = new ArrayList<CauseUtil>();

    public WinkDevice mDevice;
    public Robot mRobot;
    public boolean mDisableFragmentAnimations = false;

    public CauseSettingFragment() {
    }

    @Override
    public void createSections() {
        addSection(new DeviceCauseSection(getActivity()));
    }

    @Override
    public void loadContent() {
        super.loadContent();

        // Without a device there is nothing to list, so the fragment removes itself from the back
        // stack.
        if (mDevice == null) {
            getActivity().getFragmentManager().popBackStack();
            return;
        }

        mCauses = CauseUtil.getDefaultCausesForDevice(getActivity(), mDevice, mRobot);
        // The key-code branch runs only when the current user owns the lock's hub.
        if (mDevice.getCapabilities() != null && mDevice.getCapabilities().key_codes && mDevice.userIsHubOwner(mDevice.hub_id)) {
            // Checks if lock has any key codes created.
            if (UserCode.retrieveUserCodesForLock(mDevice.getId()).size() > 0) {
                // Only one activity_detected cause is added for all codes together. Per-code
                // choices are made later on the picker screen.
                List<Condition> conditions = CauseUtil.causeForBooleanType("activity_detected", true);
                CauseUtil causeUtil = new CauseUtil(getActivity(), conditions.get(0), mDevice, mRobot);
                causeUtil.setTitle(mDevice.getDisplayName(getActivity()));
                String categoryLabel = mDevice.getCategory(getContext());
                causeUtil.createCauseSentence(getContext(), causeUtil.getCondition(), false, categoryLabel);
                mCauses.add(causeUtil);
            } else {
                // If there is only one cause for this lock, pick it right away.
                if (mCauses.size() == 1) {
                    // Animations are switched off first so that the screen, which is left at once,
                    // does not play a visible transition.
                    setAnimationsDisabled(true);
                    mSelectionListener.onDone(mCauses.get(0).getCondition());
                }
            }
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }

        mActionBar.setTitle(mDevice.getDisplayName(getActivity()));

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onDone() {

            }

            @Override
            public void onCancel() {
                // Cancelling from the action bar always reports true for fromDevice.
                mSelectionListener.onCancel(true);
            }
        });
    }

    public void setSelectionListener(CauseSettingsListener listener) {
        mSelectionListener = listener;
        setIsRobot(true);
        // Clears the automation listener, so selection happens through row clicks rather than save
        // or clear actions.
        setAutomationListener(null);
    }

    public class DeviceCauseSection extends Section {

        public DeviceCauseSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View view, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(view);
        }

        @Override
        public int getRowCount() {
            return mCauses.size();
        }

        @Override
        public String getRowViewType(int position) {
            return "ICON_ICON";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"ICON_ICON"};
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public View getRowView(int position, View view, ViewGroup parent) {
            CauseUtil causeUtil = mCauses.get(position);
            boolean isEnabled = mCauses.get(position).isEnabled();
            // Falls back to the subtitle when the cause has no cause title. Causes that are
            // effects get the this_is_the_action text appended.
            String causeTitle = causeUtil.getCauseTitle() != null ? causeUtil.getCauseTitle() : causeUtil.getSubtitle();
            String subtitle = causeUtil.isEffect() ? causeTitle + " " + mContext.getString(R.string.this_is_the_action) : causeTitle;
            IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(view,
                    causeUtil.getIconRes(), causeUtil.getIconColorRes(), causeUtil.getTitle(), subtitle, 0, 0, null);

            item.setTitleColorRes(isEnabled ? R.color.wink_dark_slate : R.color.wink_light_slate);
            item.setEnabled(mCauses.get(position).isEnabled());

            return item;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            CauseUtil causeUtil = mCauses.get(position);

            if (!causeUtil.isEnabled()) {
                Utils.showToast(getContext(), mContext.getString(R.string.light_bulb_disabled, mContext.getString(R.string.this_is_the_action)), false);
                return;
            }

            // Animations are switched back on for a manual choice, in case an earlier automatic
            // pick switched them off.
            setAnimationsDisabled(false);
            mSelectionListener.onDone(causeUtil.getCondition());
            notifyDataSetChanged();
        }
    }

    public void setDevice(WinkDevice device) {
        // Keeps the object returned by copy() rather than the argument itself.
        mDevice = (WinkDevice)device.copy();
    }

    public void setRobot(Robot robot) {
        mRobot = (Robot)robot.copy();
    }

    @Override
    public Animation onCreateAnimation(int transition, boolean enter, int nextAnim) {
        // While animations are disabled, transitions use an empty animation with zero duration.
        if (mDisableFragmentAnimations) {
            Animation noAnimation = new Animation() {};
            noAnimation.setDuration(0);
            return noAnimation;
        }
        return super.onCreateAnimation(transition, enter, nextAnim);
    }

    public void setAnimationsDisabled(boolean shouldDisable) {
        mDisableFragmentAnimations = shouldDisable;
    }
}
