/*
 * Shows a dialog listing the chime sounds a cached device offers and returns the chosen raw value
 * to a listener. createFragment stores only the device key in the fragment arguments, and
 * onCreateDialog uses that key to look the device up again in the CacheableApiElement cache. The
 * list shows title-cased labels, but a click maps its position back to the raw choice string. The
 * listener is held only in a field, so it is not restored when the framework recreates the
 * fragment.
 */
package com.ralrevik.android.wink.core.ui;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.norrefen.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SoundPickerFragment extends DialogFragment {

    public OnSoundSelectedListener mListener;

    public static interface OnSoundSelectedListener {
        void onSoundSelected(String sound);
    }

    public SoundPickerFragment() {

    }

    public static SoundPickerFragment createFragment(String deviceKey){
        Bundle bundle = new Bundle();
        SoundPickerFragment picker = new SoundPickerFragment();
        // The key goes into the arguments rather than a field so the framework restores it when it
        // recreates the fragment.
        bundle.putString("object_key", deviceKey);
        picker.setArguments(bundle);

        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String deviceKey = getArguments().getString("object_key");
        WinkDevice device = (WinkDevice) CacheableApiElement.retrieve(deviceKey);

        // Construct the list of options presented in the dialog.
        ListView listView = new ListView(getContext());
        listView.setBackgroundResource(R.color.white);
        Drawable colorDrawable = new ColorDrawable(ContextCompat.getColor(getContext(), R.color.wink_dark_slate));
        listView.setDivider(colorDrawable);
        listView.setDividerHeight(1);

        List<String> choices = device.getStringChoicesForField("activate_chime");
        // "inactive" is dropped so only real sounds are offered.
        choices.remove("inactive");

        // Labels are built in the same order as choices, so a list position indexes both lists.
        ArrayList<String> choiceStrings = new ArrayList<String>();
        for (String choice : choices) {
            String snakeCasedChoice = StringUtils.snakeCaseToTitleCase(choice);
            choiceStrings.add(snakeCasedChoice);
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter(getContext(), android.R.layout.simple_list_item_1, choiceStrings);

        // Copied to a final local so the anonymous click listener can capture it.
        final List<String> choicesList = choices;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog closes on every pick. The callback is skipped while no listener is
                // set, for example after recreation.
                dismiss();
                if(null != mListener) {
                    mListener.onSoundSelected(choicesList.get(position));
                }
            }
        });
        listView.setAdapter(arrayAdapter);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(listView);
        AlertDialog alertDialog = builder.create();

        return alertDialog;
    }

    public void setListener(OnSoundSelectedListener listener) {
        mListener = listener;
    }
}
