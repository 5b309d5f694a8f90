/*
 * Draws a four-button remote image with a button grid over it and turns taps on the grid into
 * button presses. Each touch event goes both to a gesture detector and to a pressed-row tracker.
 * ACTION_DOWN records the row under the finger so onDraw can shade it, and a single tap calls the
 * listener, whose returned brightness is shown as a seven-bar indicator for two seconds. onDraw
 * also records the grid padding that buttonIndexFromEvent uses, so hit testing depends on a draw
 * having run. configureRemote must run before the first draw, since onDraw reads mRemote.
 */
package com.ralrevik.android.wink.core.devices.remote.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FourButtonRemoteView extends View {

    public static final Logger log = LoggerFactory.getLogger(FourButtonRemoteView.class);
    /**
     * The returned brightness is stored in mBrightness. onDraw lights 7 times that many bars, so
     * values from 0 to 1 cover zero to seven bars, and a negative value shows no indicator.
     */
    public interface FourButtonRemoteViewListener{ double onButtonPressed(int buttonIndex); }

    public GestureDetectorCompat mDetector;
    public Paint mPaint;
    public Paint mFilterPaint;

    public FourButtonRemoteViewListener mListener;
    public Remote mRemote;

    /**
     * These are the grid insets recomputed on each onDraw; they are 0 before the first draw.
     */
    public float mPaddingX;
    public float mPaddingY;

    /**
     * -1 means that no row is currently shaded as pressed.
     */
    public int mPressedButtonIndex = -1;

    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A negative value hides the brightness indicator; the delayed runnable in onButtonPressed
     * sets it back to -1.
     */
    public double mBrightness = -1;

    public FourButtonRemoteView(Context context) {
        this(context, null);
    }

    public FourButtonRemoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FourButtonRemoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Clears the will-not-draw flag so that Android calls onDraw for this view.
        setWillNotDraw(false);

        createView();
    }

    /**
     * The remote is drawn half transparent when "ready" is false (a missing value counts as true),
     * and onTouchEvent ignores touches in that case too.
     */
    public void configureRemote(Remote remote){

        mRemote = remote;

        setAlpha(mRemote.getDisplayBooleanValue("ready", true) ? 1f : .5f);

        invalidate();
    }

    public final void createView(){

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);

        mFilterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mFilterPaint.setStyle(Paint.Style.FILL);
        int color = getResources().getColor(R.color.wink_light_slate);
        // Tints every button icon with the slate colour through a colour filter.
        mFilterPaint.setColorFilter(Utils.getColorFilter(color));

        // A single tap inside the grid fires that row's press and clears the shading; a tap
        // outside returns false.
        mDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener(){
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int index = buttonIndexFromEvent(e);
                if(index != -1){
                    onButtonPressed(index);
                    mPressedButtonIndex = -1;
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Each press stores the new brightness and removes any pending hide from this view's handler,
     * so repeated presses restart the two-second window.
     */
    public final void onButtonPressed(int index){
        mBrightness = ((ZigbeeRemoteView.RemoteSection) mListener).onButtonPressed(index);
        // hide the brightness indicator again after two seconds
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mBrightness = -1;
                invalidate();
            }
        }, 2000);
    }

    /**
     * The height is fixed to the remote drawable's intrinsic height, and the width follows the
     * parent's spec.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable d = getResources().getDrawable(R.drawable.lutron_remote);

        super.onMeasure(widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(d.getIntrinsicHeight(), MeasureSpec.EXACTLY));
    }

    @Override
    public void onDraw(Canvas canvas) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lutron_remote);

        // Centres the bitmap horizontally; x is its left edge and is reused to place the
        // brightness bars.
        float x = (canvas.getWidth()-bitmap.getWidth())/2;

        canvas.drawBitmap(bitmap, x, 0, null);

        // The grid starts 48 scaled units inside the image's left edge, mirrors that on the right,
        // and is inset 32 units at the top and bottom.
        mPaddingX = x + Utils.scale(getContext(), 48);

        mPaddingY = Utils.scale(getContext(), 32);

        int color = getResources().getColor(R.color.wink_light_slate);
        float scale = Utils.scale(getContext(), 1);
        mPaint.setColor(color);
        canvas.drawRect(mPaddingX-scale, mPaddingY, mPaddingX, getHeight() - mPaddingY, mPaint);
        canvas.drawRect(getWidth()-mPaddingX, mPaddingY, getWidth()-mPaddingX+scale, getHeight()-mPaddingY, mPaint);

        // For example, a height of 400 with a padding of 32 gives (400 - 64) / 4 = 84 per row.
        float rowHeight = (getHeight() - mPaddingY*2f)/4f;

        // In local group mode the icons from top to bottom are on, up, down and off; otherwise
        // every row shows the shortcut icon.
        int[] assignments = new int[4];
        if(mRemote.isInLocalGroupMode()){
            assignments = new int[]{R.drawable.ic_light_on, R.drawable.ic_arrow_up, R.drawable.ic_arrow_down, R.drawable.ic_light_off};
        }
        else{
            Arrays.fill(assignments, R.drawable.ic_shortcut);
        }

        for (int i = 0; i < 4; i++) {
            float y = mPaddingY + rowHeight*i;

            mPaint.setColor(color);
            // Draws the separator line along the top edge of each row.
            canvas.drawRect(mPaddingX-scale, y-scale, getWidth()-mPaddingX+scale, y, mPaint);

            if(mPressedButtonIndex == i){
                log.debug("drawing filled ");
                mPaint.setColor(getResources().getColor(R.color.light_gray));
                canvas.drawRect(mPaddingX, y, getWidth() - mPaddingX, y + rowHeight - scale, mPaint);
            }

            // Zero means no icon resource, so the row is left without an icon.
            if(assignments[i]!=0){
                Bitmap button = BitmapFactory.decodeResource(getResources(), assignments[i]);
                canvas.drawBitmap(button, mPaddingX, y, mFilterPaint);
            }
        }

        mPaint.setColor(color);
        // Closes the grid with a line along its bottom edge.
        canvas.drawRect(mPaddingX-scale, getHeight() - mPaddingY - scale, getWidth()-mPaddingX+scale, getHeight()-mPaddingY+scale, mPaint);

        // brightness indicator: seven bars beside the remote, lit from the bottom up
        if(mBrightness >= 0){
            // For example, a brightness of 0.5 gives numLit = 3, because 3.5 is truncated. The
            // bars are numbered 7 at the top down to 1 at the bottom, and a bar is white when its
            // number is at most numLit, so the bottom three light up.
            int numLit = (int) (7 * mBrightness);
            float buttonSpace = Utils.scale(getContext(), 8);
            float buttonMarginY = Utils.scale(getContext(), 16);
            float buttonHeight = (getMeasuredHeight()-(buttonSpace*6)-(buttonMarginY*2))/(7f);
            // The bars sit x pixels from the right edge, which is the right edge of the centred
            // bitmap, and are 8 scaled units wide.
            float left = getMeasuredWidth() - x;
            float right = left + Utils.scale(getContext(), 8);

            for (int i = 0; i < 7; i++) {
                float top = buttonMarginY +  (buttonHeight + buttonSpace)*i;
                int index = 7 - i;
                int color_res = index <= numLit ? R.color.white : R.color.wink_med_slate;
                mPaint.setColor(getResources().getColor(color_res));
                canvas.drawRect(left, top, right, top + buttonHeight, mPaint);
            }
        }
    }

    /**
     * Returns -1 for a point on or outside the grid border; otherwise the row comes from integer
     * division. For example, y = 150 with a padding of 32 and a row height of 84 gives 118 / 84 =
     * 1, the second button.
     */
    public final int buttonIndexFromEvent(MotionEvent event){

        float x = event.getX();
        float y = event.getY();

        int index = -1;
        if(x <= mPaddingX || x >= getMeasuredWidth() - mPaddingX
                || y <= mPaddingY || y >= getMeasuredHeight() - mPaddingY){
            return index;
        }
        else{
            float rowHeight = (getHeight() - mPaddingY*2f)/4f;
            index = (int) ((y-mPaddingY)/rowHeight);
        }

        return index;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Returning false here means the view does not receive the rest of the gesture.
        if(mRemote == null || !mRemote.getDisplayBooleanValue("ready", true)){
            return false;
        }

        // The detector sees the event before the switch, so on a tap the press fires before
        // ACTION_UP clears the shading.
        mDetector.onTouchEvent(event);

        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:

                mPressedButtonIndex = buttonIndexFromEvent(event);

                break;
            // Any movement also clears the shading, so the highlight shows only while the finger
            // stays still.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
                mPressedButtonIndex = -1;
                break;
        }

        invalidate();

        return true;
    }

    public void setZigbeeRemoteViewListener(FourButtonRemoteViewListener listener){
        mListener = listener;
    }
}
