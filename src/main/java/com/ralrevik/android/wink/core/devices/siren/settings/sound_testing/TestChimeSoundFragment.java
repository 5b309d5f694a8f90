/*
 * Runs the chime test. The test button writes the chosen chime name, or "inactive", into the
 * siren's activate_chime field and pushes it with updateSiren. Whether a chime is playing is read
 * back from the last reading. Picking an option only stores it and redraws; nothing reaches the
 * siren until the test button is pressed.
 */
package com.ralrevik.android.wink.core.devices.siren.settings.sound_testing;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.concurrent.Executors;

public class TestChimeSoundFragment extends TestSoundFragment {

    public void activateChime(String chime) {
        mSiren.setState("activate_chime", chime);
        updateSiren();

        Executors.newScheduledThreadPool(1);
    }

    public void deactivateChime() {
        mSiren.setState("activate_chime", "inactive");
        updateSiren();
    }

    @Override
    public boolean getIsPlayStateChanging() {
        return mSiren.getIsInTransitionaryState("activate_chime");
    }

    @Override
    public boolean getIsPlaying() {
        String chime = mSiren.getLastReading().getStringValue("activate_chime");
        // A missing value and the literal "inactive" both mean not playing; any other chime name
        // means playing.
        return chime != null && !"inactive".equals(chime);
    }

    @Override
    public List<String> getOptions() {
        if (mSiren == null) {
            return null;
        }
        return mSiren.getStringChoicesForField("siren_sound");
    }

    @Override
    public boolean getIsChangingSound() {
        return false;
    }

    @Override
    public void onTestClicked() {
        if (mIsPlaying) {
            deactivateChime();
        } else {
            activateChime(mChosenOption);
        }
    }

    @Override
    public void onOptionSelected(String option) {
        mChosenOption = option;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // The button always shows its start face, and its progress indicator covers both a pending
        // change and active playback, unlike the base behaviour.
        mTestButton.setStartState(true);
        mTestButton.setInProgress(mPlayStateChanging || mIsPlaying);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Selects the first offered chime, so mOptions, filled by the base onCreate, must be
        // non-empty here or get(0) throws.
        mChosenOption = mOptions.get(0);
    }
}
