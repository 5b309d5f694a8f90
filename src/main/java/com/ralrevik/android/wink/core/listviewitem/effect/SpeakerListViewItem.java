/*
 * Builds the editable row for a speaker or a speaker household. configure lists each cached
 * speaker in the same household as a checkbox, then adds play, pause and volume-only options, a
 * group volume slider and a favorite picker. The selected speaker ids start from the members
 * passed to setMembers. Each checkbox tap sends the new member list to OnMemberChangedListener.
 * The favorite row asks OnFavoritesListener for a choice, and setPlaybackFavorite stores it.
 * Option and slider changes write mDesiredState and call onDesiredStateChange. createView must run
 * before configure, and setMembers before the first configure.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.speaker.Favorite;
import com.ralrevik.android.wink.api.speaker.Speaker;
import com.ralrevik.android.wink.api.speaker.SpeakerHousehold;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.ui.VolumeSeekBar;
import com.ralrevik.android.wink.core.util.ListItemFactory;

import java.util.ArrayList;
import java.util.List;

public class SpeakerListViewItem extends BaseStateListViewItem {
    public ViewGroup mDevicesLayout;
    public ViewGroup mOptionsLayout;
    public ViewGroup mVolumeLayout;
    public ViewGroup mPlaybackLayout;
    public ViewGroup mPlaybackActionLayout;
    public IconTextIconListViewItem mFavoriteItem;
    public VolumeSeekBar mVolumeSeekBar;
    public TextView mGroupNoteTextView;

    /**
     * Selected option: "playing", "paused" or "group_volume". configure keeps it between calls
     * unless desired-state fields override it.
     */
    public String mCurrentMode;
    /**
     * Last known group volume. It stays null until read from desired state or from the first
     * listed speaker.
     */
    public Integer mCurrentVolume;

    /**
     * Ids of the checked speakers. It is seeded once from mMembers and then edited only by
     * checkbox taps, so it persists across configure calls.
     */
    public List<String> mSelectedIds;

    public List<Member> mMembers;

    public OnMemberChangedListener mOnMemberChangedListener;
    public OnFavoritesListener mOnFavoritesListener;

    public interface OnMemberChangedListener {
        void onMemberChanged(List<Member> newMembers);
    }

    public interface OnFavoritesListener {
        void onFavListClicked(String householdId, String fieldValue);
    }

    public SpeakerListViewItem(Context context) {
        super(context);
    }

    public SpeakerListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void configure(final ObjectWithState effectObject, ObjectState objectState) {
        super.configure(effectObject, objectState);

        setTitle(effectObject.getName());

        final ListItemFactory factory = new ListItemFactory(getContext());

        mDevicesLayout.removeAllViews();

        mOptionsLayout.removeAllViews();

        mPlaybackActionLayout.removeAllViews();

        // All cached speakers as a raw list; the household members below are filtered from it.
        List<Speaker> speakers = (List) CacheableApiElement.retrieveList("speaker");


        List<Speaker> members = new ArrayList<Speaker>();
        String sonosHouseholdId = null;
        // Only the first configure seeds the selection; later calls keep the checkbox changes
        // already made.
        if (mSelectedIds == null) {
            mSelectedIds = new ArrayList<String>();

            for (Member member : mMembers) {
                mSelectedIds.add(member.getId());
            }

        }


        // For a household, every cached speaker whose sonos_household_id equals the household's id
        // is listed.
        if (effectObject instanceof SpeakerHousehold) {
            SpeakerHousehold h = (SpeakerHousehold)effectObject;
            sonosHouseholdId = h.getId();
            for (Speaker s : speakers) {
                if (s.sonos_household_id.equals(sonosHouseholdId))

                    members.add(s);
            }

        } else if (effectObject instanceof Speaker) {
            // For a single speaker, finds the household of the first selected id and lists every
            // speaker in that household. If that id is not in the cache, no checkboxes are shown.
            String speakerId = mSelectedIds.get(0);
            String householdId = null;
            for (Speaker speaker:speakers) {
                if (speakerId.equals(speaker.getId())) {
                    householdId = speaker.sonos_household_id;
                    break;
                }
            }

            if (householdId != null) {
                for (Speaker speaker:speakers)
                    if (speaker.sonos_household_id.equals(householdId))
                        members.add(speaker);
            }
        }

        // The group note appears only when more than one speaker is listed.
        if (members.size() > 1) {
            mGroupNoteTextView.setVisibility(View.VISIBLE);
        } else {
            mGroupNoteTextView.setVisibility(View.GONE);
        }

        for (final Speaker m : members) {
            CheckBoxListViewItem listItem = factory.getCheckBoxListViewItem(null, m.getAutomationDisplayName(getContext()));
            if (mSelectedIds.contains(m.getId()))
                listItem.setChecked(true);
            else
                listItem.setChecked(false);
            listItem.setTag(m.getId());
            listItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CheckBoxListViewItem item = (CheckBoxListViewItem)view;
                    boolean checked = item.isChecked();
                    if (checked) {
                        // Box is checked so user is unchecking it.  Make sure not to uncheck final item.
                        if (mSelectedIds.size() > 1 || !mSelectedIds.get(0).equals(view.getTag().toString()))
                            mSelectedIds.remove(view.getTag().toString());
                    } else {
                        mSelectedIds.add(view.getTag().toString());
                    }

                    // Each tap rebuilds the whole member list from the selected ids, each member
                    // sharing this row's mDesiredState, and passes it to the listener. The
                    // listener must be set before any tap.
                    List<Member> newMembers = new ArrayList<Member>();
                    for (String id : mSelectedIds) {
                        newMembers.add(new Member("speaker", id, mDesiredState));
                    }
                    mOnMemberChangedListener.onMemberChanged(newMembers);

                    // Repeats the removal test after the update, so the box stays checked when it
                    // was the last selected speaker.
                    if (mSelectedIds.size() > 1 || !mSelectedIds.get(0).equals(view.getTag().toString())) {
                        item.setChecked(!checked);

                    }
                }
            });
            mDevicesLayout.addView(listItem);
        }

        if (mDesiredState.hasField("group_volume")) {
            // Set group volume using desired state
            mCurrentVolume = mDesiredState.getIntegerValue("group_volume");

            // Volume-only becomes the mode only when no playback or favorite value is pending.
            if (!mDesiredState.hasField("playback_state") && !mDesiredState.hasField("favorite_id"))
                mCurrentMode = "group_volume";

        } else {
            // Set group volume using current state of the first speaker
            if (mCurrentVolume == null && members.size() > 0)
                mCurrentVolume = members.get(0).getDisplayIntegerValue("group_volume");
        }

        // Precedence is a desired playback_state, then a pending favorite (which means playing),
        // then the kept mode. With none of these, "playing" is chosen and also written into
        // desired state. For example, a first configure with an empty desired state ends with
        // mCurrentMode "playing" and playback_state "playing".
        if (mDesiredState.hasField("playback_state")) {
            mCurrentMode = mDesiredState.getStringValue("playback_state");
        } else if (mDesiredState.hasField("favorite_id")) {
            mCurrentMode = "playing";
        } else {
            if (mCurrentMode == null) {
                mCurrentMode = "playing";
                mDesiredState.setValue("playback_state", "playing");
            }
        }

        // Create and populate group volume section of list item
        if (mCurrentVolume != null)
            mVolumeSeekBar.setVolume(mCurrentVolume);

        // Each slider move stores group_volume. In volume-only mode it also removes playback_state
        // and favorite_id, so the pending change holds just the volume.
        mVolumeSeekBar.setVolumeListener(new VolumeSeekBar.VolumeListener() {
            @Override
            public void onVolumeChange(int volume) {
                mCurrentVolume = volume;
                mDesiredState.setValue("group_volume", mCurrentVolume);

                if ("group_volume".equals(mCurrentMode)) {
                    // Clear out any mode values since a group volume change will be set
                    mDesiredState.remove("playback_state");
                    mDesiredState.remove("favorite_id");
                }

                onDesiredStateChange();
            }
        });


        // Create and populate options section of the list item
        String startPlayingTitle = getResources().getString(R.string.start_playing);
        // Rows are added in a fixed order: play, pause, volume only. Each row is checked against
        // mCurrentMode as settled above.
        mOptionsLayout.addView(getRadioButtonListViewItem(factory, startPlayingTitle, "playing",
                R.drawable.ic_speaker_play_small));

        String pausePlayingTitle = getResources().getString(R.string.stop_playing);
        mOptionsLayout.addView(getRadioButtonListViewItem(factory, pausePlayingTitle, "paused",
                R.drawable.ic_speaker_pause_small));

        String groupVolumeTitle = getResources().getString(R.string.change_volume_only);
        mOptionsLayout.addView(getRadioButtonListViewItem(factory, groupVolumeTitle, "group_volume",
                R.drawable.ic_speaker_sound));


        String playbackActionTitle = getResources().getString(R.string.playback_text);

        // Create and populate playback action section of the list item

        // Need sonos household to retrieve update favorites list
        String householdId = effectObject.getId();
        // A household object uses its own id; a single speaker uses its sonos_household_id.
        if (effectObject instanceof Speaker) {
            householdId = ((Speaker)effectObject).sonos_household_id;
        }

        // A pending favorite's name replaces the default title. If no favorite in the cached
        // household has a matching id, the default playback text stays.
        if (mDesiredState.hasField("favorite_id")) {
            String favoriteId = mDesiredState.getStringValue("favorite_id");
            SpeakerHousehold household = (SpeakerHousehold)WinkDevice.retrieve("sonos_household", householdId);

            for (Favorite fav : household.favorites.items) {
                if (fav.id.equals(favoriteId)) {
                    playbackActionTitle = fav.name;
                    break;
                }
            }
        }

        mFavoriteItem = factory.getIconTextIconListViewItem(null, R.drawable.ic_favorite, R.color.wink_dark_slate,
                playbackActionTitle, R.drawable.ic_chevron_right, R.color.wink_light_slate);
        mFavoriteItem.setTitleColorRes(R.color.wink_light_slate);
        // Recomputes the household id at click time and asks the listener for the favorites list.
        // setPlaybackFavorite stores whatever favorite is then chosen.
        mFavoriteItem.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String householdId = effectObject.getId();
                if (effectObject instanceof Speaker) {
                    householdId = ((Speaker)effectObject).sonos_household_id;
                }
                mOnFavoritesListener.onFavListClicked(householdId, null);
            }
        });
        mPlaybackActionLayout.addView(mFavoriteItem);

        // The favorite picker shows only in "playing" mode, and the volume section hides only in
        // "paused" mode. Volume-only mode therefore shows just the slider.
        if ("playing".equals(mCurrentMode)) {
            // Show playback action item
            mPlaybackLayout.setVisibility(View.VISIBLE);
        } else {
            mPlaybackLayout.setVisibility(View.GONE);
        }

        if ("paused".equals(mCurrentMode)) {
            // Hide volume item
            mVolumeLayout.setVisibility(View.GONE);
        } else {
            mVolumeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds one option row, checked when its value equals mCurrentMode, so mCurrentMode must be
     * set before this is called. A tap switches the mode and edits the desired state. Volume-only
     * stores the current volume and drops playback_state and favorite_id. Paused stores
     * playback_state and drops group_volume and favorite_id. Playing stores only playback_state,
     * leaving any volume or favorite in place.
     */
    public final RadioButtonListViewItem getRadioButtonListViewItem(ListItemFactory factory, String title, final String value,
                                                               int iconRes) {
        RadioButtonListViewItem modeItem = factory.getRadioButtonListViewItem(null, title);
        modeItem.setLeftIconRes(iconRes);
        modeItem.setLeftIconColorRes(R.color.wink_dark_slate);
        if (mCurrentMode.equals(value))
            modeItem.setChecked(true);
        else
            modeItem.setChecked(false);
        modeItem.setTag(value);
        modeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the option value from the tag set below, not from the value parameter.
                mCurrentMode = view.getTag().toString();

                // Clear out any relevant values when switching between modes
                if ("group_volume".equals(mCurrentMode)) {
                    mDesiredState.setValue("group_volume", mCurrentVolume);
                    mDesiredState.remove("playback_state");
                    mDesiredState.remove("favorite_id");
                } else if ("paused".equals(mCurrentMode)) {
                    mDesiredState.setValue("playback_state", mCurrentMode);
                    mDesiredState.remove("group_volume");
                    mDesiredState.remove("favorite_id");
                } else {
                    mDesiredState.setValue("playback_state", mCurrentMode);
                }

                onDesiredStateChange();
            }
        });

        return modeItem;
    }

    @Override
    public void createView() {
        super.createView();

        mDevicesLayout = (LinearLayout)findViewById(R.id.speaker_devices_layout);
        mOptionsLayout = (LinearLayout)findViewById(R.id.speaker_options_layout);
        mPlaybackLayout = (LinearLayout)findViewById(R.id.playback_layout);
        mVolumeLayout = (LinearLayout)findViewById(R.id.volume_layout);
        mPlaybackActionLayout = (FrameLayout)findViewById(R.id.playback_action_layout);

        // The slider listener and the group note label are attached and toggled in configure, so
        // these lookups must happen first.
        mVolumeSeekBar = (VolumeSeekBar)findViewById(R.id.volume_seek_bar);
        mGroupNoteTextView = (TextView)findViewById(R.id.speaker_group_note_label);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.speaker_listview_item_detail;
    }

    @Override
    public int getStateLayoutRes() { return R.id.state_layout; }

    public void setMembers(List<Member> members) {
        mMembers = members;
    }

    public void setOnMemberChangedListener(OnMemberChangedListener listener) {
        mOnMemberChangedListener = listener;
    }

    public void setOnFavoritesListener(OnFavoritesListener listener) {
        mOnFavoritesListener = listener;
    }

    /**
     * Removing playback_state lets the next configure derive mode "playing" from favorite_id,
     * which then shows the favorite's name.
     */
    public void setPlaybackFavorite(String id) {
        mDesiredState.remove("playback_state");
        mDesiredState.setValue("favorite_id", id);
        onDesiredStateChange();
    }
}
