/*
 * Shows one smoke and carbon monoxide alarm. setSmokeAlarm stores the alarm and the parent
 * fragment, then updateContent redraws the brand logo, the detector image, three status rows and
 * the last-tested text. Each row method starts from a green check mark and swaps in a danger icon
 * and colors when its condition holds. setSmokeAlarm compares "test_activated" between the
 * previous and new alarm, so the test dialog pops only on a false-to-true change, or on the first
 * bind when the test is already active. updateContent and the row methods dereference mSmokeAlarm,
 * so setSmokeAlarm must come first.
 */
package com.ralrevik.android.wink.core.devices.smokealarm.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.smokealarm.SmokeAlarm;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.SmokeAlarmUtil;

import java.util.Date;

public class SmokeAlarmView extends RelativeLayout {

    public ImageView mDetector;
    public ImageView mLogo;

    public IconTextIconListViewItem mSmokeDetected;
    public IconTextIconListViewItem mCoDetected;
    public IconTextIconListViewItem mBatteryLow;
    public TextView mTextActivated;

    public Context mContext;
    public SmokeAlarm mSmokeAlarm;
    public BaseDevicePagerFragment mParentFragment;

    public SmokeAlarmView(Context context) {
        super(context);
        init(context);
    }

    public SmokeAlarmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SmokeAlarmView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.smoke_alarm_view, this, true);

        mSmokeDetected = (IconTextIconListViewItem) findViewById(R.id.smoke_detected);
        mCoDetected = (IconTextIconListViewItem) findViewById(R.id.co_detected);
        mBatteryLow = (IconTextIconListViewItem) findViewById(R.id.battery_low);
        // The battery row is drawn without its separator.
        mBatteryLow.setSeparatorHidden(true);
        mLogo = (ImageView) findViewById(R.id.logo);
        mDetector = (ImageView) findViewById(R.id.detector);
        mTextActivated = (TextView) findViewById(R.id.activated_at);
    }

    public final void updateContent() {
        if(SmokeAlarmUtil.isNest(mSmokeAlarm)) {
            // For Nest, an emergency outranks a warning. A smoke emergency during a warning state
            // shows the warning image, and a warning alone shows the issue image.
            final int detectorImageId = (mSmokeAlarm.hasSmokeEmergency() || mSmokeAlarm.hasCOEmergency()) ?
                    R.drawable.nest_protect_warning : (mSmokeAlarm.isInWarningState() ? R.drawable.nest_protect_issue : R.drawable.nest_protect_ok);
            mLogo.setImageResource(R.drawable.nest_homebadge);
            mDetector.setImageResource(detectorImageId);
        } else {
            // Non-Nest alarms always get the Kidde logo, with the warning or ok image chosen by
            // isInWarningState.
            final int detectorImageOffId = R.drawable.smoke_alarm_warning;
            final int detectorImageOnId = R.drawable.smoke_alarm_ok;
            mLogo.setImageResource(R.drawable.ic_logo_kidde_default);
            mDetector.setImageResource(mSmokeAlarm.isInWarningState() ? detectorImageOffId : detectorImageOnId);
        }

        // Display smoke detected info
        setSmokeDetected();

        // Display Co detected info
        setCoDetected();

        // Display battery info (check battery level)
        setBattery();

        String lastTestedString = null;
        // The stored value is in epoch seconds. Multiplying as a long gives the milliseconds Date
        // expects, so 1500000000 becomes 1500000000000.
        Long lastTested = mSmokeAlarm.getDisplayLongValueAllowNull("test_activated_changed_at");
        if(lastTested != null) {
            final Date date = new Date(lastTested * 1000);
            lastTestedString = String.format(getContext().getString(R.string.last_tested_at_format), BaseUtils.getTimeDayString(getContext(), date));
        }
        // When no test time is stored, this sets null and clears any earlier text.
        mTextActivated.setText(lastTestedString);
    }

    public void setSmokeAlarm(SmokeAlarm smokeAlarm, BaseDevicePagerFragment baseDevicePagerFragment) {
        // A null alarm is ignored, and the previous alarm and its display stay as they were.
        if(smokeAlarm == null) {
            return;
        }

        boolean isActivated = smokeAlarm.getDisplayBooleanValue("test_activated");

        // The old alarm is read before mSmokeAlarm is overwritten below; swapping these steps
        // would make the transition check compare the new alarm with itself.
        ObjectWithState currentSmokeAlarm = mSmokeAlarm;

        if(currentSmokeAlarm != null) {
            if(!currentSmokeAlarm.getDisplayBooleanValue("test_activated")
                    && isActivated) {
                // Activated just changed
                showTestActivatedDialog();
            }
        } else if(isActivated) {
            showTestActivatedDialog();
        }

        mSmokeAlarm = smokeAlarm;
        // The parent fragment is stored after the dialog check and is not read anywhere in this
        // class.
        mParentFragment = baseDevicePagerFragment;
        updateContent();
    }

    public final void setSmokeDetected() {
        // default colors and icons
        int iconColor = R.color.wink_dark_slate;
        int rightIcon = R.drawable.ic_check_mark;
        int rightIconColor = R.color.wink_green;

        // default values
        int icon = R.drawable.ic_smokealarm_smoke;
        String title = mContext.getString(R.string.smoke);

        // For Nest, only the right icon changes color: red for an emergency, otherwise yellow.
        // Other alarms turn both icons red. Either way the right icon becomes the danger sign.
        if (mSmokeAlarm.isSmokeDetected()) {
            if (SmokeAlarmUtil.isNest(mSmokeAlarm)) {
                rightIconColor = mSmokeAlarm.hasSmokeEmergency() ? R.color.wink_red : R.color.wink_yellow;
            } else {
                iconColor = R.color.wink_red;
                rightIconColor = R.color.wink_red;
            }

            rightIcon = R.drawable.ic_danger;
        }
        // All fields are set on every call because the view is re-bound, so a state cleared since
        // the last bind resets to the defaults.
        mSmokeDetected.setTitle(title);
        mSmokeDetected.setSubtitle(null);
        mSmokeDetected.setIcon(icon);
        mSmokeDetected.setIconColor(iconColor);
        mSmokeDetected.setRightIcon(rightIcon);
        mSmokeDetected.setRightIconColor(rightIconColor);
        mSmokeDetected.setBackground(R.drawable.listview_item_background);
    }

    public final void setCoDetected() {
        // default colors and icons
        int iconColor =  R.color.wink_dark_slate;
        int rightIcon = R.drawable.ic_check_mark;
        int rightIconColor =  R.color.wink_green;

        // default values
        int icon = R.drawable.ic_smokealarm_co;
        String title = mContext.getString(R.string.carbon_monoxide);

        // Same rules as the smoke row: Nest uses red or yellow by CO emergency, and other alarms
        // turn both icons red.
        if (mSmokeAlarm.isCarbonMonoxideDetected()) {
            // nest handling
            if (SmokeAlarmUtil.isNest(mSmokeAlarm)) {
                int color = mSmokeAlarm.hasCOEmergency() ? R.color.wink_red : R.color.wink_yellow;
                rightIconColor = color;
            } else {
                iconColor = R.color.wink_red;
                rightIconColor = R.color.wink_red;
            }
            rightIcon = R.drawable.ic_danger;
        }
        mCoDetected.setTitle(title);
        mCoDetected.setSubtitle(null);
        mCoDetected.setIcon(icon);
        mCoDetected.setIconColor(iconColor);
        mCoDetected.setRightIcon(rightIcon);
        mCoDetected.setRightIconColor(rightIconColor);
        mCoDetected.setBackground(R.drawable.listview_item_background);
    }

    public final void setBattery() {
        // default colors and icons
        int iconColor = R.color.wink_dark_slate;
        int rightIcon = R.drawable.ic_check_mark;
        int rightIconColor = R.color.wink_green;

        // default values
        int icon = R.drawable.ic_battery_full;

        // A low battery swaps in the low-battery icon and a yellow danger sign, while the left
        // icon keeps its slate color.
        if (mSmokeAlarm.hasLowBattery() ) {
            icon = R.drawable.ic_battery_low;

            rightIcon = R.drawable.ic_danger;
            rightIconColor = R.color.wink_yellow;
        }

        mBatteryLow.setTitle(mContext.getString(R.string.battery_level));
        mBatteryLow.setSubtitle(null);
        mBatteryLow.setIcon(icon);
        mBatteryLow.setIconColor(iconColor);
        mBatteryLow.setRightIcon(rightIcon);
        mBatteryLow.setRightIconColor(rightIconColor);
        mBatteryLow.setBackground(R.drawable.listview_item_background);
    }

    public final void showTestActivatedDialog() {
        // The dialog uses a custom test layout with title resource 0 and an OK button that only
        // dismisses it.
        final MaterialDialog.Builder builder = new WinkDialogBuilder(mContext)
                .setView(LayoutInflater.from(mContext).inflate(R.layout.smoke_alarm_test_dialog, null, false))
                .setTitle(0)
                .setPositiveButton(R.string.ok, null);

        // mContext must be a BaseActivity for this cast. The dialog is shown only while that
        // activity reports it is present.
        if(((BaseActivity) mContext).isPresent()) {
            builder.show();
        }
    }
}
