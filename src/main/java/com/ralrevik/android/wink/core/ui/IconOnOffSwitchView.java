/*
 * A two-sided on/off switch drawn as a rounded track with a highlighted half, plus an icon on each
 * side. A tap on the unselected icon flips mIsOn, recolours both icons and redraws. The tap then
 * reports the new state to the registered listener. setOn changes the state from code without
 * notifying the listener.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class IconOnOffSwitchView extends FrameLayout {
    public ColorableImageView mOffIcon;
    public ColorableImageView mOnIcon;

    public Paint mBackgroundPaint;
    public Paint mSelectedPaint;

    /**
     * Both fields hold colour resource ids, not colours. updateIconColors resolves them each time
     * it runs.
     */
    public int mSelectedIconColor = R.color.white;
    public int mDeselectedIconColor = R.color.wink_dark_slate;

    public boolean mIsOn = false;

    public OnOffChangeListener mListener;

    public IconOnOffSwitchView(Context ctx, AttributeSet attrs) {
        this(ctx, attrs, 0);
    }

    public IconOnOffSwitchView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init();
    }

    public IconOnOffSwitchView(Context ctx) {
        this(ctx, null);
    }

    /**
     * The icons must be found before updateIconColors uses them. setWillNotDraw(false) is needed
     * because a FrameLayout skips onDraw by default.
     */
    public final void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.icon_on_off_switch_view, this, true);

        mOffIcon = (ColorableImageView) findViewById(R.id.off_icon);
        mOnIcon = (ColorableImageView) findViewById(R.id.on_icon);
        updateIconColors();
        mSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mSelectedPaint.setColor(getResources().getColor(R.color.wink_blue));
        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setColor(getResources().getColor(R.color.wink_light_slate_40));

        setWillNotDraw(false);
        initEvents();
    }

    /**
     * Each listener acts only when its side is not already selected. Tapping the active side
     * neither redraws nor notifies.
     */
    public final void initEvents() {
        mOffIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mIsOn) {
                    setOn(false);
                    if (mListener != null) {
                        mListener.isOnChanged(mIsOn);
                    }
                }
            }
        });

        mOnIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!mIsOn) {
                    setOn(true);
                    if (mListener != null) {
                        mListener.isOnChanged(mIsOn);
                    }
                }
            }
        });
    }

    /**
     * Both shapes use a corner radius of half the height, which gives a pill shape. For example,
     * width 200 and height 60 give a track from 0 to 200 with radius 30; when on, the highlight
     * spans 100 to 200. The child icons are drawn afterwards by dispatchDraw, so they sit on top.
     */
    @Override
    public void onDraw(Canvas canvas) {
        RectF background = new RectF();
        background.left = 0;
        background.right = getWidth();
        background.top = 0;
        background.bottom = getHeight();
        canvas.drawRoundRect(background, getHeight()/2, getHeight()/2, mBackgroundPaint);

        RectF selected = new RectF();
        if(mIsOn) {
            selected.left = getWidth()/2;
            selected.right = getWidth();
        } else {
            selected.left = 0;
            selected.right = getWidth()/2;
        }
        selected.top = 0;
        selected.bottom = getHeight();
        canvas.drawRoundRect(selected, getHeight()/2, getHeight()/2, mSelectedPaint);
        super.onDraw(canvas);
    }

    /**
     * Returning early on no change avoids a needless recolour and invalidate.
     */
    public void setOn(boolean isOn) {
        if(isOn == mIsOn) {
            return;
        }
        mIsOn = isOn;
        updateIconColors();
        invalidate();
    }

    /**
     * The selected side gets the white icon and the other side gets dark slate. When off, the off
     * icon is white.
     */
    public final void updateIconColors() {
        mOffIcon.setColor(getResources().getColor(mIsOn ? mDeselectedIconColor : mSelectedIconColor));
        mOnIcon.setColor(getResources().getColor(mIsOn ? mSelectedIconColor: mDeselectedIconColor));
    }

    public void setOnOffChangeListener(OnOffChangeListener listener) {
        mListener = listener;
    }

    public interface OnOffChangeListener {
        void isOnChanged(boolean isOn);
    }
}
