/*
 * Shows the auto shut-off values a device allows as a single-choice radio list. setDevice loads
 * the options from the auto_shutoff field type of the device capabilities and refreshes the list.
 * Each row marks itself checked when its value equals the device's current auto_shutoff. A click
 * on a different value updates the local state and sends it with updateDesiredState.
 */
package com.ralrevik.android.wink.core.devices.siren.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SirenStopTimeSection extends Section {

    public static final Logger log = LoggerFactory.getLogger(SirenStopTimeSection.class);

    /**
     * The device whose auto_shutoff is shown and changed; set through setDevice.
     */
    public WinkDevice mSiren;

    /**
     * Stays empty, giving zero rows, until setDevice finds an auto_shutoff capability; after that
     * it is a fixed-size list backed by the choice array.
     */
    public List<Long> mChoices = new ArrayList<>();

    public SirenStopTimeSection(Context context) {
        super(context);
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getShortHeaderListViewItem(convertView);
    }

    @Override
    public String getRowViewType(int position) {
        return "RadioButtonListViewItem";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[] {"RadioButtonListViewItem"};
    }

    @Override
    public int getRowCount() {
        return mChoices.size();
    }

    @Override
    public boolean isRowEnabled(int row) {
        return true;
    }

    @Override
    public int getChoiceMode() {
        return ListView.CHOICE_MODE_SINGLE;
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        Long choice = mChoices.get(position);
        // The checked state is recomputed from the device value on every bind, so the selection
        // follows the stored value, not the last click.
        setItemChecked(position, choice.longValue() == mSiren.getDisplayLongValue("auto_shutoff"));
        // Choices of zero or less read as no shut-off, the same rule the main settings row uses.
        String detail = choice <= 0 ? getString(R.string.no_shut_off) : Utils.getMinutesOrSeconds(getContext(), choice);
        return mFactory.getRadioButtonListViewItem(convertView, detail);
    }

    @Override
    public void onItemClick(boolean restoringState, int position) {
        setItemChecked(position, true);
        final Long newShutOff = mChoices.get(position);
        // Clicking the value already set only re-marks the row and sends nothing.
        if (newShutOff.longValue() != mSiren.getDisplayLongValue("auto_shutoff")) {
            // Local state is set before the request; on failure only a toast is shown.
            mSiren.setState("auto_shutoff", newShutOff);
            mSiren.updateDesiredState(getContext(), "auto_shutoff", newShutOff, new WinkDevice.ResponseHandler() {
                @Override
                public void onFailure(Throwable throwable, String responseBody) {
                    Utils.showToast(getContext(), "Failure updating siren");
                }

                @Override
                public void onSuccess(WinkDevice device) {
                    log.debug("success");
                }
            });
        }
    }

    public void setDevice(WinkDevice device) {
        mSiren = device;
        // When the device is null or lacks the capability, mChoices keeps whatever it held before.
        if (mSiren != null && mSiren.getCapabilities() != null && mSiren.getCapabilities().hasField("auto_shutoff")) {
            mChoices = Arrays.asList(mSiren.getCapabilities().getFieldType("auto_shutoff").getLongChoices());
        }
        notifyDataSetChanged();
    }
}
