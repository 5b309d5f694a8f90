/*
 * Pages through speaker devices, giving a SpeakerView page only to speakers that coordinate their
 * group. configureView wires each view so that tapping the favorites list opens a
 * FavoritesFragment for the speaker's household. Picking a favorite writes it to the speaker's
 * favorite_id state and passes the speaker to onStateChanged. Update events drop a speaker from
 * the pager once it stops being a group coordinator.
 */
package com.ralrevik.android.wink.core.devices.speaker;

import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.speaker.Speaker;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SpeakerDevicePagerFragment extends BaseDevicePagerFragment {

    @Override
    public String getObjectType() {
        return "speaker";
    }

    @Override
    public String getNavigationType() {
        return "sonos_household";
    }

    @Override
    public void configureView(ViewGroup view, CacheableApiElement element) {
        // A null element, or one whose userChangedState() is true, leaves the view untouched,
        // including the base class setup.
        if(element == null || element.userChangedState()) {
            return;
        }

        super.configureView(view, element);

        SpeakerView speakerView = (SpeakerView) view;
        final Speaker speaker = (Speaker) element;
        speakerView.setSpeakerListener(new SpeakerView.SpeakerListener() {
            @Override
            public void onFavListClicked() {
                FavoritesFragment favoritesFragment = FavoritesFragment.newInstance(speaker.sonos_household_id, speaker.getId());
                favoritesFragment.setOnFavoriteSelectedListener(new FavoritesFragment.OnFavoriteSelectedListener() {
                    @Override
                    public void onFavoriteSelected(String favoriteId, String speaker_id) {
                        // The speaker is fetched again by the id the list hands back; this local
                        // shadows the outer speaker captured for the view.
                        final ObjectWithState speaker = WinkDevice.retrieve("speaker", speaker_id);
                        speaker.setState("favorite_id", favoriteId);
                        onStateChanged(speaker);
                    }
                });
                // Sets this pager as the target fragment of the pushed list, with request code 0.
                favoritesFragment.setTargetFragment(SpeakerDevicePagerFragment.this, 0);
                pushFragment(favoritesFragment);
            }
        });
        speakerView.configure(speaker);
        speakerView.setStateListener(this);
    }

    @Override
    public boolean filterElement (CacheableApiElement element) {
        // A speaker needs to be its group's coordinator and also pass the base filter, so group
        // members that are not coordinators get no page.
        return (element instanceof Speaker && ((Speaker)element).isGroupCoordinator() && super.filterElement(element));
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        return new SpeakerView(getActivity());
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        super.onEventMainThread(event);
        // After the base class handles the event, a speaker that lost coordinator status but is
        // still in mElements is removed, and syncElements is then called to apply the removal.
        if (event.getType().equals("speaker")){
            Speaker updatedSpeaker = (Speaker) event.getElement();

            //remove the object if no longer the group coordinator
            if (!updatedSpeaker.isGroupCoordinator() && mElements.containsKey(updatedSpeaker.getKey())){
                mElements.remove(updatedSpeaker.getKey());
                syncElements();
            }
        }
    }
}
