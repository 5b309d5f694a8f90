/*
 * Shows and toggles one fridge ice maker, chosen by Location. setStatus stores the fridge,
 * location and listener, then renders Off, Full or On with matching colors. A click flips the
 * matching enabled flag on the fridge and notifies the listener, but does not redraw this view;
 * new text appears only on the next setStatus call. Clicks do nothing until setStatus has supplied
 * a fridge, or while the fridge reports no connection.
 */
package com.ralrevik.android.wink.core.devices.fridge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.fridge.Fridge;
import com.ralrevik.android.wink.core.R;

public class IceView extends RelativeLayout {

    public CacheableApiElement.UpdateStateListener mListener;
    public TextView mLabelView;
    public TextView mStatusView;
    public TextView mLocationView;
    public Location mLocation;
    public Fridge mFridge;

    public IceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public IceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IceView(Context context) {
        super(context);
        init(context);
    }


    public final void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.fridge_ice_view, this, true);
        mStatusView = (TextView) findViewById(R.id.status);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // mFridge and mLocation are assigned together in setStatus, so the null check also
                // guarantees mLocation is set.
                if(mFridge != null && mFridge.hasConnection(getContext())) {
                    String iceMakerKey;

                    if (mLocation.equals(Location.FREEZER)) {
                        iceMakerKey = "freezer_ice_maker_enabled";
                    } else {
                        iceMakerKey = "refrigerator_ice_maker_enabled";
                    }

                    // A missing flag counts as false, so the first click on an unreported ice
                    // maker turns it on.
                    boolean enabled = !mFridge.getDisplayBooleanValue(iceMakerKey, false);
                    mFridge.setState(iceMakerKey, enabled);
                    if (mListener != null) {
                        mListener.onStateChanged(mFridge);
                    }
                }
            }
        });
        mLabelView = (TextView) findViewById(R.id.ice_label);
        mLocationView = (TextView) findViewById(R.id.location);
    }

    /**
     *
     * @param fridge fridge whose ice maker state is shown
     * @param location Location where this view is at
     * @param iceMakerCount number of ice makers; the location label is shown when there is more than one
     * @param listener UpdateStateListener
     */
    public void setStatus(Fridge fridge, Location location, int iceMakerCount, CacheableApiElement.UpdateStateListener listener) {
        mFridge = fridge;
        mListener = listener;
        mLocation = location;
        boolean enabled;
        boolean full;

        // Any location other than FREEZER reads the refrigerator keys.
        if (Location.FREEZER.equals(location)) {
            enabled = mFridge.getDisplayBooleanValue("freezer_ice_maker_enabled", false);
            full = mFridge.getDisplayBooleanValue("freezer_ice_maker_full", false);
        } else {//FRIDGE
            enabled = mFridge.getDisplayBooleanValue("refrigerator_ice_maker_enabled", false);
            full = mFridge.getDisplayBooleanValue("refrigerator_ice_maker_full", false);
        }

        // Off takes precedence over Full, and Full over On. For example, enabled with full true
        // shows Full in blue, while disabled with full true shows Off in dark slate.
        int stringId = R.string.on;
        if (!enabled) {
            stringId = R.string.off;
        } else if (full) {
            stringId = R.string.full;
        }
        boolean isOff = stringId == R.string.off;
        int color = getResources().getColor(isOff  ? R.color.wink_dark_slate : R.color.wink_blue);
        mStatusView.setText(stringId);
        mStatusView.setTextColor(color);
        // The location word appears only when the fridge has more than one ice maker, in the same
        // color as the status.
        if (iceMakerCount > 1) {
            mLocationView.setText(mLocation.equals(Location.FREEZER) ? R.string.iceview_freezer : R.string.iceview_fridge);
            mLocationView.setTextColor(color);
            mLocationView.setVisibility(View.VISIBLE);
        }else{
            mLocationView.setVisibility(View.GONE);
        }

        mLabelView.setBackgroundResource(isOff ? R.drawable.ice_dark_background : R.drawable.ice_blue_background);

    }

    public Context mContext;

    public enum Location{
        REFRIGERATOR,
        FREEZER,
    }
}
