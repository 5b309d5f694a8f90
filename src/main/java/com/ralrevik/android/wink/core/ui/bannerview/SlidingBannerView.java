/*
 * Wraps a BannerView in a layout with a modal overlay, an expandable help area and a progress bar.
 * When dismissable, tapping the banner shows or hides the help and overlay together and notifies
 * the click interface. Touches reaching this layout while the help is open close it. A progress
 * mode posts a repeating runnable on a caller's Handler that advances the bar and refreshes a
 * remaining-time subtitle until the limit is reached or the view is detached.
 */
package com.ralrevik.android.wink.core.ui.bannerview;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.core.R;

public class SlidingBannerView extends RelativeLayout{
    /**
     * Gates the progress runnable; clearing it on detach stops the runnable from posting itself
     * again.
     */
    public boolean mInProgress;

    public interface SlidingBannerClickInterface{
        void onShow();
        void onHide();
    }

    public RelativeLayout mSlidingLayout;
    public BannerView mBannerView;
    public View mModalOverlay;
    public LinearLayout mExplanationContainer;
    public ProgressBar mProgressBar;

    public SlidingBannerClickInterface mClickInterface;

    /**
     * Defaults to true and is applied in createView, so banner taps toggle the help from the
     * start.
     */
    public boolean mDismissable = true;
    /**
     * Seconds counted by the progress runnable; setProgressBarHandler adds to it without resetting
     * it.
     */
    public long mElapsedSeconds;
    private Handler mProgressHandler;
    private Runnable mProgressRunnable;

    public SlidingBannerView(Context context) {
        super(context);
        createView();
    }

    public SlidingBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public SlidingBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    public void createView(){
        View view = LayoutInflater.from(getContext()).inflate(R.layout.sliding_banner_view, this, true);
        mModalOverlay = findViewById(R.id.modal_overlay);
        mSlidingLayout = (RelativeLayout) view.findViewById(R.id.sliding_layout);
        mBannerView = (BannerView) view.findViewById(R.id.banner_view);
        mExplanationContainer = (LinearLayout) view.findViewById(R.id.explanation_content);
        mProgressBar = (ProgressBar) view.findViewById(R.id.transfer_progress_bar_horizontal);

        // The inner banner's own dismissable mode is turned off so that clicks are handled by the
        // listener this wrapper installs.
        mBannerView.setDismissable(false);
        setDismissable(mDismissable);
    }

    public BannerView getBannerView(){
        return mBannerView;
    }

    public void addHelp(BannerHelp view){
        mExplanationContainer.addView(view);
    }

    public boolean isExplanationShowing(){
        return mExplanationContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Also hides the overlay. With no help views left, later banner taps do nothing.
     */
    public void clearHelp(){
        hideExplanation();
        mExplanationContainer.removeAllViews();
        mExplanationContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mInProgress = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mExplanationContainer != null && mExplanationContainer.getVisibility() == View.VISIBLE) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    return true;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (mDismissable) {
                        hideExplanation();
                    }
                    return true;

            }
            return false;
        } else {
            if(mModalOverlay.getVisibility() == VISIBLE) {
                return true;
            } else{
                return false;
            }
        }
    }

    public void setClickInterface(SlidingBannerClickInterface mClickInterface) {
        this.mClickInterface = mClickInterface;
    }

    public void displayModal(boolean display){
        mModalOverlay.setVisibility(display ? VISIBLE : GONE);
    }

    /**
     * Removes the sliding layout's bottom alignment, since addRule with 0 clears a rule. The
     * caller's view then becomes the overlay that displayModal toggles, and touching it closes the
     * help when dismissable.
     */
    public void setCustomModalOverlay(View overlay){
        RelativeLayout.LayoutParams params = (LayoutParams) mSlidingLayout.getLayoutParams();
        params.addRule(ALIGN_PARENT_BOTTOM, 0);
        mSlidingLayout.setLayoutParams(params);

        mModalOverlay = overlay;
        mModalOverlay.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (mDismissable) {
                    hideExplanation();
                }
                return true;
            }
        });
    }

    public void setDismissable(boolean dismissable){
        mDismissable = dismissable;

        if(mDismissable) {
            mBannerView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps do nothing until at least one help view has been added.
                    if (mExplanationContainer.getChildCount() > 0) {
                        if (mExplanationContainer.getVisibility() != View.VISIBLE) {
                            if (mClickInterface != null) {
                                mClickInterface.onShow();
                            }

                            showExplanation();
                        } else {
                            if (mClickInterface != null) {
                                mClickInterface.onHide();
                            }

                            hideExplanation();
                        }
                    }
                }
            });
        } else{
            // Removing the listener leaves the help open or closed only by code calls.
            mBannerView.setOnClickListener(null);
        }
    }

    public boolean getIsDismissable(){
        return mDismissable;
    }

    public void showExplanation(){
        mExplanationContainer.setVisibility(View.VISIBLE);
        displayModal(true);
    }

    public void hideExplanation(){
        mExplanationContainer.setVisibility(View.GONE);
        displayModal(false);
    }

    public void setProgressBar(int progress){
        // The bar is revealed on first use and then stays visible.
        if(mProgressBar.getVisibility() == GONE){
            mProgressBar.setVisibility(VISIBLE);
        }

        mProgressBar.setProgress(progress);
    }

    /**
     * Cancels a runnable from an earlier call before posting a new one, so two runnables never
     * advance the same bar. The bar starts at interval. Each run adds incrementDelay/1000 seconds
     * with integer division, so 1500 ms counts as 1 s and under 1000 ms counts as 0. It rounds the
     * remaining time to minutes, for example 150 s to 2.5 and then 3, and updates the subtitle
     * only while that is above 0. It then adds one step and reposts, stopping once progress
     * reaches limit.
     */
    public void setProgressBarHandler(final Handler handler, final int interval,
                                      final long remainingTimeSeconds, final double limit, final int incrementDelay){
        mInProgress = true;
        if (mProgressHandler != null && mProgressRunnable != null) {
            mProgressHandler.removeCallbacks(mProgressRunnable);
        }
        mProgressBar.setProgress(interval);
        mProgressHandler = handler;
        mProgressRunnable = new Runnable() {
            @Override
            public void run() {
                if(mInProgress && mProgressBar.getProgress() < limit){
                    mElapsedSeconds += (incrementDelay / 1000);
                    long transferTimeRemaining =
                            remainingTimeSeconds - mElapsedSeconds;
                    long discreteMins = Math.round(transferTimeRemaining / 60.0);
                    if (discreteMins > 0) {
                        mBannerView.setSubtitle(
                                getResources().getString(
                                        R.string.transfer_in_progress_estimated,
                                        discreteMins));
                    }

                    mProgressBar.setProgress(mProgressBar.getProgress() + 1);
                    handler.postDelayed(this, incrementDelay);
                }
            }
        };
        handler.postDelayed(mProgressRunnable, incrementDelay);
    }
}
