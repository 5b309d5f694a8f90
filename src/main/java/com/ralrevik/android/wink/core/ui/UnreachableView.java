/*
 * Overlay that tells the user something is unreachable, with a retry button and an optional cancel
 * button that hides the overlay. Its touch listener consumes every touch, so views underneath
 * can't be used while it shows. Two flags, mInProgress and mCancelable, decide the visibility of
 * its children. setInProgress and setIsCancelable each recompute visibility from both flags so the
 * buttons stay consistent.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

public class UnreachableView extends FrameLayout {
    public ImageView mUnreachableIcon;
    public Button mRetryButton, mCancelButton;
    public TextView mTitle;
    public ProgressBar mProgressBar;
    public boolean mCancelable = false;
    public boolean mInProgress = false;

    public UnreachableView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Every constructor calls this. It inflates the layout into this view and binds the children.
     */
    public final void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.unreachable_view, this, true);
        mUnreachableIcon = (ImageView)findViewById(R.id.unreachable_icon);
        mRetryButton = (Button)findViewById(R.id.retry_button);
        mCancelButton = (Button)findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
            }
        });
        mTitle = (TextView)findViewById(R.id.unreachable_title);
        mProgressBar = (ProgressBar)findViewById(R.id.progress_bar);
        // Returning true consumes all touches on the overlay.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
    }

    public UnreachableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public UnreachableView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setButtonText(int id) {
        mRetryButton.setText(id);
    }

    public void setInProgress(boolean progress) {
        mInProgress = progress;
        // While in progress only the spinner shows; the icon and retry button are hidden.
        mProgressBar.setVisibility(progress ? VISIBLE : GONE);
        mRetryButton.setVisibility(mInProgress ? GONE : VISIBLE);
        mUnreachableIcon.setVisibility(mInProgress ? GONE : VISIBLE);
        // The cancel button shows only when the view is cancelable and not in progress. For
        // example, with cancelable true, setInProgress(true) hides it and setInProgress(false)
        // shows it again.
        mCancelButton.setVisibility(mInProgress || !mCancelable ? GONE : VISIBLE);
    }

    public void setIsCancelable(boolean cancelable) {
        mCancelable = cancelable;
        mCancelButton.setVisibility(!mInProgress && cancelable ? VISIBLE : GONE);
    }

    public void setRetryOnClickListener(OnClickListener onClickListener) {
        mRetryButton.setOnClickListener(onClickListener);
    }

    public void setTitle(int titleId) {
        mTitle.setText(titleId);
    }
}
