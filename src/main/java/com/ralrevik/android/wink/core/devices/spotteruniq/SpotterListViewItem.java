/*
 * Draws the four-button spotter as a background image with one overlay for each quadrant (NW, NE,
 * SW, SE) and turns taps into button presses. onTouchEvent feeds a GestureDetector. onDown picks
 * the quadrant under the finger, and only if that placement is in mButtonLocations does it show
 * the overlay and record the placement. onSingleTapUp reports the placement to the ButtonListener
 * and hides all overlays. setV2 fills mButtonLocations from the pod's button fields and turns
 * touch on, while setV1 and setButton turn touch off, so the view either takes input or only shows
 * a button.
 */
package com.ralrevik.android.wink.core.devices.spotteruniq;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.ralrevik.android.wink.api.Capabilities;
import com.ralrevik.android.wink.api.FieldType;
import com.ralrevik.android.wink.api.spotter.SensorPod;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SpotterListViewItem extends SectionedListViewItem
        implements GestureDetector.OnGestureListener{
    /**
     * View type string that list sections return so rows of this kind can be recycled.
     */
    public static String TYPE = "spotter_uniq";

    public interface ButtonListener {
        void onButtonPressed(FieldType.Placement placement);
    }

    public ImageView mBackground;
    public ImageView mNWButton;
    public ImageView mNEButton;
    public ImageView mSWButton;
    public ImageView mSEButton;

    /**
     * When false, onTouchEvent returns false at once and the gesture detector never sees the
     * touch.
     */
    public boolean mTouchable = true;

    public GestureDetector mGestureDetector;

    public ButtonListener mButtonListener;
    /**
     * Placement accepted by the most recent onDown; reset hides the overlays but leaves this value
     * unchanged.
     */
    public FieldType.Placement mPlacement;

    /**
     * Placements that have a physical button. Only setV2 fills it, so until setV2 runs onDown
     * rejects every quadrant.
     */
    public Set<FieldType.Placement> mButtonLocations = new HashSet<FieldType.Placement>();

    public SpotterListViewItem(Context context) {
        super(context);
        // The detector calls back into this view's OnGestureListener methods.
        mGestureDetector = new GestureDetector(getContext(), this);
        createView();
    }

    public final void createView() {
        createView(R.layout.spotter_uniq_listview);

        mBackground = (ImageView) findViewById(R.id.background);
        mNEButton = (ImageView) findViewById(R.id.ne_button);
        mNWButton = (ImageView) findViewById(R.id.nw_button);
        mSEButton = (ImageView) findViewById(R.id.se_button);
        mSWButton = (ImageView) findViewById(R.id.sw_button);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Which quadrant of the view was touched
        boolean middleW = (e.getX() - (getWidth()/2) < 0);
        // middleW is true in the left half and middleH in the top half. For example, on a
        // 200-pixel-wide view a touch at x=50 gives 50-100<0, so it counts as left.
        boolean middleH = (e.getY() - (getHeight()/2) < 0);

        // Returning true keeps the gesture alive so that onSingleTapUp follows. Returning false
        // for a quadrant without a button makes onTouchEvent decline the down event, and the view
        // then gets nothing more from that gesture.
        if (middleH && middleW && mButtonLocations.contains(FieldType.Placement.NW)) {
            mPlacement = FieldType.Placement.NW;
            mNWButton.setVisibility(View.VISIBLE);
            return true;
        } else if (middleH && !middleW && mButtonLocations.contains(FieldType.Placement.NE)) {
            mPlacement = FieldType.Placement.NE;
            mNEButton.setVisibility(View.VISIBLE);
            return true;
        } else if (!middleH && middleW && mButtonLocations.contains(FieldType.Placement.SW)) {
            mPlacement = FieldType.Placement.SW;
            mSWButton.setVisibility(View.VISIBLE);
            return true;
        } else if (!middleH && !middleW && mButtonLocations.contains(FieldType.Placement.SE)) {
            mPlacement = FieldType.Placement.SE;
            mSEButton.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        // A press is reported only when both a listener and a placement are set; the overlays are
        // hidden either way.
        if (mButtonListener != null && mPlacement != null) {
            mButtonListener.onButtonPressed(mPlacement);
        }
        reset();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchable) {
            return false;
        }
        // A cancelled gesture never reaches onSingleTapUp, so the highlighted overlay is hidden
        // here instead.
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            reset();
        }
        return mGestureDetector.onTouchEvent(event);
    }

    public void reset() {
        mNEButton.setVisibility(View.INVISIBLE);
        mNWButton.setVisibility(View.INVISIBLE);
        mSEButton.setVisibility(View.INVISIBLE);
        mSWButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Older model: uses its own background image and ignores touches.
     */
    public void setV1(){
        mTouchable = false;
        mBackground.setImageResource(R.drawable.ui_spotter_background);
    }

    /**
     * Clearing first keeps placements from an earlier pod from surviving when the item is reused
     * for another pod.
     */
    public void setV2(SensorPod sensorPod) {
        mTouchable = true;
        mButtonLocations.clear();
        Capabilities capabilities = sensorPod.getCapabilities();
        if (capabilities != null) {
            List<FieldType> fields = capabilities.getFilteredFields(Capabilities.getButtonTypes(), sensorPod);
            for(FieldType f : fields) {
                mButtonLocations.add(f.getPlacement());
            }
        }
        mBackground.setImageResource(R.drawable.ui_spotteruniq_background);
    }

    /**
     * Draws the configure image over one quadrant without hiding the others. The image numbers do
     * not follow quadrant order: NE uses button1, NW button2, SE button3 and SW button4.
     */
    public void setButton(FieldType.Placement placement) {
        mTouchable = false;
        switch (placement) {
        case NW:
            mNWButton.setImageResource(R.drawable.ui_spotteruniq_button2_configure);
            mNWButton.setVisibility(VISIBLE);
            break;
        case NE:
            mNEButton.setImageResource(R.drawable.ui_spotteruniq_button1_configure);
            mNEButton.setVisibility(VISIBLE);
            break;
        case SW:
            mSWButton.setImageResource(R.drawable.ui_spotteruniq_button4_configure);
            mSWButton.setVisibility(VISIBLE);
            break;
        case SE:
            mSEButton.setImageResource(R.drawable.ui_spotteruniq_button3_configure);
            mSEButton.setVisibility(VISIBLE);
            break;
        }
    }

    public void setButtonListener(ButtonListener listener) {
        mButtonListener = listener;
    }
}
