/*
 * Shows a speaker's playback state as a media-player card and turns taps and volume drags into
 * state changes on that speaker. init() looks up the child views and wires the volume bar.
 * configure() is then called with each speaker reading: it stores the speaker, colours the
 * controls and sets their click handlers, fills the track texts and artwork, and restarts two
 * countdown timers that move the progress bar and time labels between readings. Each user action
 * writes a desired value onto the speaker with setState and then passes the speaker to the state
 * listener. The timers are cancelled when the view leaves the window.
 */
package com.ralrevik.android.wink.core.devices.speaker;

import android.content.Context;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.speaker.PlaybackActions;
import com.ralrevik.android.wink.api.speaker.PlaybackMetadata;
import com.ralrevik.android.wink.api.speaker.Speaker;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.BaseDeviceView;
import com.ralrevik.android.wink.core.ui.VolumeSeekBar;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class SpeakerView extends BaseDeviceView {

	/**
	 * Receives the speaker after each control writes a new desired value; it is called with no
	 * null check, so it must be set before any tap or volume change.
	 */
	public CacheableApiElement.UpdateStateListener mStateListener;
	/**
	 * Stays null until the first configure, which is why the volume listener checks it before
	 * writing.
	 */
	public Speaker mSpeaker = null;
	public SpeakerListener mSpeakerListener;
	public VolumeSeekBar mVolumeSeekBar;
	public ProgressBar mPositionBar;
	public ImageView mSongImageView;
	public ViewGroup mPositionLayout;
	public ColorableImageView mPrevSongImageView, mPlaySongImageView, mNextSongImageView, mFavListImageView, mLoaderImageView;
	public TextView mSongTitleTextView, mSongInfoTextView, mSongFromTextView, mStartPosition, mEndPosition;
	/**
	 * Move the progress bar and the elapsed and remaining labels between readings; each configure
	 * cancels the previous pair before starting new ones.
	 */
	public CountDownTimer mTextCountDownTimer, mBarCountDownTimer;

	public SpeakerView(Context context) {
		super(context);
	}

    public void configure(final Speaker speaker) {
		final boolean connected = speaker.getDisplayBooleanValue("connection", false);

		mSpeaker = speaker;

		// Volume is applied before the connection check, so it updates even while the speaker is
		// disconnected.
		int volume = speaker.getDisplayIntegerValue("group_volume");
		mVolumeSeekBar.setVolume(volume);
		if(connected) {
			// Captured once per configure and reused by the play button's click handler, so a tap
			// toggles against the last reading, not against any change still pending.
			final boolean isPlaying = "playing".equals(speaker.getLastReading().getStringValue("playback_state"));
			if(isPlaying)
				mPlaySongImageView.setImageResource(R.drawable.ic_speaker_pause);
			else
				mPlaySongImageView.setImageResource(R.drawable.ic_speaker_play);

			// A non-empty desired state means a change was sent but has not yet been reported
			// back, so the play button stays dimmed with a spinner until a later configure sees an
			// empty desired state.
			if(speaker.getDesiredState() != null && (speaker.getDesiredState() == null || !speaker.getDesiredState().isEmpty()))
				setLoadingState();
			else {
				mLoaderImageView.setVisibility(GONE);
				mLoaderImageView.clearAnimation();
				mPlaySongImageView.setAlpha(1);
			}

			mFavListImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSpeakerListener.onFavListClicked();
				}
			});

			// Without playback actions all three transport buttons are greyed and lose their
			// handlers; otherwise the skip buttons are enabled one by one from canSkip and
			// canSkipBack.
			final PlaybackActions playbackActions = speaker.getPlaybackActions();
			if(playbackActions != null) {
				mPlaySongImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The spinner shows at once on tap and is cleared only by a later
						// configure whose desired state is empty.
						setLoadingState();
						if(isPlaying)
							speaker.setState("playback_state", "paused");
						else
							speaker.setState("playback_state", "playing");
						mStateListener.onStateChanged(speaker);
					}
				});
				mPlaySongImageView.setColor(ContextCompat.getColor(getContext(), R.color.wink_dark_slate));
				
				// Figure out state based on api
				if(playbackActions.canSkip) {
					mNextSongImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							speaker.setState("skip_to_next_track", true);
							mStateListener.onStateChanged(speaker);
						}
					});
					mNextSongImageView.setColor(ContextCompat.getColor(getContext(), R.color.wink_dark_slate));
					
				} else {
					mNextSongImageView.setColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
					mNextSongImageView.setOnClickListener(null);
				}
				if(playbackActions.canSkipBack) {
					mPrevSongImageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							speaker.setState("skip_to_previous_track", true);
							mStateListener.onStateChanged(speaker);
						}
					});
					mPrevSongImageView.setColor(ContextCompat.getColor(getContext(), R.color.wink_dark_slate));
				} else {
					mPrevSongImageView.setColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
					mPrevSongImageView.setOnClickListener(null);
				}
			} else {
				mPlaySongImageView.setColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
				mPlaySongImageView.setOnClickListener(null);
				mNextSongImageView.setColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
				mNextSongImageView.setOnClickListener(null);
				mPrevSongImageView.setColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
				mPrevSongImageView.setOnClickListener(null);
				// Hide Time
				mPositionBar.setVisibility(INVISIBLE);
				mPositionLayout.setVisibility(INVISIBLE);
			}

			PlaybackMetadata playbackState = speaker.getPlaybackMetadata();
			// Only a track with a name counts as current content; otherwise a named container is
			// shown through setEmptyMusic, and anything else falls back to the no-music state.
			if(playbackState != null && playbackState.currentItem != null && playbackState.currentItem.track != null && playbackState.currentItem.track.name != null) {
				// Fields without data stay hidden.
				// Set song title
				updateTextView(mSongTitleTextView, playbackState.currentItem.track.name);

				// The source line prefers the track's own service and falls back to the
				// container's service.
				if (playbackState.currentItem.track.service != null && playbackState.currentItem.track.service.name != null) {
					updateTextView(mSongFromTextView, playbackState.currentItem.track.service.name);
				} else if(playbackState.container != null && playbackState.container.service != null) {
					updateTextView(mSongFromTextView, playbackState.container.service.name);
				}

				// The info line joins album and artist as "Album - Artist", uses streamInfo only
				// when both are missing, and is left as it was if all three are absent.
				StringBuilder albumNameBuilder = new StringBuilder();
				if(playbackState.currentItem.track.album != null && playbackState.currentItem.track.album.name != null)
					albumNameBuilder.append(playbackState.currentItem.track.album.name);
				if(playbackState.currentItem.track.artist != null && playbackState.currentItem.track.artist.name != null) {
					if (albumNameBuilder.length() > 0)
						albumNameBuilder.append(" - ");
					albumNameBuilder.append(playbackState.currentItem.track.artist.name);
				}
				if(albumNameBuilder.length() == 0 && playbackState.streamInfo != null)
					albumNameBuilder.append(playbackState.streamInfo);

				if(albumNameBuilder.length() > 0)
					updateTextView(mSongInfoTextView, albumNameBuilder.toString());

	            RequestOptions glideOptions = new RequestOptions().placeholder(R.drawable.ic_music_empty_main).error(R.drawable.ic_music_empty_main);
                // The empty-music drawable shows while the image loads and stays if loading fails.
                Glide.with(getContext()).load(playbackState.currentItem.track.imageUrl).apply(glideOptions).into(mSongImageView);

				// Start or stop progress bar
				if(playbackActions != null && playbackActions.canSeek && playbackState.currentItem.track.durationMillis > 0) {
					mPositionBar.setVisibility(VISIBLE);
					mPositionLayout.setVisibility(VISIBLE);
					final int durationMillis = playbackState.currentItem.track.durationMillis;
					// The position arrives as a double and is truncated to whole milliseconds.
					final int positionMillis = (int) speaker.getDisplayDoubleValue("position");
					// Example: position 90,000 of 240,000 ms gives 0.375 * 100 = 37 percent,
					// leaving 63 percent and 150,000 ms.
					int progressPercent = (int) (((float) positionMillis/(float) durationMillis) * 100);
					mPositionBar.setProgress(progressPercent);
					int endProgressPercent = 100 - progressPercent;
					int remainingMillis = durationMillis - positionMillis;
					mStartPosition.setText(getFormattedTime(null, positionMillis));
					mEndPosition.setText(getFormattedTime("-", remainingMillis));

					// Cancel old timer
					if(mBarCountDownTimer != null)
						mBarCountDownTimer.cancel();
					if(mTextCountDownTimer != null)
						mTextCountDownTimer.cancel();

					// Start new timer
					if(isPlaying && endProgressPercent > 0 && remainingMillis > 0) {
						// One bar step per tick: with the numbers above, 150,000 / 63 = 2,380 ms
						// per percent point, and onFinish snaps the bar to 100. Math.max keeps the
						// interval at least 1 ms when fewer milliseconds than percent points
						// remain.
						long interval = Math.max(1, remainingMillis / endProgressPercent);
						mBarCountDownTimer = new CountDownTimer(remainingMillis, interval) {
							@Override
							public void onTick(long l) {
								// Move bar up by 1
								mPositionBar.setProgress(mPositionBar.getProgress() + 1);
							}

							@Override
							public void onFinish() {
								mPositionBar.setProgress(100);
							}
						}.start();

						// CountDownTimer passes the milliseconds still left as l, so elapsed time
						// is duration minus l; the labels refresh once a second.
						mTextCountDownTimer = new CountDownTimer(remainingMillis, 1000) {
							@Override
							public void onTick(long l) {
								mStartPosition.setText(getFormattedTime(null, (int) (durationMillis - l)));
								mEndPosition.setText(getFormattedTime("-", (int) l));
							}

							@Override
							public void onFinish() {
								mStartPosition.setText(getFormattedTime(null, durationMillis));
								mEndPosition.setText(getFormattedTime(null, 0));
							}
						}.start();
					}


				} else {
					mPositionBar.setVisibility(INVISIBLE);
					mPositionLayout.setVisibility(INVISIBLE);
				}
			} else if(playbackState != null && playbackState.container != null && playbackState.container.name != null) {
				setEmptyMusic(playbackState);
			} else {
				setNoMusic();
			}
		} else {
			setNoMusic();
		}
    }

	// Without a current track, show the container's data instead
	private void setEmptyMusic(PlaybackMetadata playbackState) {
		mSongImageView.setImageResource(R.drawable.ic_music_empty_main);
		updateTextView(mSongTitleTextView, playbackState.container.name);
		// The container type stands in for the album and artist line.
		updateTextView(mSongInfoTextView, playbackState.container.type);
		if(playbackState.container.service != null) {
			updateTextView(mSongFromTextView, playbackState.container.service.name);
		}
		mPositionBar.setVisibility(INVISIBLE);
		mPositionLayout.setVisibility(INVISIBLE);
	}

	/**
	 * Integer division drops partial seconds and minutes never roll into hours: 125,400 ms with
	 * "-" gives "-2:05", and 3,700,000 ms gives "61:40".
	 */
	public final String getFormattedTime(String optionalModifier, int millis) {
		int seconds = millis / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;

		StringBuilder builder = new StringBuilder();
		if(optionalModifier != null)
			builder.append(optionalModifier);
		builder.append(minutes).append(":");
		if(seconds < 10)
			builder.append("0");
		builder.append(seconds);

		return builder.toString();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.media_player_main_view;
	}

	@Override
	public void init() {
		// The lookups below come after the base initialisation; configure and the listeners use
		// these fields without null checks.
		super.init();
		mSongImageView = (ImageView) findViewById(R.id.main_image);
		mSongTitleTextView = (TextView) findViewById(R.id.song_title);
		mSongInfoTextView = (TextView) findViewById(R.id.song_info);
		mSongFromTextView = (TextView) findViewById(R.id.song_from);
		mStartPosition = (TextView) findViewById(R.id.start_position);
		mEndPosition = (TextView) findViewById(R.id.end_position);
		mPositionLayout = (ViewGroup) findViewById(R.id.progress_bar_layout);
		mPrevSongImageView = (ColorableImageView) findViewById(R.id.prev_song_icon);
		mPlaySongImageView = (ColorableImageView) findViewById(R.id.play_song_icon);
		mNextSongImageView = (ColorableImageView) findViewById(R.id.next_song_icon);
		mFavListImageView = (ColorableImageView) findViewById(R.id.fav_list_icon);
		mLoaderImageView = (ColorableImageView) findViewById(R.id.play_song_loader);
		mVolumeSeekBar = (VolumeSeekBar) findViewById(R.id.volume_seek_bar);
		mPositionBar = (ProgressBar) findViewById(R.id.progress_seek_bar);

		// Dragging writes group_volume and notifies the state listener; drags before the first
		// configure are ignored.
		mVolumeSeekBar.setVolumeListener(new VolumeSeekBar.VolumeListener() {
			@Override
			public void onVolumeChange(int progress) {
				if(mSpeaker != null) {
					mSpeaker.setState("group_volume", progress);
					mStateListener.onStateChanged(mSpeaker);
				}
			}
		});

		// Select the text views after a delay
		postDelayed(new Runnable() {
			@Override
			public void run() {
				mSongFromTextView.setSelected(true);
				mSongTitleTextView.setSelected(true);
				mSongInfoTextView.setSelected(true);
			}
		}, 3000);
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops ticks from updating views that are no longer shown; the next configure starts
		// fresh timers.
		if(mBarCountDownTimer != null)
			mBarCountDownTimer.cancel();
		if(mTextCountDownTimer != null)
			mTextCountDownTimer.cancel();
	}

	/**
	 * Dims the play button to 30% and spins the loader; the non-pending branch in configure
	 * restores full alpha and hides the loader.
	 */
	public final void setLoadingState() {
		mPlaySongImageView.setAlpha(0.3f);
		mLoaderImageView.setVisibility(VISIBLE);
		mLoaderImageView.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate));
	}

	/**
	 * Hides the info and source lines; updateTextView makes them visible again once data returns.
	 */
	public final void setNoMusic() {
		mSongImageView.setImageResource(R.drawable.sonos_main);
		mSongTitleTextView.setText(R.string.no_music);
		mSongInfoTextView.setVisibility(INVISIBLE);
		mSongFromTextView.setVisibility(INVISIBLE);
		mPlaySongImageView.setColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
		mPlaySongImageView.setOnClickListener(null);
		mNextSongImageView.setColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
		mNextSongImageView.setOnClickListener(null);
		mPrevSongImageView.setColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
		mPrevSongImageView.setOnClickListener(null);

		// Hide Time
		mPositionBar.setVisibility(INVISIBLE);
		mPositionLayout.setVisibility(INVISIBLE);
	}

	public void setSpeakerListener(SpeakerListener listener) {
		mSpeakerListener = listener;
	}

	public void setStateListener(CacheableApiElement.UpdateStateListener stateListener) {
		mStateListener = stateListener;
	}

	public interface SpeakerListener {
		void onFavListClicked();
	}

	/**
	 * Calls setText only when the text differs, and shows the view again if it was hidden. A null
	 * value never equals the current text, so it is passed on to setText.
	 */
	public final void updateTextView(TextView textView, String value) {
		if(!textView.getText().toString().equals(value)) {
			textView.setText(value);
		}
		if(textView.getVisibility() != VISIBLE)
			textView.setVisibility(VISIBLE);
	}
}
