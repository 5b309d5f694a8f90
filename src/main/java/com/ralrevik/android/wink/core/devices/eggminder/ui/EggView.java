/*
 * Represents one carton slot: a horizontal mEggLayout holding the egg frame (ring, button, bad-egg
 * alert) and an InfoView dialog placed on the column's outer side. configureEgg stores the arrival
 * time, side and freshness period, puts the two children in order for that side, hides the whole
 * slot when the arrival is 0, and shows the bad-egg ring and alert for expired eggs. showInfoView
 * and showOldestFreshInfoView fill the InfoView from those stored values and slide it in, while
 * animateOutInfoView fades and slides it out. The InfoView's visibility is the only open/closed
 * state, so configureEgg must run before either show call.
 */
package com.ralrevik.android.wink.core.devices.eggminder.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Date;

public class EggView extends LinearLayout {

    public Context mCtx;
    public EggMinderView.DialogPosition mPosition;

    /**
     * Seconds since the epoch; 0 marks an empty slot.
     */
    public long mArrivalSeconds;
    public long mFreshnessPeriodSeconds;

    public LinearLayout mEggLayout; // horizontal layout holding the egg frame and the info view
        public FrameLayout mEggFrame;
            public ImageView mRingImageView;
            public ImageButton mEggButton;
            public ImageView mBadEggAlert;
        public InfoView mInfoView;

    // shows the arrival details of this egg
    public void showInfoView() {
        // Uses the values stored by the last configureEgg call.
        mInfoView.configure(mArrivalSeconds, mPosition, mFreshnessPeriodSeconds);
        animateInInfoView();
    }

    // shows the hint to use this egg first
    public void showOldestFreshInfoView() {
        mInfoView.configureAsFreshest(mPosition);
        animateInInfoView();
    }

    public void animateInInfoView() {
        // Slides in only from INVISIBLE, so repeat calls on an open dialog do nothing. During an
        // out-animation the view is still VISIBLE, so a call made then also does nothing.
        if(mInfoView.getVisibility() == View.INVISIBLE) {
            mInfoView.setVisibility(View.VISIBLE);

                // Translation is in pixels: left-column dialogs start 300 px to the left and
                // right-column ones 300 px to the right, both ending at 0 over 300 ms while fading
                // in.
                int direction = mPosition == EggMinderView.DialogPosition.DialogPositionLeft ? -1 : 1;
            ObjectAnimator dialogTranslateIn = ObjectAnimator.ofFloat(mInfoView, "translationX",
                    direction* 300, 0);
                    dialogTranslateIn.setDuration(300).start();
            ObjectAnimator alphaIn = ObjectAnimator.ofFloat(mInfoView, "alpha", 0, 1);
                    alphaIn.setDuration(300).start();
        }
    }

    public void animateOutInfoView() {
        if(mInfoView.getVisibility() == View.VISIBLE) {

            // first do the alpha anim
            ObjectAnimator alphaOut = ObjectAnimator.ofFloat(mInfoView, "alpha", 1,0);
            alphaOut.setDuration(300).start();

            int direction = mPosition == EggMinderView.DialogPosition.DialogPositionLeft ? -1 : 1;
            ObjectAnimator dialogTranslateOut = ObjectAnimator.ofFloat(mInfoView, "translationX",
                    0, direction * 300);
            dialogTranslateOut.setDuration(300);
            dialogTranslateOut.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Set to INVISIBLE only when the slide ends. INVISIBLE keeps the dialog's
                    // layout space and is the state animateInInfoView checks for.
                    mInfoView.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            dialogTranslateOut.start();
        }


    }

    public void configureAsOldestFresh() {
        int resId = R.drawable.eggminder_carton_freshegg;
        // The ring image is swapped to the fresh-egg drawable, replacing the bad-egg image
        // configureEgg may have set.
        mRingImageView.setVisibility(View.VISIBLE);
        mRingImageView.setImageResource(resId);
    }

    public void configureEgg(long arrivalSeconds, EggMinderView.DialogPosition position, long freshnessPeriodSeconds) {
        mArrivalSeconds = arrivalSeconds;
        mPosition = position;
        mFreshnessPeriodSeconds = freshnessPeriodSeconds;

        // mEggLayout, the horiz layout has mEggFrame and mInfoView
        mEggLayout.removeAllViews();

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);

        // Left-column dialogs are added before the frame so they sit to its left; right-column
        // dialogs come after it.
        if(mPosition == EggMinderView.DialogPosition.DialogPositionLeft) {
            mEggLayout.addView(mInfoView);
            // Despite their names these are -12 dp and -5 dp margins, pulling the frame up and
            // toward the next view so the eggs overlap.
            int pxQuarter = Utils.pixelsFromDP(mCtx, -12);
            int pxEigth = Utils.pixelsFromDP(mCtx, -5);
            layoutParams.setMargins(0, pxQuarter, pxEigth, 0);
            mEggFrame.setLayoutParams(layoutParams);
            mEggLayout.addView(mEggFrame);
        }
        else { // DialogPositionRight
            int pxQuarter = Utils.pixelsFromDP(mCtx, -12);
            // The right column also gets a -8 dp left margin.
            int pxSixteenth = Utils.pixelsFromDP(mCtx, -8);
            int pxEigth = Utils.pixelsFromDP(mCtx, -5);
            layoutParams.setMargins(pxSixteenth, pxQuarter, pxEigth, 0);
            mEggFrame.setLayoutParams(layoutParams);
            mEggLayout.addView(mEggFrame);
            mEggLayout.addView(mInfoView);
        }

        if(mArrivalSeconds == 0) {
            // INVISIBLE keeps the empty slot's size, so the rest of the column keeps its position.
            this.setVisibility(View.INVISIBLE);
        }
        else {
            this.setVisibility(View.VISIBLE);
            Long nowSeconds = new Date().getTime() / 1000;
            long expiresTime = nowSeconds - freshnessPeriodSeconds;
            // The same test as EggMinderView: an arrival exactly at the cutoff counts as expired.
            boolean isFresh = mArrivalSeconds > expiresTime;

            if(isFresh) {
                mBadEggAlert.setVisibility(View.INVISIBLE);
                mRingImageView.setVisibility(View.INVISIBLE);
            }
            else {
                mBadEggAlert.setVisibility(View.VISIBLE);
                mRingImageView.setVisibility(View.VISIBLE);
                mRingImageView.setImageResource(R.drawable.eggminder_carton_badegg);
            }
        }
    }

    public void setOnEggClickListener(OnClickListener listener) {
        mEggButton.setOnClickListener(listener);
    }

    public final void init(Context context) {
        mCtx = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.em_egg_view, this, true);

        mEggLayout = this.findViewById(R.id.egg_layout);
            mEggFrame = this.findViewById(R.id.egg_frame);
                 mRingImageView = this.findViewById(R.id.ring);
                 mEggButton = this.findViewById(R.id.egg_button);
                 mBadEggAlert = this.findViewById(R.id.badegg_alert);
                mInfoView = this.findViewById(R.id.info_view);

        // Stays hidden until configureEgg receives a non-zero arrival.
        this.setVisibility(View.INVISIBLE);
        this.setClipChildren(false);

        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        this.setLayoutParams(layoutParams);

    }

    public EggView(Context context) {
        super(context);
        init(context);
    }

    public EggView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
