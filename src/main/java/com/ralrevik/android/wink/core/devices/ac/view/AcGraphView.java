/*
 * Shows an air conditioner's usage screen. It has a stats panel, a budget button, and two month
 * pickers, each paired with a bar graph. createView inflates the layout, caches the child views
 * and wires each picker to its own graph. setAirConditioner then hands the device to both graphs
 * and the stats panel, and starts both pickers at the device's creation month. The budget button
 * reads the stored device when clicked, so setAirConditioner must run before any click.
 */
package com.ralrevik.android.wink.core.devices.ac.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.devices.budget.SmartBudgetActivity;

import java.util.Calendar;

public class AcGraphView extends RelativeLayout {

    public Button mSetBudget;
    public AirConditioner mAirConditioner;
    public TargetBarGraphView mTargetBarGraphView;
    public MonthControlView mTargetMonthControlView;
    public DailyBarGraphView mDailyBarGraphView;
    public MonthControlView mDailyMonthControlView;
    public AcStatView mStatView;

    public AcGraphView(Context context) {
        super(context);
        createView();
    }

    public AcGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public AcGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    /**
     * Each constructor calls this. Inflating with attachToRoot true makes the layout's views
     * children of this view, so the findViewById calls below find them.
     */
    public final void createView() {
        LayoutInflater.from(getContext()).inflate(R.layout.ac_graphs, this, true);
        mStatView = (AcStatView) findViewById(R.id.stat_view);
        mTargetMonthControlView = (MonthControlView) findViewById(R.id.target_month_control_view);
        mTargetBarGraphView = (TargetBarGraphView) findViewById(R.id.target_bar_graph_view);
        mSetBudget = (Button) findViewById(R.id.set_budget);
        mDailyMonthControlView = (MonthControlView) findViewById(R.id.daily_month_control_view);
        mDailyBarGraphView = (DailyBarGraphView) findViewById(R.id.daily_bar_graph_view);

        // Each picker updates only its own graph, so the target and daily graphs can show
        // different months.
        mTargetMonthControlView.setOnMonthChangeListener(new MonthControlView.OnMonthChangeListener() {
            @Override
            public void onMonthChanged(Calendar calendar) {mTargetBarGraphView.setCurrentMonth(calendar);}
        });

        mSetBudget.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SmartBudgetActivity.class);
                // The id is read at click time from mAirConditioner, which is null until
                // setAirConditioner has run.
                intent.putExtra("object_id", mAirConditioner.getId());
                // The fixed type string goes with the id so the budget screen knows what kind of
                // object the id refers to.
                intent.putExtra("object_type", "air_conditioner");
                getContext().startActivity(intent);
            }
        });

        mDailyMonthControlView.setOnMonthChangeListener(new MonthControlView.OnMonthChangeListener() {
            @Override
            public void onMonthChanged(Calendar calendar) {mDailyBarGraphView.setCurrentMonth(calendar);}
        });

    }

    public void setAirConditioner(AirConditioner airConditioner) {
        mAirConditioner = airConditioner;
        mTargetBarGraphView.setAirConditioner(mAirConditioner);
        mDailyBarGraphView.setAirConditioner(mAirConditioner);
        mStatView.configure(mAirConditioner);
        Calendar created = Calendar.getInstance();
        // created_at is taken as seconds since the epoch. Multiplying by the long 1000L widens it
        // before multiplying, so 1,700,000,000 seconds becomes 1,700,000,000,000 ms without int
        // overflow.
        created.setTimeInMillis(mAirConditioner.created_at*1000L);
        // Both pickers receive the same Calendar instance for their first month.
        mTargetMonthControlView.setFirstMonth(created);
        mDailyMonthControlView.setFirstMonth(created);
    }

}
