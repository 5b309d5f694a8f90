/*
 * A bar that inflates the same layout as ConfigurableActionBar but only wires its left and right
 * buttons to onCancel and onDone of one listener. It never changes the buttons' text or
 * visibility, so they show whatever the layout defines.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ralrevik.android.wink.core.R;

public class EditActionBarView extends LinearLayout {

    public interface OnEditActionBarViewListener {
        void onDone();
        void onCancel();
    }

    public Context mContext;
    public OnEditActionBarViewListener mListener;
    public Button mCancel;
    public Button mDone;


    public EditActionBarView(Context context) {
        super(context);
        init(context);
    }

    public EditActionBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditActionBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }


    public final void init(Context context) {
        mContext = context;
        // The inflated content is attached to this view, so the lookups below find the left and
        // right buttons.
        LayoutInflater.from(context).inflate(R.layout.configurable_action_bar, this, true);
        mCancel = (Button)findViewById(R.id.left_button);
        mDone = (Button)findViewById(R.id.right_button);
        mCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onCancel();
                }
            }
        });
        mDone.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fires on every click while a listener is set; setDoneEnabled blocks it by
                // disabling the button.
                if (mListener != null) {
                    mListener.onDone();
                }
            }
        });

    }

    public void setDoneEnabled(boolean enabled) {
        mDone.setEnabled(enabled);
    }

    /**
     * Null is allowed, because the click handlers check for it.
     */
    public void setOnEditActionBarViewListener(OnEditActionBarViewListener listener) {
        mListener = listener;
    }


}
