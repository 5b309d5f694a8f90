/*
 * Reuses the chime test flow but lists chime_volume choices. A selected volume is sent to the
 * siren at once, and the test button plays the first siren_sound choice so that the volume can be
 * heard.
 */
package com.ralrevik.android.wink.core.devices.siren.settings.sound_testing;

import android.os.Bundle;

import androidx.annotation.Nullable;

import java.util.List;

public class TestChimeVolumeFragment extends TestChimeSoundFragment {

    @Override
    public boolean getIsChangingSound() {
        return mSiren.getIsInTransitionaryState("chime_volume");
    }

    @Override
    public List<String> getOptions() {
        return mSiren.getStringChoicesForField("chime_volume");
    }

    @Override
    public void onOptionSelected(String option) {
        mChosenOption = option;
        mSiren.setState("chime_volume", mChosenOption);
        updateSiren();
    }

    @Override
    public void onTestClicked() {
        if (mIsPlaying) {
            deactivateChime();
        } else {
            // Plays the first listed sound rather than mChosenOption, because mChosenOption holds
            // a volume here.
            activateChime(mSiren.getStringChoicesForField("siren_sound").get(0));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mChosenOption = mSiren.getDisplayStringValue("chime_volume");
    }
}
