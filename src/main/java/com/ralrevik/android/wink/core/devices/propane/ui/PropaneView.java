/*
 * Shows a propane tank's level as a tank fill height, a color and a fraction label, and opens the
 * tare-change activity for the current tank. setPropaneTank or updateDisplay stores the model,
 * then populateMainView rounds its "remaining" value into one of five buffered steps. That step
 * drives both updateTime, which sets the label, and updatePropane, which sets the fill. The
 * new-tank button uses the stored model when clicked and is disabled while the model reports no
 * connection.
 */
package com.ralrevik.android.wink.core.devices.propane.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.propane.PropaneTank;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.propane.activity.PropaneTareChangeActivity;
import com.ralrevik.android.wink.core.util.Utils;

public class PropaneView extends RelativeLayout {

    public PropaneTank mPropaneTank = null;
    public PropaneDrawable mPropaneSpace;
    public TextView mTime;
    public TextView mRemaining;
    public ImageView mShimmer;
    public Context mContext;
    public Button mNewTankButton;

    public PropaneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PropaneView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public PropaneView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Returns the remaining value rounded to the nearest 1/4, with a minimum of 1/8
     *
     * @return rounded fraction value
     */
    public final double calculateBufferedRemaining() {
        // Example: 0.3 becomes 1/4, 0.6 becomes 1/2 and 0.05 becomes 1/8, so the result is never
        // below 1/8.
        double remaining = mPropaneTank.getDisplayDoubleValue("remaining");
        double buffered = 0;
        if (remaining < 1. / 8.) {
            buffered = 1. / 8.d;
        } else if (remaining < 3. / 8.) {
            buffered = 1. / 4.d;
        } else if (remaining < 5. / 8.) {
            buffered = 1. / 2.d;
        } else if (remaining < 7. / 8.) {
            buffered = 3. / 4.d;
        } else {
            buffered = 1;
        }
        return buffered;
    }

    /**
     * Returns the fraction of propane remaining
     *
     * @return String fraction displayed on the view.
     */
    public final String fractionString(double fraction) {
        String full = mContext.getString(R.string.full);
        String fractionString;
        // Buffered steps map as follows: 1/8 gives the replace message, 1/4 gives "< 1/4", 1/2 and
        // 3/4 give their own labels, and 1 gives the full string alone.
        if (fraction <= 0.125) {
            fractionString = mContext.getString(R.string.time_to_replace);
        } else if (fraction <= 0.25) {
            fractionString = "< 1/4 " + full;
        } else if (fraction <= 1. / 2.) {
            fractionString = "1/2 " + full;
        } else if (fraction <= 3. / 4.) {
            fractionString = "3/4 " + full;
        } else {
            fractionString = full;
        }

        return fractionString;
    }

    public final void init(Context context) {
        mContext = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaching to this layout lets the findViewById calls below find the inflated children,
        // and R.id.propane_fill must be a PropaneDrawable.
        inflater.inflate(R.layout.propane_layout, this, true);
        mPropaneSpace = (PropaneDrawable) findViewById(R.id.propane_fill);
        mTime = (TextView) findViewById(R.id.time_left);
        mRemaining = (TextView) findViewById(R.id.time_remaining);
        mShimmer = (ImageView) findViewById(R.id.propane_sheen);
        mNewTankButton = (Button) findViewById(R.id.new_tank_button);
        mNewTankButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the model at click time, so clicks do nothing until a tank has been set;
                // the tank's id is sent as "object_id".
                if (mPropaneTank != null) {
                    Intent intent = new Intent(getContext(), PropaneTareChangeActivity.class);
                    intent.putExtra("object_id", mPropaneTank.getId());
                    getContext().startActivity(intent);
                }
            }
        });
    }

    public final void loadContent() {
        populateMainView();
    }

    public final void populateMainView() {
        double fraction = calculateBufferedRemaining();
        updateTime(fraction);
        updatePropane(fraction);
    }

    public final void setOfflineMode() {
        // A missing "connection" value counts as connected, so the button stays enabled.
        if (mPropaneTank != null && !mPropaneTank.getDisplayBooleanValue("connection", true)) {
            mNewTankButton.setEnabled(false);
        } else {
            mNewTankButton.setEnabled(true);
        }
    }

    /**
     * Set up the view for a given Propane Tank
     *
     * @param propaneTank Model that the view represents
     */
    public void setPropaneTank(PropaneTank propaneTank, boolean hideNewTankButton) {
        if (hideNewTankButton) {
            // Nothing here sets the button visible again, so once it is hidden it stays GONE for
            // later calls.
            mNewTankButton.setVisibility(GONE);
        }
        updateDisplay(propaneTank);
        setOfflineMode();
    }

    /**
     * Update the display for a given model
     *
     * @param model Model that the view should display
     */
    public void updateDisplay(PropaneTank model) {
        // A null model leaves the earlier tank and display unchanged.
        if (model == null) {
            return;
        }
        mPropaneTank = model;
        loadContent();
    }

    /**
     * Change the view on the PropaneDrawable based on the remaining fraction
     *
     * @param remaining fraction of propane remaining in tank
     */
    public final void updatePropane(double remaining) {
        // The fill height grows linearly from a base: if Utils.scale returns 320 and 64, then a
        // remaining value of 0.5 gives 0.5*320+64 = 224.
        double height = Utils.scale(mContext, 160);
        double base = Utils.scale(mContext, 32);
        // The cast assumes the fill's parent is a RelativeLayout.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPropaneSpace.getLayoutParams();
        params.height = ((int) (height * remaining + base));
        mPropaneSpace.setLayoutParams(params);
        int color = getResources().getColor(R.color.wink_blue);
        int visibility = VISIBLE;
        // Fractions above 0 and up to 0.25 turn red; only an exact 0 hides the shimmer and uses
        // the clear color.
        if (remaining > 0 && remaining <= 0.25) {
            color = getResources().getColor(R.color.wink_red);
        } else if (remaining == 0) {
            color = getResources().getColor(R.color.clear_color);
            visibility = INVISIBLE;
        }
        mPropaneSpace.setColor(color);
        // Needed because PropaneDrawable.setColor does not redraw on its own.
        mPropaneSpace.postInvalidate();
        mShimmer.setVisibility(visibility);
    }

    /**
     * Update the time labels for the propane tank
     *
     * @param remaining fraction of propane remaining in tank
     */
    public final void updateTime(double remaining) {
        double percentage = remaining;
        int red = getResources().getColor(R.color.wink_red);
        int slate = getResources().getColor(R.color.wink_dark_slate);
        int textColor = slate;
        if (percentage <= 0.25) {
            textColor = red;
        }

        // Hidden on every call so that text from an earlier zero value does not linger.
        mRemaining.setVisibility(INVISIBLE);
        if (percentage == 0) {
            mRemaining.setText(R.string.replace_tank);
            mRemaining.setVisibility(VISIBLE);
        }
        mTime.setText(fractionString(percentage));
        mTime.setTextColor(textColor);
    }
}
