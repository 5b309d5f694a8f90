/*
 * A numbered label above a DipSwitch that reports toggles for its own index. The index and checked
 * state can be set at any time, but they only reach the views once the view is attached.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

/*
 * Displays the label above a toggle button which
 * toggles a specific index from the labeled index
 * above it.
 * Dependent on an attached layout, toggle label, and
 * toggle button have been found so listeners, indexes,
 * and labels are not dropped
 */
public class LabelAndToggleButton extends FrameLayout {
    public TextView mToggleLabel;
    public DipSwitch mDipSwitch;

    /**
     * mIndex and mChecked are stored so values set before attachment are applied in
     * onAttachedToWindow.
     */
    public int mIndex;
    public boolean mAttachedToWindow;
    public boolean mChecked;

    public LabelAndToggleButton.OnToggleListener mOnToggleListener;
    public Context mContext;

    public LabelAndToggleButton(Context ctx) {
        super(ctx);
        mContext = ctx;
    }

    public LabelAndToggleButton(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public LabelAndToggleButton(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
    }

    /**
     * The layout is inflated lazily on the first attach, and the mDipSwitch null check prevents
     * inflating again on reattach. The change listener is installed before setChecked(mChecked),
     * so that call reaches mOnToggleListener whenever it changes the switch state.
     * mOnToggleListener is called without a null check, so it must be set before any check change
     * after attach.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        if (mDipSwitch == null) {
            LayoutInflater.from(getContext()).inflate(R.layout.label_and_toggle, this, true);
            mDipSwitch= (DipSwitch) findViewById(R.id.toggle_switch);
            mToggleLabel = (TextView) findViewById(R.id.toggle_label);
        }
        mDipSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                mOnToggleListener.onToggle(mIndex, isChecked);
            }
        });
        mDipSwitch.setChecked(mChecked);
        configureToggleLabel();
    }

    public final void configureToggleLabel() {
        // The label is 1-based: index 0 shows "1" and index 7 shows "8".
        mToggleLabel.setText(String.format("%d", mIndex + 1));
    }

    /**
     * Before attachment this only stores the index, and the label is written in
     * onAttachedToWindow.
     */
    public void setIndex(int index) {
        this.mIndex = index;
        if (mAttachedToWindow) {
            configureToggleLabel();
        }
    }

    /**
     * Before attachment this only stores the value; after attachment it drives the switch, which
     * can fire the toggle listener.
     */
    public void setChecked(boolean isChecked) {
        mChecked = isChecked;
        if(mAttachedToWindow) {
            mDipSwitch.setChecked(mChecked);
        }
    }

    public void setOnToggleListener(OnToggleListener listener) {
        mOnToggleListener = listener;
    }

    public interface OnToggleListener {
        void onToggle(int index, boolean isChecked);
    }
}
