/*
 * Plays a slide video on demand. configure loads the URI, the play button starts it, a tap pauses
 * it, and completion shows the play button again. mIsPrepared records whether the player is ready;
 * a play pressed before that shows a progress bar until the prepared callback hides it. Pausing
 * the host or pressing the main button calls resetVideoState, which stops and reloads the video so
 * the next play starts from the beginning.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.ralrevik.android.wink.api.FlowSlide;
import com.ralrevik.android.wink.core.R;

/**
 * Configuration slide for video-centric slides. Displays a video, text copy, and button.
 * Video is reset to the beginning when paused.
 */

public class VideoSlideView extends StandardSlideView {

    public Button mPlayButton;
    public ProgressBar mVideoProgressBar;
    public boolean mIsPrepared;
    // own video state, separate from the inherited animation fields
    public String mVideoUrl;
    /**
     * initView binds this to the same slide_video view as the inherited field, so both names reach
     * one VideoView.
     */
    public VideoView mVideoView;

    public VideoSlideView(Context context) {
        super(context);
    }

    public VideoSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void configure(FlowSlide slide) {

        super.configure(slide);
        mVideoUrl = slide.video;
        // Setting the URI here begins preparation before any play press.
        mVideoView.setVideoURI(Uri.parse(slide.video));
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // cancel progress bar
                mVideoProgressBar.setVisibility(View.GONE);
                mIsPrepared = true;
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayButton.setVisibility(View.VISIBLE);
            }
        });
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mVideoView.requestFocus();
                mVideoView.start();
                // A play pressed before preparation shows the progress bar until onPrepared hides
                // it.
                if (!mIsPrepared) {
                    mVideoProgressBar.setVisibility(View.VISIBLE);
                }
                mPlayButton.setVisibility(View.GONE);
            }
        });
        mVideoView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a press while playing pauses. Returning false leaves the touch to the video
                // view's own handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                        mPlayButton.setVisibility(View.VISIBLE);
                    }
                }
                return false;
            }
        });
    }

    @Override
    public void onPause() {
        // Replaces the parent's pause handling instead of adding to it.
        resetVideoState();
    }

    @Override
    public void onButtonPressed() {
        // The parent stops the inherited video path and advances; the reset then rewinds this
        // slide's video.
        super.onButtonPressed();
        resetVideoState();
    }

    /**
     * The flag is cleared before the URI is set again, so it stays false until the new preparation
     * reports ready. Setting the URI again makes the next play start from the beginning.
     */
    private void resetVideoState() {
        mIsPrepared = false;
        mVideoView.stopPlayback();
        mPlayButton.setVisibility(View.VISIBLE);
        mVideoProgressBar.setVisibility(View.GONE);
        mVideoView.setVideoURI(Uri.parse(mVideoUrl));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.video_slide_view;
    }

    @Override
    public void initView() {
        super.initView();
        mVideoView = (VideoView) findViewById(R.id.slide_video);
        mPlayButton = (Button) findViewById(R.id.play_button);
        mVideoProgressBar = (ProgressBar) findViewById(R.id.video_progress_bar);
    }
}
