/*
 * Shows one month's air-conditioner spend against its budget, or a button for setting a budget.
 * setAirConditioner and setCurrentMonth each call retrieveReadings and retrieveBudgets. Those
 * fetches report to the shared responseHandler, which stores the returned device and calls
 * updateSmartBudgetDisplay. That method hides the graph in favour of the set-budget button only
 * for a current month without a budget. Otherwise configureView picks either the budgeted display,
 * with bars, budget-scaled labels and a status line, or the unbudgeted one.
 */
package com.ralrevik.android.wink.core.devices.ac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.reading.BaseReading;
import com.ralrevik.android.wink.core.R;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Provides an overview for how the user is performing as compared
 * to his budget for the selected month.
 */
public class TargetBarGraphView extends RelativeLayout {

    public Context mContext;
    public Calendar mCurrentMonth;

    public AirConditioner mAirConditioner;

    public RelativeLayout mGraph;

    public TextView mUpperBound;
    public TextView mMiddleBound;
    public TextView mLowerBound;
    public View mTotalView;
    public View mSpendView;
    public Button mSetBudget;
    public TextView mMonthlyBudget;
    public TextView mBudgeted;
    public TextView mSpend;

    /**
     * Shared by the monthly readings fetch and the budget fetch, so the display is rebuilt after
     * each one that succeeds, using whichever device object arrived last.
     */
    public WinkDevice.ResponseHandler responseHandler = new WinkDevice.ResponseHandler() {
        @Override
        public void onSuccess(WinkDevice device) {
            mAirConditioner = (AirConditioner) device;
            updateSmartBudgetDisplay();
        }
    };

    public TargetBarGraphView(Context context) {
        super(context);
        init(context);
    }

    public TargetBarGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TargetBarGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void configureBudgetStatus(final int budget, final float spend) {
        if (BaseUtils.isEqualMonth(mCurrentMonth, Calendar.getInstance())) {
            // for the current month, the spend may already be over the budget,
            // otherwise the budget status tells whether to warn the user.

            final boolean yesterday = mAirConditioner.getBudgetStatus(mCurrentMonth);
            // Spending over the budget is checked first, so it takes priority over the warning
            // from getBudgetStatus.
            if (spend > budget) {
                mMonthlyBudget.setText(R.string.budget_over_error);
                mSpend.setTextColor(getResources().getColor(R.color.wink_red));
            } else if (yesterday) {
                mMonthlyBudget.setText(R.string.budget_over_warning);
                mSpend.setTextColor(getResources().getColor(R.color.wink_yellow));
            } else {
                mMonthlyBudget.setText(R.string.budget_on_track);
                mSpend.setTextColor(getResources().getColor(R.color.wink_blue));
            }
        } else {
            // for previous months, determine if the user was on track to
            // meet that month's budget
            if (spend > budget) {
                mMonthlyBudget.setText(R.string.past_budget_over_error);
                mSpend.setTextColor(getResources().getColor(R.color.wink_red));
            } else {
                mMonthlyBudget.setText(R.string.past_budget_on_track);
                mSpend.setTextColor(getResources().getColor(R.color.wink_blue));
            }
        }
    }

    public final void configureBudgetedView() {
        // The axis labels are scaled to the budget: a budget of 25 gives a top of $25, a middle of
        // $12 by integer division, and a bottom of $0.
        int budget = mAirConditioner.getGoalForMonth(mCurrentMonth);
        mBudgeted.setText(String.format("$%d", budget));
        // monthlySpend keeps only the first "cost" reading rather than a sum, and returns 0 when
        // the month has no readings.
        float spend = monthlySpend(mAirConditioner.monthly_cost_readings.get(mCurrentMonth));
        mSpend.setText(String.format("$%.2f", spend));

        mUpperBound.setText(String.format("$%d", budget));
        mMiddleBound.setText(String.format("$%d", budget / 2));
        mLowerBound.setText(String.format("$%d", 0));

        configureSpendHeight(budget, spend);

        configureBudgetStatus(budget, spend);
    }

    public final void configureSpendHeight(int budget, float spend) {
        mTotalView.setVisibility(VISIBLE);
        mSpendView.setVisibility(VISIBLE);
        ViewGroup.LayoutParams lp = mSpendView.getLayoutParams();
        // The spend bar starts at the total bar's height and is scaled down only while spend is
        // below the budget, so at or over budget it fills the total bar. With a 200 px total bar,
        // a budget of 20 and a spend of 5, it gets 50 px. A budget of 0 is never above a
        // non-negative spend, so no division happens then. Before layout the total bar's height is
        // 0, and so is the spend bar's.
        lp.height = mTotalView.getHeight();
        if (spend < budget) {
            lp.height = (int) ((spend / budget) * lp.height);
        }
        mSpendView.setLayoutParams(lp);
    }

