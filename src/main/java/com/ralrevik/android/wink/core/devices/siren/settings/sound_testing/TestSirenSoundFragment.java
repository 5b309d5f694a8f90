/*
 * Tests siren sounds by toggling the siren's powered field from the test button, so playback state
 * is the powered reading and its transition flag. Choosing a sound writes siren_sound to the
 * device at once through updateSiren. The adapter shows a spinner on that row while siren_sound is
 * in transition.
 */
package com.ralrevik.android.wink.core.devices.siren.settings.sound_testing;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.List;

public class TestSirenSoundFragment extends TestSoundFragment {

    @Override
    public boolean getIsChangingSound() {
        return mSiren.getIsInTransitionaryState("siren_sound");
    }

    @Override
    public boolean getIsPlayStateChanging() {
        return mSiren.getIsInTransitionaryState("powered");
    }

    @Override
    public boolean getIsPlaying() {
        return mSiren.getLastReading().getBooleanValue("powered");
    }

    @Override
    public List<String> getOptions() {
        return mSiren.getStringChoicesForField("siren_sound");
    }

    @Override
    public void onTestClicked() {
        // Flips power based on mIsPlaying as cached by the last notifyDataSetChanged.
        mSiren.setState("powered", !mIsPlaying);
        updateSiren();
    }

    @Override
    public void onOptionSelected(String option) {
        mChosenOption = option;
        mSiren.setState("siren_sound", mChosenOption);
        updateSiren();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChosenOption = (String) mSiren.getDisplayValue("siren_sound");
    }
}
