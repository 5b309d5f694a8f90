/*
 * Shows a month and year with previous and next buttons, and steps one shared Calendar by one
 * month per click. Each click changes mDisplayedMonth in place, passes that same instance to the
 * OnMonthChangeListener, and then calls configureView. configureView refreshes the label, disables
 * next in the current month, and disables previous at mFirstMonth when that is set. The listener
 * is invoked directly, so setOnMonthChangeListener must be called before either button can be
 * pressed.
 */
package com.ralrevik.android.wink.core.devices.ac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MonthControlView extends RelativeLayout {

    /**
     * Starts at midnight on the first of the current month. The listener receives this object
     * itself, so a receiver that keeps it sees later clicks change it.
     */
    public Calendar mDisplayedMonth;
    public Context mContext;
    public Calendar mFirstMonth;
    public ColorableImageView mPrevButton;
    public ColorableImageView mNextButton;
    public TextView mMonthName;
    public MonthControlView.OnMonthChangeListener mOnMonthChangeListener;

    public MonthControlView(Context context) {
        super(context);
        init(context);
    }

    public MonthControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MonthControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void configureView() {
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM y");
        mMonthName.setText(sdf.format(mDisplayedMonth.getTime()));
        boolean enableLeft;
        boolean enableRight;
        boolean isCurrentMonth = BaseUtils.isEqualMonth(Calendar.getInstance(), mDisplayedMonth);
        boolean isFirstMonth = false;
        if (mFirstMonth != null) {
            isFirstMonth = BaseUtils.isEqualMonth(mFirstMonth, mDisplayedMonth);
        }
        // A button is disabled only on an exact month match with its limit, and a disabled button
        // is drawn at 0.3 alpha.
        enableRight = !isCurrentMonth;
        enableLeft = !isFirstMonth;

        mNextButton.setEnabled(enableRight);
        mNextButton.setAlpha(enableRight ? 1.0f : 0.3f);
        mPrevButton.setAlpha(enableLeft ? 1.0f : 0.3f);
        mPrevButton.setEnabled(enableLeft);

    }

    public final void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.month_control_view, this, true);
        mPrevButton = (ColorableImageView) findViewById(R.id.prev_button);
        mNextButton = (ColorableImageView) findViewById(R.id.next_button);
        mMonthName = (TextView) findViewById(R.id.month_name);
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisplayedMonth.add(Calendar.MONTH, -1);
                mOnMonthChangeListener.onMonthChanged(mDisplayedMonth);
                configureView();

            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisplayedMonth.add(Calendar.MONTH, 1);
                mOnMonthChangeListener.onMonthChanged(mDisplayedMonth);
                configureView();
            }
        });

        mDisplayedMonth = Calendar.getInstance();
        // Day 1 keeps Calendar.add from clamping. From a 31st, adding a month would land on the
        // last day of a shorter month and shift the day for every later step.
        mDisplayedMonth.set(Calendar.DAY_OF_MONTH, 1);
        mDisplayedMonth.set(Calendar.HOUR_OF_DAY, 0);
        mDisplayedMonth.set(Calendar.MINUTE, 0);
        mDisplayedMonth.set(Calendar.SECOND, 0);
        mDisplayedMonth.set(Calendar.MILLISECOND, 0);
        configureView();
    }

    /**
     * Setting the first month runs configureView at once, so the previous button reflects the new
     * limit without waiting for a click.
     */
    public void setFirstMonth(Calendar firstMonth)
     {
        mFirstMonth = firstMonth;
        configureView();
    }

    public void setOnMonthChangeListener(OnMonthChangeListener listener) {
        mOnMonthChangeListener = listener;
    }

    public interface OnMonthChangeListener {
        public void onMonthChanged(Calendar month);

    }
}
