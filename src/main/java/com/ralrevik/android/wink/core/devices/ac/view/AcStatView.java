/*
 * Shows four statistics for an air conditioner: most expensive day, average daily cost, average
 * monthly cost and national monthly average. init inflates the layout, keeps the context and
 * caches the four text views. configure resets every value to a placeholder, then asks the device
 * for its stats. Values are filled in only when the fetch reports success.
 */
package com.ralrevik.android.wink.core.devices.ac.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.core.R;

public class AcStatView extends LinearLayout {

    public Context mContext;
    public TextView mMostExpensiveDayValue;
    public TextView mAvgDailyUseValue;
    public TextView mAvgMonthlyCostValue;
    public TextView mNationalMonthlyAvgValue;

    public AcStatView(Context context) {
        super(context);
        init(context);
    }

    public AcStatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * The context saved here is the one configure later passes to fetchStats.
     */
    public final void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.ac_stats, this, true);
        mMostExpensiveDayValue = (TextView) findViewById(R.id.most_expensive_day_value);
        mAvgDailyUseValue = (TextView) findViewById(R.id.avg_daily_use_value);
        mAvgMonthlyCostValue = (TextView) findViewById(R.id.avg_monthly_cost_value);
        mNationalMonthlyAvgValue = (TextView) findViewById(R.id.national_monthly_avg_value);
    }


    public void configure(AirConditioner airConditioner) {
        // The reset runs before the null check, so a null device or a new device never shows the
        // previous device's numbers.
        mMostExpensiveDayValue.setText("---");
        mAvgDailyUseValue.setText("---");
        mAvgMonthlyCostValue.setText("---");
        mNationalMonthlyAvgValue.setText("---");
        if (airConditioner == null) {
            return;
        }
        // The fetch is asynchronous. The text views change only inside onSuccess, so until it runs
        // all four show "---".
        airConditioner.fetchStats(mContext,0L,new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice winkDevice) {
                // The callback uses the device it is given, which shadows the method parameter of
                // the same name.
                AirConditioner airConditioner = (AirConditioner)winkDevice;
                // Each stat is checked on its own, so a missing value keeps "---" while the others
                // still update.
                if(airConditioner.stat.most_expensive_day != null) {
                    mMostExpensiveDayValue.setText(BaseUtils.getFullDayString(airConditioner.stat.most_expensive_day.longValue()));
                }
                if (airConditioner.stat.average_daily_cost != null) {
                    // "$%.2f" rounds to two decimals, for example 3.456 becomes "$3.46".
                    mAvgDailyUseValue.setText(String.format("$%.2f",airConditioner.stat.average_daily_cost));
                }
                if(airConditioner.stat.average_monthly_cost != null) {
                    mAvgMonthlyCostValue.setText(String.format("$%.2f", airConditioner.stat.average_monthly_cost));
                }
                if(airConditioner.stat.national_average_monthly_cost != null) {
                    mNationalMonthlyAvgValue.setText(String.format("$%.2f", airConditioner.stat.national_average_monthly_cost));
                }
            }
        });

    }

}
