/*
 * Base screen for testing a siren's sound settings. It loads the siren from a cache using the
 * object_key argument, lists the subclass's options in a RecyclerView and drives a start/stop
 * button. Subclasses decide which fields mean playing, changing sound and changing play state, and
 * what button and row taps send. Every refresh goes through notifyDataSetChanged, which caches
 * those three flags in fields read by the button, the row rendering and the click guards. Updates
 * arrive as ObjectUpdateEvents on the main thread, and onResume requests a fresh copy over the
 * event bus.
 */
package com.ralrevik.android.wink.core.devices.siren.settings.sound_testing;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkObjectReference;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestObjectUpdateEvent;
import com.ralrevik.android.wink.api.siren.Siren;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.buttons.StartStopButton;
import com.ralrevik.android.wink.core.ui.recycler_view.DividerItemDecoration;
import com.norrefen.common.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class TestSoundFragment extends BaseFragment {

    /**
     * Null if the object_key argument is absent or the cache lookup returns nothing; mOptions then
     * stays empty.
     */
    public Siren mSiren;
    /**
     * Filled once in onCreate from getOptions; later siren updates replace mSiren but do not
     * refresh this list.
     */
    public List<String> mOptions = new ArrayList<>();
    public String mChosenOption;
    /**
     * These three flags are snapshots taken in notifyDataSetChanged and gate clicks and row
     * rendering until the next refresh.
     */
    public boolean mChangingSound;
    public boolean mPlayStateChanging;
    public boolean mIsPlaying;
    public StartStopButton mTestButton;

    public SirenSoundAdapter mAdapter;
    public RecyclerView mRecyclerView;

    public abstract boolean getIsChangingSound();

    public abstract boolean getIsPlayStateChanging();

    public abstract boolean getIsPlaying();

    public abstract List<String> getOptions();

    public abstract void onTestClicked();

    public abstract void onOptionSelected(String option);


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sirenKey = getArguments().getString("object_key");
        if (sirenKey != null) {
            mSiren = (Siren) CacheableApiElement.retrieve(sirenKey);
            if (mSiren != null) {
                // getOptions runs only after mSiren is set, because the subclass implementations
                // read their choices from the siren.
                mOptions.addAll(getOptions());
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.test_siren_sound_fragment, container, false);
        mTestButton = (StartStopButton) v.findViewById(R.id.start_siren_button);
        mTestButton.setStartText(getString(R.string.test));
        mTestButton.setStopText(getString(R.string.stop_test));
        mTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored while a sound change or a play-state change is pending.
                if (!mChangingSound && !mPlayStateChanging) {
                    onTestClicked();
                }
            }
        });

        mRecyclerView = (RecyclerView) v.findViewById(R.id.recycler);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext());
        dividerItemDecoration.setDrawable(new ColorDrawable(getResources().getColor(R.color.light_gray_lookout)));
        mRecyclerView.addItemDecoration(dividerItemDecoration);
        mAdapter = new SirenSoundAdapter();
        mRecyclerView.setAdapter(mAdapter);
        // The first refresh runs here because it needs both mTestButton and mAdapter, which exist
        // only after onCreateView and the lines above.
        notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        if ("siren".equals(event.getType()) && mSiren.getId().equals(event.getId())) {
            // Only if the update is for the object with the same id as ours
            mSiren = (Siren) event.getElement();
            notifyDataSetChanged();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Requests a fresh copy of the siren on every resume; ObjectUpdateEvents for this siren
        // are handled in onEventMainThread.
        EventBus.getDefault().post(new RequestObjectUpdateEvent(new WinkObjectReference(mSiren.getKey())));
    }

    public void updateSiren() {
        // Marks the change as user-made, persists the siren locally and then calls update with a
        // null callback.
        mSiren.setUserChangedState(true);
        mSiren.persist(getContext());
        mSiren.update(getContext(), null);
    }

    public void notifyDataSetChanged() {
        // The flags must be read before the button and adapter use them. For example, while
        // playing with no transition, the button shows its stop face and no progress, and it stays
        // enabled unless the sound is changing.
        mChangingSound = getIsChangingSound();
        mIsPlaying = getIsPlaying();
        mPlayStateChanging = getIsPlayStateChanging();

        mTestButton.setStartState(!mIsPlaying);
        mTestButton.setInProgress(mPlayStateChanging);
        mTestButton.setEnabled(!mChangingSound);
        mAdapter.notifyDataSetChanged();
    }

    public class SirenSoundAdapter extends RecyclerView.Adapter<SirenSoundAdapter.SirenSoundRow> {

        private SirenSoundAdapter() {}

        @Override
        public int getItemCount() {
            return mOptions.size();
        }

        @Override
        public void onBindViewHolder(SirenSoundRow holder, int position) {
            String text = mOptions.get(position);
            holder.mText.setText(StringUtils.snakeCaseToTitleCase(text));

            // If it's the selected value, light up the row icon and textview, or set it to spinner if it's changing sound
            if (text.equals(mChosenOption)) {
                holder.mRowIcon.setVisibility(mChangingSound ? View.GONE : View.VISIBLE);
                holder.mRowSpinner.setVisibility(mChangingSound ? View.VISIBLE : View.GONE);
                // The selected row's text icon shows while playback is on or toggling.
                holder.mTextIcon.setVisibility(mIsPlaying || mPlayStateChanging ? View.VISIBLE : View.GONE);
                holder.mText.setAlpha(1f);
            } else {
                holder.mRowIcon.setVisibility(View.GONE);
                holder.mTextIcon.setVisibility(View.GONE);
                holder.mRowSpinner.setVisibility(View.GONE);


                // Fade text of non-selected values while something is playing or changing
                holder.mText.setAlpha(mIsPlaying || mPlayStateChanging || mChangingSound ? .6f : 1f);

            }
        }

        @Override
        public SirenSoundRow onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.siren_sound_row, parent, false);
            SirenSoundRow row = new SirenSoundRow(v);
            // The row is its own click listener and resolves its option from the current layout
            // position at tap time.
            v.setOnClickListener(row);
            return row;
        }

        public class SirenSoundRow extends RecyclerView.ViewHolder implements View.OnClickListener {

            public final TextView mText;
            public final ImageView mTextIcon;
            public final ImageView mRowIcon;
            public final ProgressBar mRowSpinner;

            public SirenSoundRow(View itemView) {
                super(itemView);
                mText = (TextView) itemView.findViewById(R.id.text);
                mTextIcon = (ImageView) itemView.findViewById(R.id.text_icon);
                mRowIcon = (ImageView) itemView.findViewById(R.id.row_icon);
                mRowSpinner = (ProgressBar) itemView.findViewById(R.id.row_spinner);
            }

            @Override
            public void onClick(View v) {
                // Selection is blocked during playback or any pending transition, so tapping a row
                // while the siren sounds does nothing.
                if (!mChangingSound && !mIsPlaying && !mPlayStateChanging) {
                    onOptionSelected(mOptions.get(getLayoutPosition()));
                }
            }
        }
    }

}
