/*
 * Inflates a layout holding a video, a title and an info text, and plays a raw resource video in a
 * loop for an onboarding page. Two flags coordinate playback. If start is called before the player
 * is prepared, it only sets mPlay. The prepared listener registered in setVideoResource then sets
 * mReady and starts playback if it was requested. Setting the title or info to null hides that
 * text view.
 */
package com.ralrevik.android.wink.core.onboarding;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.ralrevik.android.wink.core.R;

/**
 * Video view with title and info text to be used for onboarding tutorial
 */
public class OnBoardVideoView extends RelativeLayout {
    public int mVideoResource = 0;
    public String mTitle = null;
    public String mInfo = null;

    public TextView mTitleView;
    public TextView mInfoView;
    public VideoView mVideoView;
    public boolean mReady = false;
    public boolean mPlay = false;


    public OnBoardVideoView(Context context) {
        super(context);
        init(context);
    }

    public OnBoardVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OnBoardVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor ends here. The child views are looked up after inflating into this layout,
     * and the setters rely on them being non-null.
     */
    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.onboard_videoview_layout, this, true);
        mVideoView = (VideoView)findViewById(R.id.video);
        mVideoView.setVisibility(View.VISIBLE);
        // Places the video's surface above the window so that other content does not hide it.
        mVideoView.setZOrderOnTop(true);
        mTitleView = (TextView)findViewById(R.id.slide_title);
        mInfoView = (TextView)findViewById(R.id.info_text);
    }

    public void setInfo(String info) {
        this.mInfo = info;
        if (mInfo == null) {
            mInfoView.setVisibility(View.GONE);
        } else {
            mInfoView.setVisibility(View.VISIBLE);
            mInfoView.setText(mInfo);
        }
    }

    public void setTitle(String title) {
        this.mTitle = title;
        if (mTitle == null) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mTitle);
        }
    }

    public void setVideoResource(int videoid) {
        this.mVideoResource = videoid;
        if (mVideoResource != 0) {
            Uri video = Uri.parse(new StringBuilder()
                    .append("android.resource://").append(getContext().getPackageName()).append("/")
                    .append(mVideoResource)
                    .toString());
            mVideoView.setVideoURI(video);
        }
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Loops the video and rewinds it to the first frame. mReady is set before mPlay is
                // checked, so the start call below plays at once instead of setting the flag
                // again.
                mp.setLooping(true);
                mVideoView.seekTo(0);
                mReady = true;
                if (mPlay) {
                    start();
                }
            }
        });
    }

    /**
     * Restarts from the beginning each time it is called. If the player is not yet prepared,
     * playback begins when onPrepared fires.
     */
    public void start() {
        // Ensure ready
        if (mReady) {
            mVideoView.seekTo(0);
            mVideoView.start();
        } else {
            mPlay = true;
        }
    }


}
