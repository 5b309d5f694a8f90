/*
 * Draws an egg carton as two columns of seven EggView slots and keeps each slot's display in step
 * with an Eggtray. init inflates the layout and builds the columns, appending every EggView to
 * mEggViews in creation order. setEggtray stores the tray and calls loadContent, which configures
 * each slot from its arrival time and the tray's freshness period, then marks the fresh egg with
 * the earliest arrival with a ring; setEggtray then opens that egg's hint. Clicking any egg shows
 * its own info view and hides every other one.
 */
package com.ralrevik.android.wink.core.devices.eggminder.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.eggminder.Eggtray;
import com.ralrevik.android.wink.core.R;

import java.util.ArrayList;
import java.util.Date;

public class EggMinderView extends RelativeLayout {

    public Context mContext;

    public Eggtray mEggtray;

    public enum DialogPosition {
        DialogPositionLeft,
        DialogPositionRight
    }

    public ArrayList<EggView> mEggViews;

    /**
     * Index into mEggViews of the earliest-arrived fresh egg, or -1 when there is none; it is 0
     * until the first loadContent runs.
     */
    public int mOldestFreshEggIndex;

    public void setEggtray(Eggtray eggtray) {
        mEggtray = eggtray;
        loadContent();

        // Runs after loadContent, so it uses the index just computed.
        if(mOldestFreshEggIndex >= 0) {
            EggView ev = mEggViews.get(mOldestFreshEggIndex);
            ev.showOldestFreshInfoView();
        }
    }

    public final void loadContent() {
        if(mEggtray == null)
            return;

        // reset the indicator for which egg has been in the carton the longest
        //   so we can show a green ring
        int prevOldestFreshEggIndex = mOldestFreshEggIndex;

        mOldestFreshEggIndex = -1;

        // All times are in seconds. An egg is fresh when it arrived after now minus the period:
        // with now 1,000,000 and a period of 604,800 the cutoff is 395,200, so an egg that arrived
        // at 400,000 is fresh.
        long nowSeconds = new Date().getTime() / 1000;
        long eggExpireTime = nowSeconds - mEggtray.freshness_period;
        long oldestArrivalSeconds = Long.MAX_VALUE;

        // mEggtray.eggs must have at least as many entries as there are views (14), or this loop
        // reads past the end of the array.
        for(int i = 0; i < mEggViews.size(); i++) {
            long eggTimeSeconds = mEggtray.eggs[i];

            // while we're at it, record which index has the oldest fresh egg
            if(eggTimeSeconds > eggExpireTime && eggTimeSeconds < oldestArrivalSeconds) {
                mOldestFreshEggIndex = i;
                oldestArrivalSeconds = eggTimeSeconds;
            }

            /*
            The first seven eggs form the left column; their dialogs pop out to the left,
                the dialogs of the right column pop out to the right.
             */
            DialogPosition position = i < 7 ? DialogPosition.DialogPositionLeft : DialogPosition.DialogPositionRight;

            EggView eggView =  mEggViews.get(i);
            eggView.configureEgg(eggTimeSeconds, position, mEggtray.freshness_period);

        }

        // Hides the previous hint only when the oldest fresh egg has moved to another slot or
        // there is no fresh egg left.
        if(prevOldestFreshEggIndex >= 0 && prevOldestFreshEggIndex != mOldestFreshEggIndex) {
            EggView prevOldestFreshEggView = mEggViews.get(prevOldestFreshEggIndex);
            prevOldestFreshEggView.animateOutInfoView();
        }

        if(mOldestFreshEggIndex != -1) {
            EggView eggView = mEggViews.get(mOldestFreshEggIndex);
            // Must follow the configureEgg loop, which hides the ring on fresh eggs; reversing the
            // order would erase this ring.
            eggView.configureAsOldestFresh();
            eggView.invalidate();
        }
    }

    // creates an egg view and keeps it in the ordered list of egg views
    private EggView getNewEggView() {
        final EggView eggView = new EggView(mContext);

        eggView.setOnEggClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // show the clicked egg's info view and hide all the others
                for(EggView ev : mEggViews) {

                    // Compared by identity against the egg captured when its listener was created.
                    if(eggView == ev) {
                        ev.showInfoView();
                    }
                    else {
                        ev.animateOutInfoView();
                    }
                }

            }
        });

        // The list index becomes the egg's slot number in mEggtray.eggs.
        mEggViews.add(eggView);
        return eggView;
    }

    public final void init(Context context) {
        mContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.em_layout, this, true);
        mEggViews = new ArrayList<EggView>();

        LinearLayout eggHorizLayout = this.findViewById(R.id.egg_horiz_layout);
        // Lets the info views, which are slid sideways during animation, draw outside the parent's
        // bounds.
        eggHorizLayout.setClipChildren(false);

        for(int j = 0; j < 2; j++) {
            LinearLayout eggVertLayout = new LinearLayout(mContext);
            eggVertLayout.setOrientation(LinearLayout.VERTICAL);
            eggVertLayout.setClipChildren(false);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            eggVertLayout.setLayoutParams(layoutParams);

            for (int i = 0; i < 7; i++) {
                // Inserting at index 0 stacks the eggs bottom-up, so the first egg created in a
                // column sits at its bottom.
                eggVertLayout.addView(getNewEggView(), 0);
            }

            eggHorizLayout.addView(eggVertLayout);
        }
    }

    public EggMinderView(Context context) {
        super(context);
        init(context);
    }

    public EggMinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EggMinderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

}
