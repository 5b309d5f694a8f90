/*
 * Builds the editable row for a siren device in a state editor. configure reads the device's
 * displayed state and any pending desired state, picks the current option, and fills a radio group
 * with one row per supported option. Devices that list choices for "mode" are driven through
 * "mode" and "powered". Other devices are driven through "powered" and "activate_chime". A tap
 * writes mDesiredState and then calls onDesiredStateChange. createView must run before configure
 * so the layouts exist.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.util.ListItemFactory;
import com.norrefen.common.util.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SirenListViewItem extends BaseStateListViewItem {
    public LinearLayout mModesLayout;
    public LinearLayout mSoundLayout;
    public TextView mSoundLabel;

    /**
     * Receives taps on the sound row, but only while the chime option is selected; may be null.
     */
    public EffectListener mEffectListener;
    /**
     * Key of the selected option ("off", "on", "activate_chime" or a mode choice). It is kept
     * across configure calls, so a mode picked earlier survives a refresh when no desired mode is
     * set.
     */
    public String mCurrentMode;

    public interface EffectListener {
        void onItemSelected();
    }

    public SirenListViewItem(Context context) {
        super(context);
    }

    public SirenListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void configure(ObjectWithState effectObject, ObjectState effectState) {
        super.configure(effectObject, effectState);

        setTitle(effectObject.getName());

        ListItemFactory factory = new ListItemFactory(getContext());

        mModesLayout.removeAllViews();
        WinkDevice siren = (WinkDevice)effectObject;
        // The displayed power state is only the fallback; a desired "powered" value replaces it
        // below.
        boolean isPowered = siren.getDisplayBooleanValue("powered");

        // Get current values from desired state, if set
        Object desiredOn = mDesiredState.getValue("powered");
        if (desiredOn != null)
            isPowered = mDesiredState.getBooleanValue("powered");

        // Off always wins. The desired "mode" is used when set. Otherwise a mode from an earlier
        // run is kept, and the device's displayed mode is used when there is none or it is "off".
        if (!isPowered)
            mCurrentMode = "off";
        else if (mDesiredState.getStringValue("mode") != null)
            mCurrentMode = mDesiredState.getStringValue("mode");
        else if (mCurrentMode == null || "off".equals(mCurrentMode))
            mCurrentMode = siren.getDisplayStringValue("mode");

        // Maps each option key to its label. HashMap iteration order, not insertion order, decides
        // the order in which the radio rows are added.
        final Map<String,String> titleMap = new HashMap<String, String>();
        final List<String> modeOptions;
        if ( (modeOptions = siren.getStringChoicesForField("mode")) != null) {
            // Mode field has choices
            if (modeOptions.contains("siren_and_strobe"))
                titleMap.put("siren_and_strobe", getContext().getString(R.string.siren_and_strobe));

            if (modeOptions.contains("siren_only"))
                titleMap.put("siren_only", getContext().getString(R.string.siren_only));

            if (modeOptions.contains("strobe_only"))
                titleMap.put("strobe_only", getContext().getString(R.string.strobe_only));

            titleMap.put("off", getContext().getString(R.string.off));

            // Brings desired power in line with the chosen mode on every configure, so the desired
            // state is written even before any tap. For example, mode "off" writes powered=false
            // and mode="off".
            setPoweredState(mCurrentMode);
        } else {
            // No mode choices, use powered and chime fields
            titleMap.put("off", getContext().getString(R.string.siren_off));
            titleMap.put("on", getContext().getString(R.string.siren_on));
            if (siren.getCapabilities().hasField("activate_chime"))
                titleMap.put("activate_chime", getContext().getString(R.string.chime));

            // For devices without mode choices, the mode chosen above is replaced by on/off from
            // power alone. A pending desired "activate_chime" value then overrides both.
            if (isPowered)
                mCurrentMode = "on";
            else
                mCurrentMode = "off";

            if (mDesiredState.getValue("activate_chime") != null)
                mCurrentMode = "activate_chime";
        }

        int i = 0;
        for (Map.Entry<String, String> entry : titleMap.entrySet()) {
            final String fieldValue = entry.getKey();
            String title = entry.getValue();

            final RadioButtonListViewItem modeItem = factory.getRadioButtonListViewItem(null, title);
            // When there is no current mode, the first row in iteration order is checked by
            // default. A current mode that matches no key leaves every row unchecked.
            if (mCurrentMode == null && i == 0)
                modeItem.setChecked(true);
            else if (mCurrentMode != null && mCurrentMode.equals(fieldValue)) {
                modeItem.setChecked(true);
                if (mCurrentMode == "on")
                    modeItem.setSubtitle(getResources().getString(R.string.siren_robot_note));
            }
            else
                modeItem.setChecked(false);
            // The click handler reads the option key back from this tag.
            modeItem.setTag(fieldValue);
            modeItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mCurrentMode = (String)view.getTag();

                    if (modeOptions != null) {
                        // Set mode through mode field
                        mDesiredState.setValue("mode", mCurrentMode);
                        setPoweredState(mCurrentMode);
                    } else {
                        // No mode choices, use powered and chime fields
                        mDesiredState.clear();
                        if (mCurrentMode.equals("off"))
                            mDesiredState.setValue("powered", false);
                        else if (mCurrentMode.equals("on"))
                            mDesiredState.setValue("powered", true);
                        else if (mCurrentMode.equals("activate_chime") && mDesiredState.getValue("activate_chime") == null) {
                            // Picks the first listed choice when the device shows no chime or
                            // shows "inactive"; otherwise it reuses the chime the device already
                            // shows.
                            List<String> chimes = siren.getStringChoicesForField("siren_sound");
                            if (siren.getDisplayStringValue("activate_chime") == null)
                                mDesiredState.setValue("activate_chime", chimes.get(0));
                            else {
                                String curChime = siren.getDisplayStringValue("activate_chime");
                                if (curChime == null || "inactive".equals(curChime))
                                    mDesiredState.setValue("activate_chime", chimes.get(0));
                                else
                                    mDesiredState.setValue("activate_chime", curChime);
                            }
                        }
                    }

                    // Runs once per tap, after all desired-state writes, for both kinds of device.
                    onDesiredStateChange();
                }
            });
            mModesLayout.addView(modeItem);

            i++;
        }

        // The label shows the desired chime, else the displayed chime, else the first choice of
        // "activate_chime". The row is visible only while the "activate_chime" option is selected.
        if (siren.getCapabilities().hasField("activate_chime")) {
            String chime = siren.getDisplayStringValue("activate_chime");
            if (mDesiredState.getValue("activate_chime") != null)
                chime = mDesiredState.getStringValue("activate_chime");

            if (chime == null) {
                // Get default chime
                List<String> chimes = siren.getStringChoicesForField("activate_chime");
                chime = chimes.get(0);
            }
            mSoundLabel.setText(StringUtils.snakeCaseToTitleCase(chime));
            if (!"activate_chime".equals(mCurrentMode))
                mSoundLayout.setVisibility(View.GONE);
            else
                mSoundLayout.setVisibility(View.VISIBLE);
        } else
            mSoundLayout.setVisibility(View.GONE);
    }

    public void setEffectListener(EffectListener listener) {
        mEffectListener = listener;
    }

    @Override
    public void createView() {
        super.createView();

        mModesLayout = (LinearLayout)findViewById(R.id.siren_modes_layout);
        mSoundLabel = (TextView)findViewById(R.id.sound_label);

        mSoundLayout = (LinearLayout)findViewById(R.id.sound_layout);
        mSoundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps unless the chime option is selected, so the listener is not invoked
                // for other modes.
                if ("activate_chime".equals(mCurrentMode))
                    onItemSelected();
            }
        });
    }

    @Override
    public int getLayoutRes() {
        return R.layout.siren_listview_item_detail;
    }

    public void onItemSelected() {
        if (mEffectListener != null)
            mEffectListener.onItemSelected();
    }

    /**
     * In the off case (null counts as off) it writes both fields. In the on case it writes only
     * powered=true and leaves "mode" as the caller set it.
     */
    private void setPoweredState(String state) {
        if (state == null || "off".equals(state)) {
            mDesiredState.setValue("powered", false);
            mDesiredState.setValue("mode", "off");
        } else
            mDesiredState.setValue("powered", true);
    }

    @Override
    public int getStateLayoutRes() {
        return R.id.state_layout;
    }

    /**
     * Stores a chime chosen elsewhere. It does not call onDesiredStateChange; configure shows the
     * new chime the next time it runs.
     */
    public void setActivateChime(String activateChime) {
        mDesiredState.setValue("activate_chime", activateChime);
    }
}
