/*
 * Binds a window-covering object to a detail row with a seek bar, two end icons and a shade
 * drawing that grows or shrinks with the position. createView looks up the child views, converts
 * the shade height limits to pixels and wires the inputs. Icon taps and the end of a drag go
 * through setPosition, which moves the bar, redraws the shade and writes "position" into the
 * desired state. configure applies the server position without writing it back, then picks which
 * shade drawing to show from the device orientation.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.ralrevik.android.wink.api.Capabilities;
import com.ralrevik.android.wink.api.Configuration;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.BaseStateListViewItem;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

public class BlindControlListViewItem extends BaseStateListViewItem {

    public static final String TYPE = BlindControlListViewItem.class.getName();

    /**
     * These four limits are pixel values set in createView; setShadeHeight reads them, so they
     * stay 0 until createView has run.
     */
    public float mMaxHeightTopDown;
    public float mMaxHeightBottomUp;
    public float mMinHeightTopDown;
    public float mMinHeightBottomUp;
    public ColorableImageView mLeftIcon;
    public ColorableImageView mRightIcon;
    public SeekBar mPositionBar;
    public View mShadeTopDown;
    public View mShadeBottomUp;
    public ImageView mPullBottomUp;
    public ImageView mPullTopDown;

    public BlindControlListViewItem(Context context) {
        super(context);
    }

    public BlindControlListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void createView() {
        super.createView();

        // The dp sizes are turned into pixels here so the shade math in setShadeHeight can work
        // directly in layout pixels.
        mMaxHeightTopDown = Utils.pixelsFromDP(getContext(), 97.0F);
        mMaxHeightBottomUp = Utils.pixelsFromDP(getContext(), 85.0F);
        mMinHeightTopDown = Utils.pixelsFromDP(getContext(), 13.0F);
        mMinHeightBottomUp = Utils.pixelsFromDP(getContext(), 1.0F);

        mPositionBar = (SeekBar) findViewById(R.id.seekbar);
        mLeftIcon = (ColorableImageView) findViewById(R.id.left);
        mRightIcon = (ColorableImageView) findViewById(R.id.right);
        mShadeTopDown = findViewById(R.id.shade_coloring_top_down);
        mShadeBottomUp = findViewById(R.id.shade_coloring_bottom_up);
        mPullTopDown = (ImageView) findViewById(R.id.pull_top_down);
        mPullBottomUp = (ImageView) findViewById(R.id.pull_bottom_up);

        mLeftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left icon means position 0.0, the end whose drawable configureDirection sets to
                // the closed icon.
                setPosition(0.0, true);
            }
        });
        mRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Right icon means position 1.0, shown with the open drawable.
                setPosition(1.0, true);
            }
        });
        mPositionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // This fires on every progress change, so the shade follows the thumb live;
                // progress 0 to 100 becomes 0.0 to 1.0, and no state is sent here.
                setShadeHeight(progress / (double) 100);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The desired state is written only once the finger lifts, so a drag sends one
                // value instead of one per step.
                setPosition(seekBar.getProgress() / (double) 100, true);
            }
        });
    }

    private void setShadeHeight(double percent) {
        // Height falls as percent rises, and the int cast truncates: with a 97 px top-down
        // maximum, 0.5 gives (int) 48.5 = 48.
        int topDownShadeHeight = (int) (mMaxHeightTopDown * (1 - percent));
        int bottomUpShadeHeight = (int) (mMaxHeightBottomUp * (1 - percent));

        // Clamps to the minimum: with a 97 px maximum and 13 px minimum, percent 0.9 gives 9,
        // which is raised to 13, so the shade never vanishes even at 1.0.
        if (topDownShadeHeight < mMinHeightTopDown) {
            topDownShadeHeight = (int) mMinHeightTopDown;
        }

        if (bottomUpShadeHeight < mMinHeightBottomUp) {
            bottomUpShadeHeight = (int) mMinHeightBottomUp;
        }

        // The cast requires both shade views to sit in a RelativeLayout; another parent type would
        // throw ClassCastException.
        RelativeLayout.LayoutParams topDownShadeLayoutParams = (RelativeLayout.LayoutParams)
                mShadeTopDown.getLayoutParams();
        topDownShadeLayoutParams.height = topDownShadeHeight;
        RelativeLayout.LayoutParams bottomUpShadeLayoutParams = (RelativeLayout.LayoutParams)
                mShadeBottomUp.getLayoutParams();
        bottomUpShadeLayoutParams.height = bottomUpShadeHeight;

        // The edited params are set back on each view so the new height takes effect on the next
        // layout.
        mShadeTopDown.setLayoutParams(topDownShadeLayoutParams);
        mShadeTopDown.invalidate();
        mShadeBottomUp.setLayoutParams(bottomUpShadeLayoutParams);
        mShadeBottomUp.invalidate();
    }

    @Override
    public void configure(ObjectWithState blindObject, ObjectState stateFromServer) {
        super.configure(blindObject, stateFromServer);

        setTitle(blindObject.getName());
        // A null server state leaves bar and shade as they are; passing false shows the server
        // value without writing it back as a new desired state.
        if (stateFromServer != null) {
            setPosition(stateFromServer.getDoubleValue("position"), false);
        }
        // Runs after the position so the visible drawing and icons match the device orientation
        // even when no state arrived.
        configureDirection();
    }

    public final void configureDirection() {
        // Assumes the bound object is a WinkDevice; missing capabilities or configuration fall
        // back to NORMAL orientation.
        Capabilities capabilities =
                ((WinkDevice) mEffectObject).getCapabilities();
        if (capabilities == null) {
            capabilities = new Capabilities();
        }
        Configuration.Orientation orientation = Configuration.Orientation.NORMAL;
        if (capabilities.getConfiguration() != null) {
            orientation = capabilities.getConfiguration().getOrientation();
        }
        // TOP_BOTTOM shows only the bottom-up shade and pull with the shade icons; every other
        // orientation shows only the top-down set with the blind icons.
        if (Configuration.Orientation.TOP_BOTTOM.equals(orientation)) {
            mShadeBottomUp.setVisibility(View.VISIBLE);
            mPullBottomUp.setVisibility(View.VISIBLE);
            mShadeTopDown.setVisibility(View.GONE);
            mPullTopDown.setVisibility(View.GONE);

            mLeftIcon.setColoredImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_shades_topdown_closed));
            mRightIcon.setColoredImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_shades_topdown_open));
        } else {
            mShadeBottomUp.setVisibility(View.GONE);
            mPullBottomUp.setVisibility(View.GONE);
            mShadeTopDown.setVisibility(View.VISIBLE);
            mPullTopDown.setVisibility(View.VISIBLE);

            mLeftIcon.setColoredImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_blinds_closed));
            mRightIcon.setColoredImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_blinds_open));
        }

        // Both icons get the same tint after their drawables are replaced.
        mLeftIcon.setColor(getResources().getColor(R.color.wink_med_slate));
        mRightIcon.setColor(getResources().getColor(R.color.wink_med_slate));
    }


    @Override
    public int getLayoutRes() {
        return R.layout.blind_control_listview_item_detail;
    }

    @Override
    public int getStateLayoutRes() {
        return R.id.state_layout;
    }

    public void setPosition(double percent, boolean updateState) {
        // Percent is scaled and truncated for the bar, so 0.555 shows as 55; the SeekBar listener
        // may also run onProgressChanged and redraw the shade from that whole-number value.
        mPositionBar.setProgress((int) (percent * 100));
        setShadeHeight(percent);
        // Only user actions pass true; configure passes false.
        if (updateState) {
            mDesiredState.setValue("position", percent);
            onDesiredStateChange();
        }
    }
}