    public final void configureUnBudgetedView() {
        mBudgeted.setText(R.string.dash);
        mMonthlyBudget.setText(R.string.past_no_budget);
        float spend = monthlySpend(mAirConditioner.monthly_cost_readings.get(mCurrentMonth));
        mSpend.setText(String.format("$%.2f", spend));
        mSpend.setTextColor(getResources().getColor(R.color.wink_blue));

        // Without a budget the axis uses a fixed $30 scale. INVISIBLE hides both bars while
        // keeping their space in the layout.
        mUpperBound.setText(String.format("$%d", 30));
        mMiddleBound.setText(String.format("$%d", 15));
        mLowerBound.setText(String.format("$%d", 0));

        mTotalView.setVisibility(INVISIBLE);
        mSpendView.setVisibility(INVISIBLE);
    }

    public final void configureView() {
        if (mCurrentMonth != null && mAirConditioner != null) {
            if (mAirConditioner.getBudgetEnabledForMonth(mCurrentMonth)) {
                // budget is enabled for this month, configure the view accordingly
                configureBudgetedView();
            } else {
                // There is no budget for this month, so don't do any comparison to a user's budget
                configureUnBudgetedView();
            }
        }
    }

    public final void init(Context context) {
        mContext = context;
        Calendar rightNow = Calendar.getInstance();
        // Defaults to midnight on the first of the current month until setCurrentMonth replaces
        // it.
        mCurrentMonth = new GregorianCalendar(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), 1);

        LayoutInflater.from(mContext).inflate(R.layout.ac_monthly_bar_graph_view, this, true);

        mGraph = (RelativeLayout) findViewById(R.id.graph);
        mSetBudget = (Button) findViewById(R.id.set_budget);
        mMonthlyBudget = (TextView) findViewById(R.id.monthly_budget);

        mUpperBound = (TextView) findViewById(R.id.upper_bound).findViewById(R.id.label);
        mMiddleBound = (TextView) findViewById(R.id.middle_bound).findViewById(R.id.label);
        mLowerBound = (TextView) findViewById(R.id.lower_bound).findViewById(R.id.label);

        mBudgeted = (TextView) findViewById(R.id.goal_value);
        mSpend = (TextView) findViewById(R.id.spend_value);

        mTotalView = findViewById(R.id.total_bar);
        mSpendView = findViewById(R.id.spend_bar);
    }

    public final float monthlySpend(List<BaseReading> readings) {
        float spend = 0;
        if (readings != null && readings.size() > 0) {
            for (BaseReading reading : readings) {
                if (reading.key.equals("cost")) {
                    spend = (float) reading.getDoubleValue();
                    break;
                }
            }
        }
        return spend;
    }

    public final void retrieveBudgets() {
        if (mCurrentMonth != null && mAirConditioner != null) {
            // For the current month the display is refreshed at once with the data the device
            // already holds, without fetching budgets. Past months fetch budgets first and refresh
            // in responseHandler.
            if (BaseUtils.isEqualMonth(Calendar.getInstance(), mCurrentMonth)) {
                updateSmartBudgetDisplay();
            } else {
                mAirConditioner.fetchBudgets(mContext, mCurrentMonth, responseHandler);
            }
        }
    }

    public final void retrieveReadings() {
        if (mCurrentMonth != null && mAirConditioner != null) {
            // Like retrieveBudgets, this needs both a month and a device, so nothing is requested
            // until both have been set.
            mAirConditioner.fetchCostReadingsMonthly(mContext, mCurrentMonth, responseHandler);
        }
    }

    public void setAirConditioner(AirConditioner mAirConditioner) {
        this.mAirConditioner = mAirConditioner;
        // Readings are requested before budgets, and each successful response redraws the view
        // separately.
        retrieveReadings();
        retrieveBudgets();

    }

    public void setCurrentMonth(Calendar currentMonth) {
        mCurrentMonth = currentMonth;
        retrieveReadings();
        retrieveBudgets();
    }

    public final void updateSmartBudgetDisplay() {
        boolean enabled = mAirConditioner.getBudgetEnabledForMonth(mCurrentMonth);
        boolean isCurrentMonth = BaseUtils.isEqualMonth(mCurrentMonth, Calendar.getInstance());
        // A past month without a budget still shows the graph, using configureUnBudgetedView's
        // fixed scale.
        if (!enabled && isCurrentMonth) {
            // show the 'set a budget button'
            mGraph.setVisibility(GONE);
            mSetBudget.setVisibility(VISIBLE);
        } else {
            mGraph.setVisibility(VISIBLE);
            mSetBudget.setVisibility(GONE);
            configureView();
        }
    }
}
