/*
 * Setup slide for choosing a group volume and test-playing it on an automation service's speaker
 * members. The volume starts at 20 or at the service's group_volume, and the seek bar updates
 * mVolume. The test button toggles mIsPlaying and sends play or pause state through a coordinator
 * speaker, locking the seek bar while playing. Speaker update events received while the slide is
 * attached can replace that coordinator. canSubmit blocks submission during playback, and submit
 * passes mVolume to the listener.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow.slides;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.speaker.Speaker;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.VolumeSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VolumeSelectionSlide extends SetupSlide {

    public final VolumeSelectionListener mVolumeSelectionListener;

    public AutomationService mAutomationService;
    /**
     * Used until setAutomationService supplies a group_volume or the seek bar reports a change.
     */
    public int mVolume = 20;
    public VolumeSeekBar mVolumeSeekBar;
    public Button mTestBtn;

    public boolean mIsPlaying = false;
    public String mFavoriteId;
    public List<Speaker> mSpeakerList;
    public Speaker mSpeakerCoordinator;

    public interface VolumeSelectionListener extends SetupSlide.SetupSlideListener {
        void submitVolume(int volume);
    }

    public VolumeSelectionSlide(Context context, VolumeSelectionListener volumeSelectionListener) {
        super(context, volumeSelectionListener);
        mVolumeSelectionListener = volumeSelectionListener;

        // The layout must contain testBtn and volume_seek_bar by this point, or the listener calls
        // below throw NullPointerException.
        mTestBtn = (Button)findViewById(R.id.testBtn);

        // Starts empty so testSpeaker can call isEmpty even if no service was ever set.
        mSpeakerList = new ArrayList<>();

        mVolumeSeekBar = (VolumeSeekBar)findViewById(R.id.volume_seek_bar);
        mVolumeSeekBar.setVolumeListener(new VolumeSeekBar.VolumeListener() {
            @Override
            public void onVolumeChange(int volume) {
                mVolume = volume;
            }
        });

        mTestBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before testSpeaker runs, so play is the new state: the first tap
                // plays and the next one pauses. Locking the seek bar while playing keeps mVolume
                // equal to the volume that was sent.
                mIsPlaying = !mIsPlaying;
                testSpeaker(mIsPlaying);
                mTestBtn.setText(mIsPlaying ? R.string.stop_playing : R.string.test_group_volume);
                mVolumeSeekBar.setEnabled(!mIsPlaying);
            }
        });
    }

    @Override
    public String getDefaultTitleText() {
        return getContext().getString(R.string.volume);
    }

    @Override
    public String getDefaultBodyText() {
        return getContext().getString(R.string.volume_homesitter_desc);
    }

    @Override
    public int getInnerContentLayoutRes() {
        return R.layout.setup_flow_volume_sonos_homesitter;
    }

    @Override
    public InnerContentType getInnerContentType() {
        return InnerContentType.CUSTOM_LAYOUT;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows window attachment and is undone on detach, so update events arrive
        // only while attached and the bus drops its reference to the slide after removal.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ObjectUpdateEvent objectUpdateEvent) {
        // Any speaker event is cast to Speaker, but only a group coordinator replaces
        // mSpeakerCoordinator.
        if (objectUpdateEvent.getType().equals("speaker")) {
            Speaker speaker = (Speaker) objectUpdateEvent.getElement();
            if (speaker.isGroupCoordinator()) {
                mSpeakerCoordinator = speaker;
            }
        }
    }

    /**
     * Keeps member order and only members whose cached object exists and has type speaker;
     * testSpeaker uses the first entry as the fallback coordinator.
     */
    public final List<Speaker> populateSpeakers(final List<Member> members) {
        List<Speaker> speakers = new ArrayList<>();
        for (final Member member : members) {
            CacheableApiElement obj = member.retrieveObject();
            if (obj != null && "speaker".equals(obj.getType())) {
                speakers.add((Speaker) obj);
            }
        }

        return speakers;
    }

    @Override
    public String getDefaultSlideTag() {
        return "volume";
    }

    @Override
    public boolean canSubmit() {
        // Blocked while test playback is on; stopping playback allows submission again.
        return !mIsPlaying;
    }

    @Override
    public void submit() {
        mVolumeSelectionListener.submitVolume(mVolume);
    }

    public void setAutomationService(AutomationService automationService) {
        mAutomationService = automationService;
        // A null service leaves the previous speakers, favorite and volume in place, and a null
        // group_volume keeps the current mVolume and seek bar position.
        if (mAutomationService != null) {
            mSpeakerList = populateSpeakers(mAutomationService.getSonosMembers());
            mFavoriteId = mAutomationService.favorite_id;
            if (mAutomationService.group_volume != null) {
                mVolume = mAutomationService.group_volume;
                mVolumeSeekBar.setVolume(mVolume);
            }
        }
    }

    public final void testSpeaker(final boolean play) {
        // Speakers and favorite are read again on each test, so changes to the service since
        // setAutomationService are used.
        if (mAutomationService != null) {
            mSpeakerList = populateSpeakers(mAutomationService.getSonosMembers());
            mFavoriteId = mAutomationService.favorite_id;
        }

        // Nothing is sent without at least one speaker and a non-empty favorite id, though the
        // caller has already flipped the button and seek bar state.
        if (!mSpeakerList.isEmpty() && mFavoriteId != null && !mFavoriteId.isEmpty()) {
            List<String> playerIds = new ArrayList<>();
            for (Speaker speaker:mSpeakerList) {
                playerIds.add(speaker.getDisplayStringValue("player_id"));
            }
            // A coordinator from an update event is preferred; otherwise the first member speaker
            // is used and kept for later calls.
            if (mSpeakerCoordinator == null) {
                mSpeakerCoordinator = mSpeakerList.get(0);
            }
            // Play sends the volume and favorite; stop sends a playback_state set to the localized
            // paused string. Both send every member's player_id.
            if (play) {
                mSpeakerCoordinator.setState("group_volume", mVolume);
                mSpeakerCoordinator.setState("favorite_id", mFavoriteId);
            }
            else {
                mSpeakerCoordinator.setState("playback_state", getContext().getString(R.string.paused));
            }
            mSpeakerCoordinator.setState("player_ids", playerIds);
            mSpeakerCoordinator.updateState(getContext(), new WinkDevice.ResponseHandler() {
                @Override
                public void onFailure(Throwable error, String msg) {
                    // On failure, the button returns to its previous state so the user can try again.
                    if (mIsPlaying == play) {
                        // The check reverts only a failure for the toggle that is still current.
                        // For example, if play fails while mIsPlaying is still true, it returns to
                        // false; if the user has tapped again since, the failure is ignored.
                        mIsPlaying = !play;
                        mTestBtn.setText(mIsPlaying ? R.string.stop_playing : R.string.test_group_volume);
                        mVolumeSeekBar.setEnabled(!mIsPlaying);
                    }
                }

                @Override
                public void onSuccess(WinkDevice obj) {
                }
            });
        }
    }
}
