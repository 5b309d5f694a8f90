/*
 * Inflates a layout that holds a DailyBarGraph and three axis labels, and fixes those labels at
 * $6, $3 and $0. It passes the month and the device straight to the graph, where each setter
 * starts a fetch of daily cost readings.
 */
package com.ralrevik.android.wink.core.devices.ac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.core.R;

import java.util.Calendar;

public class DailyBarGraphView extends RelativeLayout {

    public TextView mLowerBound;
    public TextView mMiddleBound;
    public TextView mUpperBound;
    public DailyBarGraph mGraph;

    public DailyBarGraphView(Context context) {
        super(context);
        init(context);
    }

    public DailyBarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DailyBarGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ac_daily_bar_graph_view, this, true);
        mGraph = (DailyBarGraph) findViewById(R.id.daily_graph);
        // Each bound is an included layout, and its TextView is found inside it by R.id.label.
        mUpperBound = (TextView) findViewById(R.id.upper_bound).findViewById(R.id.label);
        mMiddleBound = (TextView) findViewById(R.id.middle_bound).findViewById(R.id.label);
        mLowerBound = (TextView) findViewById(R.id.lower_bound).findViewById(R.id.label);
        // These labels are not derived from data. DailyBarGraph scales a reading of 6 to the full
        // bar height, so changing one means changing the other.
        mUpperBound.setText(String.format("$%d", 6));
        mMiddleBound.setText(String.format("$%d", 3));
        mLowerBound.setText(String.format("$%d", 0));
    }

    public void setCurrentMonth(Calendar currentMonth) {
        // The graph stores this Calendar as given and then fetches readings for it.
        this.mGraph.setCurrentMonth(currentMonth);
    }

    public void setAirConditioner(AirConditioner mAirConditioner) {
        // The graph stores the device and starts a fetch, which it can only do once a month is
        // also set.
        this.mGraph.setAirConditioner(mAirConditioner);
    }
}
