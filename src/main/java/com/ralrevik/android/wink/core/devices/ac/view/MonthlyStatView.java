/*
 * Shows a month name with previous and next buttons. It inflates the same layout as
 * MonthControlView but casts the buttons to ImageButton. Each click shifts mDisplayedMonth by one
 * month and rewrites the label; there is no listener and no limit in either direction.
 */
package com.ralrevik.android.wink.core.devices.ac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MonthlyStatView extends RelativeLayout {

    public Calendar mDisplayedMonth;
    public Context mContext;
    public ImageButton mPrevButton;
    public ImageButton mNextButton;
    public TextView mMonthName;

    public MonthlyStatView(Context context) {
        super(context);
        init(context);
    }

    public MonthlyStatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MonthlyStatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void configureView() {
        // "MMMM" formats the full month name, so the label shows the month of
        // mDisplayedMonth's date.
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM");
        mMonthName.setText(sdf.format(mDisplayedMonth.getTime()));
    }

    public final void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.month_control_view, this, true);
        mPrevButton = (ImageButton) findViewById(R.id.prev_button);
        mNextButton = (ImageButton) findViewById(R.id.next_button);
        mMonthName = (TextView) findViewById(R.id.month_name);
        // Holds the current date and time, not the first of the month, so Calendar.add clamps on
        // short months. Starting on the 31st, one step lands on the last day of the next shorter
        // month, and later steps keep that smaller day. Only the month name is shown, so the label
        // is unaffected.
        mDisplayedMonth = Calendar.getInstance();
        // configureView is not called in init, so the label keeps the layout's text until the
        // first click.
        mPrevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisplayedMonth.add(Calendar.MONTH, -1);

                configureView();

            }
        });
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDisplayedMonth.add(Calendar.MONTH, 1);
                configureView();
            }
        });
    }
}
