/*
 * Keeps the parent's powered-based start/stop test but switches the list and the change tracking
 * to siren_volume. A selected volume is sent at once, and its row spins while siren_volume is in
 * transition.
 */
package com.ralrevik.android.wink.core.devices.siren.settings.sound_testing;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.List;

public class TestSirenVolumeFragment extends TestSirenSoundFragment {

    @Override
    public boolean getIsChangingSound() {
        return mSiren.getIsInTransitionaryState("siren_volume");
    }

    @Override
    public List<String> getOptions() {
        return mSiren.getStringChoicesForField("siren_volume");
    }

    @Override
    public void onOptionSelected(String option) {
        mChosenOption = option;
        mSiren.setState("siren_volume", mChosenOption);
        updateSiren();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChosenOption = mSiren.getDisplayStringValue("siren_volume");
    }
}
