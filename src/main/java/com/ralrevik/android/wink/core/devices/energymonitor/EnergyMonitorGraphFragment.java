/*
 * Shows an energy monitor's consumption and solar production in four tabbed charts: a live line
 * chart, today's hourly line chart, and bar charts for the last 7 and last 30 days. onViewCreated
 * looks up the cached gang, styles every chart, wires tap listeners and then selects the weekly
 * tab; each tab handler switches which chart is visible, and the daily, weekly and monthly
 * handlers fetch data only the first time they run. The live chart is fed by a chain:
 * setRealTimeActive asks for a fresh gang over EventBus, the ObjectUpdateEvent handler subscribes
 * a RealtimeFeed, and each newer reading is passed to processReading on the UI thread. All views
 * share one EnergyStatusView, which shows either the totals for the visible period or the values
 * of the tapped point. onPause and onResume use a 60-second timer so that the live feed survives
 * short pauses but is stopped after longer ones.
 */
package com.ralrevik.android.wink.core.devices.energymonitor;

import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.google.android.material.tabs.TabLayout;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.energymonitor.EnergyMonitor;
import com.ralrevik.android.wink.api.energymonitor.RealtimeFeed;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestObjectUpdateEvent;
import com.ralrevik.android.wink.api.reading.BaseReading;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.norrefen.common.DeviceType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment holding the four energy charts and the status view. Most fields are written from
 * asynchronous callbacks and read later by tab switches and tap handlers, so a null total or null
 * chart data means "not fetched yet" rather than an error.
 */
public class EnergyMonitorGraphFragment extends BaseFragment {

    public static final Logger log = LoggerFactory.getLogger(EnergyMonitorGraphFragment.class);

    public LineChart mRealTimeChart;
    public LineChart mDailyChart;
    public BarChart mWeeklyChart;
    public BarChart mMonthlyChart;
    public BarData mWeeklyData;
    public BarData mMonthlyData;
    public LineData mDailyData;
    public Gang mGang;
    /**
     * Epoch seconds of the first live reading. It is the base that RealtimeDateXAxisValueFormatter
     * adds x values to, and 0 means the live chart has not started. configureRealTime uses that to
     * decide whether to switch the feed on, and the pause timer resets it.
     */
    public long mStartTimeInSeconds;
    public ConfigurableActionBar mActionBar;
    public EnergyMonitor mConsumptionMonitor;
    public EnergyMonitor mProductionMonitor;
    public EnergyStatusView mStatusView;
    public RealtimeFeed mRealtimeFeed;
    public ProgressBar mRealtimeLoadingBar;
    public TextView mRealtimeLoadingText;
    public ViewGroup mRealtimeLoadingLayout;
    /**
     * Created on each onPause and cancelled by onResume or onDestroy; its task stops the live feed
     * if the pause lasts 60 seconds.
     */
    public Timer mPausedTimer;
    public String mConsumptionLabel;
    public String mProductionLabel;
    /**
     * Period totals from BaseReading.sum, filled in by the fetch callbacks; they stay null until
     * the matching fetch succeeds, and the reset methods show them again after a tap is cleared.
     */
    public Double mWeeklyConsumption;
    public Double mWeeklyProduction;
    public Double mMonthlyConsumption;
    public Double mMonthlyProduction;
    public TabLayout mTabLayout;
    /**
     * Gang value "base_consumption", drawn as the dashed limit line on the live chart after being
     * scaled in processReading.
     */
    public Double mBaseConsumption;
    public Double mDailyConsumption;
    public Double mDailyProduction;
    /**
     * created_at of the newest accepted live reading. Readings that are not newer are dropped, and
     * the 15-second timeout in setRealTimeActive gives up only while this is still 0.
     */
    public long mRealtimeTimestamp;
    /**
     * True from onPause until onResume or the pause timer clears it. onResume uses it to tell a
     * short pause, when the feed is still running, from a fresh start.
     */
    public boolean mFromPaused;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.energy_graphs_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Resources are read through the fragment's context, so this must run while the fragment
        // is attached.
        Resources res = getContext().getResources();

        int noColor = res.getColor(R.color.transparent);

        mProductionLabel = res.getString(R.string.solar_production);
        mConsumptionLabel = res.getString(R.string.consumption);

        // The gang is found by its cache key in the arguments. When the key is missing,
        // popFragment is requested but setup below still runs with mGang null, which is why later
        // code checks mGang before using it.
        String gangKey = getArguments().getString("object_key");
        if (gangKey != null) {
            mGang = (Gang) CacheableApiElement.retrieve(gangKey);
            if (mGang != null) {
                mConsumptionMonitor = mGang.getConsumptionMonitor();
                mProductionMonitor = mGang.getProductionMonitor();
                // Read once here; if the gang or the value is missing, processReading never draws
                // the always-on limit line.
                mBaseConsumption = mGang.getDisplayDoubleValue("base_consumption");
            }
        } else {
            popFragment();
        }

        mTabLayout = view.findViewById(R.id.tablayout);
        // First color is for unselected tabs and second for the selected one.
        mTabLayout.setTabTextColors(res.getColor(R.color.wink_light_slate), res.getColor(R.color.wink_dark_slate));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Tab positions follow the layout order: 0 live, 1 today, 2 week, 3 month. Each
                // handler hides the other charts and repoints the shared status view at its own
                // data.
                switch (tab.getPosition()) {
                    case 0:
                        configureRealTime();
                        break;
                    case 1:
                        configureDaily();
                        break;
                    case 2:
                        configureWeekly();
                        break;
                    case 3:
                        configureMonthly();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mActionBar = view.findViewById(R.id.custom_action_bar);
        mActionBar.setRightVisible(false);
        mActionBar.setLeftText(R.string.done);
        mActionBar.setTitle(getContext().getString(DeviceType.getStringRes("energy_monitor")));
        if (mGang != null) {
            mActionBar.setSubTitle(mGang.getName());
        }
        // Only the cancel callback does anything: it closes the whole hosting activity, not just
        // this fragment.
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onDone() {

            }

            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onEdit() {

            }
        });

        mStatusView = view.findViewById(R.id.energy_status);
        mStatusView.setTimeTitle("---");
        view.findViewById(R.id.service_provider_layout).setVisibility(View.GONE);
        // Tapping the status view clears the chart highlight and puts the period totals back. The
        // live tab has no highlight, so position 0 does nothing.
        mStatusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mTabLayout.getSelectedTabPosition() == 1) {
                    resetDailyChart();
                    mDailyChart.highlightValues(null);
                } else if (mTabLayout.getSelectedTabPosition() == 2) {
                    resetWeeklyChart();
                    mWeeklyChart.highlightValues(null);
                } else if (mTabLayout.getSelectedTabPosition() == 3) {
                    resetMonthlyChart();
                    mMonthlyChart.highlightValues(null);
                }
            }
        });

        // One disabled Description is shared by all four charts so none of them draws description
        // text in a corner.
        Description emptyDescription = new Description();
        emptyDescription.setEnabled(false);

        //  Real Time
        mRealTimeChart = view.findViewById(R.id.realtime_chart);
        mRealTimeChart.setDescription(emptyDescription);
        mRealTimeChart.setDrawBorders(false);
        mRealTimeChart.getLegend().setEnabled(false);
        mRealTimeChart.setDragEnabled(false);
        mRealTimeChart.setScaleEnabled(false);
        mRealTimeChart.getAxisRight().setEnabled(false);
        mRealTimeChart.setDrawGridBackground(false);
        // Tapping does not highlight points on the live chart; only the other three charts react
        // to taps.
        mRealTimeChart.setHighlightPerTapEnabled(false);
        mRealTimeChart.setBorderWidth(0);
        mRealTimeChart.setMinOffset(0);
        // An empty no-data text leaves the chart blank, since the separate loading layout tells
        // the user that live data is on its way.
        mRealTimeChart.setNoDataText("");

        mRealtimeLoadingLayout = view.findViewById(R.id.realtime_loading_layout);
        mRealtimeLoadingText = view.findViewById(R.id.realtime_loading_text);
        mRealtimeLoadingBar = view.findViewById(R.id.realtime_loading_bar);

        // Live x values are entry indexes counted from the first reading; the formatter adds them
        // to mStartTimeInSeconds, so an x of 60 is labelled with the time 60 seconds after that
        // reading.
        XAxis realtimeXAxis = mRealTimeChart.getXAxis();
        realtimeXAxis.setValueFormatter(new RealtimeDateXAxisValueFormatter());
        realtimeXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        realtimeXAxis.disableGridDashedLine();
        realtimeXAxis.setGridColor(noColor);
        realtimeXAxis.setAxisLineColor(ContextCompat.getColor(getContext(), R.color.wink_med_slate));
        // With x counted in seconds, a granularity of 60 keeps labels at least a minute apart.
        realtimeXAxis.setGranularity(60);
        realtimeXAxis.setMaxGranularityEnabled(true);
        realtimeXAxis.setTextSize(12f);
        realtimeXAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_med_slate));
        realtimeXAxis.setYOffset(15);
        realtimeXAxis.setDrawTicks(true);
        realtimeXAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));

        YAxis realtimeYAxis = mRealTimeChart.getAxisLeft();
        realtimeYAxis.setValueFormatter(new RealtimeDailyYAxisValueFormatter());
        realtimeYAxis.setAxisLineColor(noColor);
        realtimeYAxis.setGridColor(noColor);
        realtimeYAxis.setPosition(YAxis.YAxisLabelPosition.INSIDE_CHART);
        realtimeYAxis.setTextSize(12f);
        realtimeYAxis.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_med_slate));
        realtimeYAxis.setXOffset(15);
        // The axis is pinned at 0 and its bottom label is hidden, so "0" is not drawn on top of
        // the x-axis labels.
        realtimeYAxis.setDrawBottomYLabelEntry(false);
        realtimeYAxis.setAxisMinimum(0f);
        realtimeXAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));

        //  Daily
        mDailyChart = view.findViewById(R.id.daily_chart);
        mDailyChart.setDescription(emptyDescription);
        mDailyChart.setDrawBorders(false);
        mDailyChart.getLegend().setEnabled(false);
        mDailyChart.setBorderWidth(0);
        mDailyChart.setDragEnabled(false);
        mDailyChart.setScaleEnabled(false);
        mDailyChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                LineDataSet lineDataSet = (LineDataSet) mDailyChart.getLineData().getDataSetByLabel(mConsumptionLabel, false);
                DateFormat df = new SimpleDateFormat("MMMM d h:mm a", Locale.US);
                BaseReading reading = (BaseReading) e.getData();
                mStatusView.setTimeTitle(df.format(new Date(reading.created_at.longValue() * 1000)));
                if (lineDataSet != null) {
                    Entry entry = lineDataSet.getEntryForXValue(e.getX(), e.getY());
                    mStatusView.setConsumption((double) entry.getY());
                }
                lineDataSet = (LineDataSet) mDailyChart.getLineData().getDataSetByLabel(mProductionLabel, false);
                if (lineDataSet != null) {
                    Entry entry = lineDataSet.getEntryForXValue(e.getX(), e.getY());
                    mStatusView.setProduction((double) entry.getY());
                }
                // Switches the status view to kW because single points are instantaneous values,
                // while the totals shown by resetDailyChart are in kWh.
                mStatusView.setkW();
            }

            @Override
            public void onNothingSelected() {
                resetDailyChart();
            }
        });

        XAxis dailyXAxis = mDailyChart.getXAxis();
        // Daily x values are each reading's created_at in epoch seconds, so the hourly formatter
        // turns them straight back into times such as "3 PM".
        dailyXAxis.setValueFormatter(new DateXAxisValueFormatter(true));
        dailyXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        dailyXAxis.disableGridDashedLine();
        dailyXAxis.setGridColor(noColor);
        dailyXAxis.setAxisLineColor(noColor);
        dailyXAxis.setYOffset(15);
        dailyXAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));

        // The axis ends at midnight at the start of tomorrow, in epoch seconds. At 15:00 the
        // remaining hours of today show as empty space instead of the line stretching to the right
        // edge.
        Calendar endTodayCalendar = Calendar.getInstance();
        endTodayCalendar.add(Calendar.DAY_OF_MONTH, 1);
        endTodayCalendar.set(Calendar.HOUR_OF_DAY, 0);
        endTodayCalendar.set(Calendar.MINUTE, 0);
        endTodayCalendar.set(Calendar.SECOND, 0);
        endTodayCalendar.set(Calendar.MILLISECOND, 0);
        long endTodaySeconds = endTodayCalendar.getTimeInMillis() / 1000;
        dailyXAxis.setAxisMaximum(endTodaySeconds);

        YAxis dailyYAxis = mDailyChart.getAxisLeft();
        dailyYAxis.setValueFormatter(new DailyYAxisValueFormatter());
        dailyYAxis.setAxisLineColor(noColor);
        dailyYAxis.setGridColor(noColor);
        dailyYAxis.setSpaceBottom(0f);
        // Fixed 2.5 kW cap so small loads fill the chart; the fetch callbacks go back to an
        // automatic maximum when any point is above it.
        dailyYAxis.setAxisMaximum(2.5f);
        dailyYAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));

        mDailyChart.getAxisRight().setEnabled(false);
        mDailyChart.setDrawGridBackground(false);

        // Weekly Chart
        mWeeklyChart = view.findViewById(R.id.weekly_chart);
        mWeeklyChart.setDescription(emptyDescription);
        mWeeklyChart.setDrawBorders(false);
        mWeeklyChart.setDrawGridBackground(false);
        mWeeklyChart.getLegend().setEnabled(false);
        mWeeklyChart.getAxisRight().setEnabled(false);
        mWeeklyChart.setDragEnabled(false);
        mWeeklyChart.setScaleEnabled(false);

        XAxis weeklyXAxis = mWeeklyChart.getXAxis();
        weeklyXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        weeklyXAxis.disableGridDashedLine();
        // Labels are centered between grid lines so that each day's label sits under its bar
        // rather than on a boundary.
        weeklyXAxis.setCenterAxisLabels(true);
        weeklyXAxis.setAxisLineColor(noColor);
        weeklyXAxis.setGridColor(noColor);
        weeklyXAxis.setLabelCount(4);
        weeklyXAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));

        YAxis weeklyYAxis = mWeeklyChart.getAxisLeft();
        // Daily bars are in kWh and consumption bars are negative, so consumption appears below
        // zero with a label such as "-3.2 kWh".
        weeklyYAxis.setValueFormatter(new WeekAndMonthlyYAxisValueFormatter());
        weeklyYAxis.setGridColor(noColor);
        weeklyYAxis.setAxisLineColor(noColor);
        weeklyYAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));

        mWeeklyChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // At most two highlights, one per data set, so tapping either bar highlights the
                // consumption and production bars of the same day.
                List<Highlight> highlightList = new ArrayList<>(2);

                BarData bd;
                // Picks the bar data by the selected tab. This listener only fires while the
                // weekly chart is showing, so it resolves to mWeeklyData.
                if (mTabLayout.getSelectedTabPosition() == 2) {
                    bd = mWeeklyData;
                } else {
                    bd = mMonthlyData;
                }

                BarDataSet bds = (BarDataSet) bd.getDataSetByIndex(h.getDataSetIndex());
                // Each set is searched for the entry with the tapped bar's x (the day offset), so
                // a set with no reading for that day is skipped.
                int entryIndex = bds.getEntryIndex(e);
                // Sets are looked up by label, not by index, because each fetch adds its set when
                // it returns, so the set order depends on which response arrives first.
                BarDataSet consumptionData = (BarDataSet) mWeeklyChart.getBarData().getDataSetByLabel(mConsumptionLabel, false);
                if (consumptionData != null && !consumptionData.getEntriesForXValue(e.getX()).isEmpty()) {
                    Entry selected = consumptionData.getEntriesForXValue(e.getX()).get(0);
                    Highlight highlightConsumption = new Highlight(selected.getX(), selected.getY(), bd.getIndexOfDataSet(consumptionData));
                    highlightList.add(highlightConsumption);
                    // Consumption bars are stored negative so they hang below the axis; negating
                    // restores the positive amount for display.
                    mStatusView.setConsumption(-(double) selected.getY());
                }
                BarDataSet productionData = (BarDataSet) mWeeklyChart.getBarData().getDataSetByLabel(mProductionLabel, false);
                if (productionData != null && !productionData.getEntriesForXValue(e.getX()).isEmpty()) {
                    Entry selected = productionData.getEntriesForXValue(e.getX()).get(0);
                    Highlight highlightProduction = new Highlight(selected.getX(), selected.getY(), bd.getIndexOfDataSet(productionData));
                    highlightList.add(highlightProduction);
                    mStatusView.setProduction((double) selected.getY());
                    // The title date is taken from the production reading only, so a day that has
                    // only a consumption bar keeps the previous title.
                    BaseReading reading = (BaseReading) selected.getData();
                    long ms = reading.created_at * 1000;
                    SimpleDateFormat formatter = new SimpleDateFormat("MMMM d",
                            Locale.US);
                    mStatusView.setTimeTitle(formatter.format(new Date(ms)));
                }
                // Replacing the chart's own single highlight with this list is what makes both
                // bars of the day appear selected.
                if (!highlightList.isEmpty()) {
                    mWeeklyChart.highlightValues(highlightList.toArray(new Highlight[highlightList.size()]));
                }
            }

            @Override
            public void onNothingSelected() {
                resetWeeklyChart();
            }
        });

        // Monthly Chart
        mMonthlyChart = view.findViewById(R.id.monthly_chart);
        mMonthlyChart.setDescription(emptyDescription);
        mMonthlyChart.setDrawBorders(false);
        mMonthlyChart.setDrawGridBackground(false);
        mMonthlyChart.getLegend().setEnabled(false);
        mMonthlyChart.getAxisRight().setEnabled(false);
        mMonthlyChart.setScaleEnabled(false);
        mMonthlyChart.setDragEnabled(false);

        XAxis monthlyXAxis = mMonthlyChart.getXAxis();
        monthlyXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        monthlyXAxis.disableGridDashedLine();
        monthlyXAxis.setCenterAxisLabels(true);
        monthlyXAxis.setAxisLineColor(noColor);
        monthlyXAxis.setGridColor(noColor);
        monthlyXAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));

        YAxis monthlyYAxis = mMonthlyChart.getAxisLeft();
        monthlyYAxis.setValueFormatter(new WeekAndMonthlyYAxisValueFormatter());
        monthlyYAxis.setAxisLineColor(noColor);
        monthlyYAxis.setGridColor(noColor);
        monthlyYAxis.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));

        // Same logic as the weekly listener, but it reads and highlights mMonthlyChart; because it
        // only fires on the monthly tab, the tab check picks mMonthlyData.
        mMonthlyChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                List<Highlight> highlightList = new ArrayList<>(2);

                BarData bd;
                if (mTabLayout.getSelectedTabPosition() == 2) {
                    bd = mWeeklyData;
                } else {
                    bd = mMonthlyData;
                }

                BarDataSet bds = (BarDataSet) bd.getDataSetByIndex(h.getDataSetIndex());
                int entryIndex = bds.getEntryIndex(e);
                BarDataSet consumptionData = (BarDataSet) mMonthlyChart.getBarData().getDataSetByLabel(mConsumptionLabel, false);
                if (consumptionData != null && !consumptionData.getEntriesForXValue(e.getX()).isEmpty()) {
                    Entry selected = consumptionData.getEntriesForXValue(e.getX()).get(0);
                    Highlight highlightConsumption = new Highlight(selected.getX(), selected.getY(), bd.getIndexOfDataSet(consumptionData));
                    highlightList.add(highlightConsumption);
                    // Consumption values are negative in the data, so they are negated back before
                    // display.
                    mStatusView.setConsumption(-(double) selected.getY());
                }
                BarDataSet productionData = (BarDataSet) mMonthlyChart.getBarData().getDataSetByLabel(mProductionLabel, false);
                if (productionData != null && !productionData.getEntriesForXValue(e.getX()).isEmpty()) {
                    Entry selected = productionData.getEntriesForXValue(e.getX()).get(0);
                    Highlight highlightProduction = new Highlight(selected.getX(), selected.getY(), bd.getIndexOfDataSet(productionData));
                    highlightList.add(highlightProduction);
                    mStatusView.setProduction((double) selected.getY());
                    BaseReading reading = (BaseReading) selected.getData();
                    long ms = reading.created_at * 1000;
                    SimpleDateFormat formatter = new SimpleDateFormat("MMMM d",
                            Locale.US);
                    mStatusView.setTimeTitle(formatter.format(new Date(ms)));
                }
                if (!highlightList.isEmpty()) {
                    mMonthlyChart.highlightValues(highlightList.toArray(new Highlight[highlightList.size()]));
                }
            }

            @Override
            public void onNothingSelected() {
                resetMonthlyChart();
            }
        });

        // Starts on the weekly tab; selecting it runs onTabSelected, so configureWeekly issues the
        // first fetches when this tab is not already selected.
        TabLayout.Tab startingTab = mTabLayout.getTabAt(2);
        startingTab.select();
    }

    /**
     * Returns the status view to today's totals in kWh. The title is the date of the last
     * production entry, so when there is no production set, or it is empty, the title becomes the
     * unknown string even if consumption data exists.
     */
    public final void resetDailyChart() {
        LineData lineData = mDailyChart.getLineData();
        if (lineData == null) {
            return;
        }
        LineDataSet lineDataSet = (LineDataSet) lineData.getDataSetByLabel(mProductionLabel, false);
        if (lineDataSet != null && lineDataSet.getEntryCount() > 0) {
            Entry entry = lineDataSet.getEntryForIndex(lineDataSet.getEntryCount() - 1);
            DateFormat df = new SimpleDateFormat("MMMM d", Locale.US);
            BaseReading reading = (BaseReading) entry.getData();
            mStatusView.setTimeTitle(df.format(new Date(reading.created_at * 1000)));
            mStatusView.setConsumption(mDailyConsumption);
            mStatusView.setProduction(mDailyProduction);
            mStatusView.setkWh();
        } else {
            mStatusView.setTimeTitle(getString(R.string.unknown));
        }
    }

    /**
     * Restores the 7-day totals and the date range. Units are not set here; configureWeekly
     * already set kWh when the tab was opened.
     */
    public final void resetWeeklyChart() {
        mStatusView.setTimeTitle(getTwoDayString(mWeeklyChart));
        mStatusView.setConsumption(mWeeklyConsumption);
        mStatusView.setProduction(mWeeklyProduction);
    }

    public final void resetMonthlyChart() {
        mStatusView.setTimeTitle(getTwoDayString(mMonthlyChart));
        mStatusView.setConsumption(mMonthlyConsumption);
        mStatusView.setProduction(mMonthlyProduction);
    }

    /**
     * Adds one live reading to the live chart. Index 0 of the array is consumption and index 1 is
     * production; each value is multiplied by 1000 to match the W units that configureRealTime
     * sets, so 1.234 becomes 1234. Only consumption is plotted, while production is only shown in
     * the status view.
     */
    public final void processReading(BaseReading[] data) {
        float consumptionPower = (float) data[0].getDoubleValue() * 1000;
        log.debug("reading consumptionPower = {}", consumptionPower);
        float productionPower = (float) data[1].getDoubleValue() * 1000;
        log.debug("reading productionPower = {}", productionPower);

        LineDataSet powerSet;
        LineData lineData = mRealTimeChart.getData();
        if (lineData == null) {
            lineData = new LineData();
            mRealTimeChart.setData(lineData);
        }
        XAxis xAxis = mRealTimeChart.getXAxis();

        // The first reading creates the consumption set, records the start time used for axis
        // labels, sets an initial window of -300 to 0 and hides the loading layout.
        powerSet = (LineDataSet) lineData.getDataSetByIndex(0);
        if (powerSet == null) {
            powerSet = new LineDataSet(null, mConsumptionLabel);
            configureLineDataSet(powerSet, R.color.wink_med_dark_slate, R.drawable.grey_gradient);
            lineData.addDataSet(powerSet);
            mStartTimeInSeconds = data[0].created_at;

            xAxis.setAxisMinimum(-300f);
            xAxis.setAxisMaximum(0);
            mRealtimeLoadingLayout.setVisibility(View.GONE);
        }

        // The x value is the number of entries before this one, so the points are 0, 1, 2 and so
        // on, and each new entry lands one unit to the right of the previous one.
        lineData.addEntry(new Entry(powerSet.getEntryCount(), consumptionPower), 0);

        // Live values reach the status view only while the live tab is showing, so they do not
        // overwrite another tab's totals.
        if (mTabLayout.getSelectedTabPosition() == 0) {
            mStatusView.setConsumption((double) consumptionPower);
            mStatusView.setProduction((double) productionPower);
        }

        // Added once: the check on the size of the limit-line list stops a new line from being
        // stacked on every reading. The value uses the same factor of 4 as the daily chart plus
        // the factor of 1000 used here, so a base of 0.25 becomes a line at 1000.
        if (mBaseConsumption != null && mRealTimeChart.getAxisLeft().getLimitLines().size() == 0) {
            LimitLine limitLine = new LimitLine(mBaseConsumption.floatValue() * 4f * 1000f, getString(R.string.always_on));
            limitLine.setLabelPosition(LimitLine.LimitLabelPosition.CENTER_TOP);
            limitLine.setLineColor(ContextCompat.getColor(getContext(), R.color.wink_med_dark_slate));
            limitLine.setLineWidth(2f);
            limitLine.enableDashedLine(20f, 10f, 0f);
            limitLine.setTextSize(12f);
            limitLine.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_med_dark_slate));
            Typeface tf = ResourcesCompat.getFont(getContext(), R.font.graphik_regular);
            limitLine.setTypeface(tf);
            mRealTimeChart.getAxisLeft().addLimitLine(limitLine);
        }

        // Both notifications are needed after addEntry so that the chart recomputes its bounds
        // before the view is moved.
        lineData.notifyDataChanged();

        mRealTimeChart.notifyDataSetChanged();

        // Scrolls to the newest entry and keeps at most 300 x units visible, so older points slide
        // off the left edge.
        mRealTimeChart.moveViewToX(lineData.getEntryCount());
        mRealTimeChart.setVisibleXRangeMaximum(300);

        // Widens the axis by one on each side per reading. After n readings it spans -300-n to n,
        // which keeps room for the 300-unit visible window as data grows.
        xAxis.setAxisMinimum(xAxis.getAxisMinimum() - 1);
        xAxis.setAxisMaximum(xAxis.getAxisMaximum() + 1);
    }

    /**
     * Shows the live chart with empty values in W. The feed is switched on only when no live
     * reading has started the chart yet; otherwise the existing chart and feed are reused.
     */
    public final void configureRealTime() {
        mStatusView.setTimeTitle(null);
        mRealTimeChart.setVisibility(View.VISIBLE);
        mDailyChart.setVisibility(View.GONE);
        mWeeklyChart.setVisibility(View.GONE);
        mMonthlyChart.setVisibility(View.GONE);
        mStatusView.showSummary();
        mStatusView.setUnits(R.string.w);
        mStatusView.setProduction(null);
        mStatusView.setConsumption(null);
        mStatusView.hideDashedLine();

        if (mStartTimeInSeconds == 0) {
            setRealTimeActive(true);
            mRealtimeLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            mRealtimeLoadingLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the realtime flag on the gang and then calls persist and update. Turning it on also
     * starts a 15-second timeout and posts a RequestObjectUpdateEvent, whose resulting
     * ObjectUpdateEvent is where the feed gets subscribed. Nothing happens without a gang.
     */
    public final void setRealTimeActive(boolean on) {
        log.debug("setRealTimeActive active: " + on);
        if (mGang != null) {
            mGang.setRealtimeActive(on);
            mGang.persist(getContext());
            mGang.update(getContext(), null);

            if (on) {
                // Give up waiting for the realtime feed if no reading arrives in time
                mRealTimeChart.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // isPresent guards against the fragment having gone away during the 15
                        // seconds, because the views below would no longer be usable.
                        if (isPresent()) {
                            // The timeout gives up only when no reading has ever set
                            // mRealtimeTimestamp: it turns realtime off, shows the timeout text
                            // and hides the spinner while leaving the message visible.
                            if (mRealtimeTimestamp == 0) {
                                setRealTimeActive(false);
                                mRealtimeLoadingText.setText(getString(R.string.real_time_timeout));
                                mRealtimeLoadingBar.setVisibility(View.GONE);
                            }
                        }
                    }
                }, 15000);
                EventBus.getDefault().post(new RequestObjectUpdateEvent(mGang));
            }
        }
    }

    /**
     * Converts the millisecond difference time2 - time1 with TimeUnit.convert, which truncates
     * toward zero. A reading 4.5 days after the window start gives 4, and a reading before the
     * start gives a negative or zero offset.
     */
    public static long getDateDiff(long time1, long time2, TimeUnit timeUnit) {
        long diffInMillis = time2 - time1;
        return timeUnit.convert(diffInMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * The first call creates mDailyData and starts one hourly fetch per monitor; later calls reuse
     * what has loaded. Because mDailyData is set before any response, switching back before a
     * response arrives takes the else branch, where missing chart data falls back to today's date.
     */
    public final void configureDaily() {
        if (mDailyData == null) {

            mDailyData = new LineData();
            mStatusView.setTimeTitle("---");

            if (mConsumptionMonitor != null) {
                mConsumptionMonitor.fetchEnergyReadingsHourlyToday(getContext(), new BaseReading.ResponseHandler() {
                    @Override
                    public void onSuccess(List<BaseReading> elements) {
                        // Empty responses add no set, so a monitor without readings today leaves
                        // the chart and its total untouched.
                        if (isPresent() && !elements.isEmpty()) {
                            List<Entry> lineEntries = new ArrayList<>();
                            boolean graphExceededMax = false;

                            for (BaseReading reading : elements) {
                                // Each reading is multiplied by 4 for the kW axis. A reading of
                                // 0.7 gives 2.8, which is above the 2.5 cap, so the axis maximum
                                // is reset to automatic for the whole chart.
                                Float kW = reading.getDouble().floatValue() * 4;
                                if (kW > 2.5f) {
                                    graphExceededMax = true;
                                }
                                // x is created_at in epoch seconds, matching the axis maximum set
                                // in onViewCreated; the reading is attached so that tap and reset
                                // handlers can read its timestamp.
                                lineEntries.add(new Entry(reading.created_at, kW, reading));
                            }

                            if (graphExceededMax) {
                                mDailyChart.getAxisLeft().resetAxisMaximum();
                            }

                            mDailyConsumption = BaseReading.sum(elements);

                            LineDataSet lineDataSet = new LineDataSet(lineEntries, mConsumptionLabel);
                            configureLineDataSet(lineDataSet, R.color.wink_dark_slate, R.drawable.grey_gradient);

                            mDailyData.addDataSet(lineDataSet);
                            // setData is called again after each set is added so that the chart
                            // picks up the new set whether it arrived first or second.
                            mDailyChart.setData(mDailyData);

                            SimpleDateFormat formatter = new SimpleDateFormat("MMMM d",
                                    Locale.US);
                            // The title is changed only if the user is still on the daily tab when
                            // the response arrives, so a late callback does not overwrite another
                            // tab's title.
                            if (mTabLayout.getSelectedTabPosition() == 1) {
                                mStatusView.setTimeTitle(formatter.format(new Date((long) (lineEntries.get(lineEntries.size() - 1).getX() * 1000f))));
                            }

                            mStatusView.setConsumption(mDailyConsumption);

                            mDailyChart.invalidate();
                        }
                    }
                });
            }

            // Same as the consumption fetch, but drawn in green, stored in mDailyProduction and
            // labelled with the production label that the tap and reset handlers search for.
            if (mProductionMonitor != null) {
                mProductionMonitor.fetchEnergyReadingsHourlyToday(getContext(), new BaseReading.ResponseHandler() {
                    @Override
                    public void onSuccess(List<BaseReading> elements) {
                        if (isPresent() && !elements.isEmpty()) {
                            List<Entry> lineEntries = new ArrayList<>();
                            boolean graphExceededMax = false;

                            for (BaseReading reading : elements) {
                                Float kW = reading.getDouble().floatValue() * 4;
                                if (kW > 2.5f) {
                                    graphExceededMax = true;
                                }
                                lineEntries.add(new Entry(reading.created_at, kW, reading));
                            }

                            if (graphExceededMax) {
                                mDailyChart.getAxisLeft().resetAxisMaximum();
                            }

                            mDailyProduction = BaseReading.sum(elements);

                            LineDataSet lineDataSet = new LineDataSet(lineEntries, mProductionLabel);
                            configureLineDataSet(lineDataSet, R.color.wink_green, R.drawable.green_gradient);
                            mDailyData.addDataSet(lineDataSet);
                            mDailyChart.setData(mDailyData);

                            SimpleDateFormat formatter = new SimpleDateFormat("MMMM d",
                                    Locale.US);
                            if (mTabLayout.getSelectedTabPosition() == 1) {
                                mStatusView.setTimeTitle(formatter.format(new Date((long) (lineEntries.get(lineEntries.size() - 1).getX() * 1000f))));
                            }

                            mStatusView.setProduction(mDailyProduction);

                            mDailyChart.invalidate();
                        }
                    }
                });
            }
        } else {
            // Data already requested: highlights are cleared and the title goes back to the date
            // of the latest production point, or to today when no set has arrived yet.
            DateFormat df = new SimpleDateFormat("MMMM d", Locale.US);
            if (mDailyChart.getLineData() != null) {
                mDailyChart.highlightValues(null);
                LineDataSet lineDataSet = (LineDataSet) mDailyChart.getLineData().getDataSetByLabel(mProductionLabel, false);
                if (lineDataSet != null) {
                    Entry entry = lineDataSet.getEntryForIndex(lineDataSet.getEntryCount() - 1);
                    if (mTabLayout.getSelectedTabPosition() == 1) {
                        mStatusView.setTimeTitle(df.format(new Date((long) (entry.getX() * 1000f))));
                    }
                }
            } else if (mTabLayout.getSelectedTabPosition() == 1) {
                mStatusView.setTimeTitle(df.format(new Date()));
            }
            mDailyChart.invalidate();
        }

        // Runs on every call, so totals that are already known appear at once; totals from fetches
        // still in flight are written later by the callbacks.
        mStatusView.setkWh();
        mStatusView.setProduction(mDailyProduction);
        mStatusView.setConsumption(mDailyConsumption);

        mRealTimeChart.setVisibility(View.GONE);
        mDailyChart.setVisibility(View.VISIBLE);
        mWeeklyChart.setVisibility(View.GONE);
        mMonthlyChart.setVisibility(View.GONE);
        mStatusView.setTitle(0);
        mStatusView.showSummary();
        mStatusView.showDashedLine();
        mStatusView.setTimeTitleSize(R.dimen.large_text_size);

        mRealtimeLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * The 30-day window runs from midnight 29 days ago to now, so today is the 30th day. As with
     * the weekly tab, data is fetched once into mMonthlyData and the x-axis formatter is rebuilt
     * on every call from the new window start.
     */
    public final void configureMonthly() {

        Calendar monthEndCalendar = Calendar.getInstance();
        final Calendar monthBeginCalendar = Calendar.getInstance();
        monthBeginCalendar.add(Calendar.DAY_OF_MONTH, -29);
        monthBeginCalendar.set(Calendar.HOUR_OF_DAY, 0);
        monthBeginCalendar.set(Calendar.MINUTE, 0);
        monthBeginCalendar.set(Calendar.SECOND, 0);
        monthBeginCalendar.set(Calendar.MILLISECOND, 0);

        if (mMonthlyData == null) {

            mMonthlyData = new BarData();
            mStatusView.setTimeTitle("---");

            if (mConsumptionMonitor != null) {
                mConsumptionMonitor.fetchEnergyReadingsDaily(getContext(), monthBeginCalendar, monthEndCalendar, new BaseReading.ResponseHandler() {
                    @Override
                    public void onSuccess(List<BaseReading> elements) {
                        // Unlike the daily tab, an empty response still adds an empty set and a
                        // total, and getTwoDayString then reports the unknown string.
                        if (isPresent()) {
                            List<BarEntry> barEntries = new ArrayList<>();
                            for (int i = 0; i < elements.size(); i++) {
                                BaseReading reading = elements.get(i);
                                // Bar x is the whole number of days between the window start and
                                // the reading, so the first day is 0 and today is 29; the value is
                                // negated so consumption hangs below the axis.
                                BarEntry barEntry = new BarEntry(getDateDiff(monthBeginCalendar.getTimeInMillis(), reading.created_at * 1000, TimeUnit.DAYS), -reading.getDouble().floatValue(), reading);
                                barEntries.add(barEntry);
                            }

                            mMonthlyConsumption = BaseReading.sum(elements);

                            BarDataSet barDataSet = new BarDataSet(barEntries, mConsumptionLabel);
                            configureBarDataSet(barDataSet, R.color.wink_dark_slate);
                            mMonthlyData.addDataSet(barDataSet);
                            mMonthlyChart.setData(mMonthlyData);
                            mStatusView.setConsumption(mMonthlyConsumption);

                            if (mTabLayout.getSelectedTabPosition() == 3) {
                                mStatusView.setTimeTitle(getTwoDayString(mMonthlyChart));
                            }

                            mMonthlyChart.invalidate();
                        }
                    }
                });
            }

            if (mProductionMonitor != null) {
                mProductionMonitor.fetchEnergyReadingsDaily(getContext(), monthBeginCalendar, monthEndCalendar, new BaseReading.ResponseHandler() {
                    @Override
                    public void onSuccess(List<BaseReading> elements) {
                        if (isPresent()) {
                            List<BarEntry> barEntries = new ArrayList<>();
                            for (int i = 0; i < elements.size(); i++) {
                                BaseReading reading = elements.get(i);
                                BarEntry barEntry = new BarEntry(getDateDiff(monthBeginCalendar.getTimeInMillis(), reading.created_at * 1000, TimeUnit.DAYS), reading.getDouble().floatValue(), reading);
                                barEntries.add(barEntry);
                            }

                            mMonthlyProduction = BaseReading.sum(elements);

                            BarDataSet barDataSet = new BarDataSet(barEntries, mProductionLabel);
                            configureBarDataSet(barDataSet, R.color.wink_green);
                            mMonthlyData.addDataSet(barDataSet);
                            mMonthlyChart.setData(mMonthlyData);

                            mStatusView.setProduction(mMonthlyProduction);

                            mMonthlyChart.invalidate();
                        }
                    }
                });
            }
        } else {
            // Reapplies the cached data and clears any highlight left from the last visit. When no
            // response has arrived yet the chart has no data and this block is skipped.
            if (mMonthlyChart.getBarData() != null) {
                mMonthlyChart.setData(mMonthlyData);
                mMonthlyChart.notifyDataSetChanged();
                mMonthlyChart.highlightValues(null);
                mMonthlyChart.invalidate();
                if (mTabLayout.getSelectedTabPosition() == 3) {
                    mStatusView.setTimeTitle(getTwoDayString(mMonthlyChart));
                }
            }
        }

        mStatusView.setkWh();
        mStatusView.setProduction(mMonthlyProduction);
        mStatusView.setConsumption(mMonthlyConsumption);

        mRealTimeChart.setVisibility(View.GONE);
        mDailyChart.setVisibility(View.GONE);
        mWeeklyChart.setVisibility(View.GONE);
        mMonthlyChart.setVisibility(View.VISIBLE);

        // The formatter keeps the window start computed on this call, so labels move forward with
        // the date each time the tab is opened.
        mMonthlyChart.getXAxis().setValueFormatter(new DateOffsetXAxisValueFormatter(monthBeginCalendar));
        mStatusView.setTitle(0);
        mStatusView.showSummary();
        mStatusView.showDashedLine();
        mStatusView.setTimeTitleSize(R.dimen.large_text_size);

        mRealtimeLoadingLayout.setVisibility(View.GONE);
    }

    /**
     * Same flow as configureMonthly over a 7-day window that starts at midnight 6 days ago, so bar
     * offsets run from 0 to 6.
     */
    public final void configureWeekly() {
        Calendar weekEndCalendar = Calendar.getInstance();
        final Calendar weekBeginCalendar = Calendar.getInstance();
        weekBeginCalendar.add(Calendar.DAY_OF_MONTH, -6);
        weekBeginCalendar.set(Calendar.HOUR_OF_DAY, 0);
        weekBeginCalendar.set(Calendar.MINUTE, 0);
        weekBeginCalendar.set(Calendar.SECOND, 0);
        weekBeginCalendar.set(Calendar.MILLISECOND, 0);

        if (mWeeklyData == null) {

            mWeeklyData = new BarData();
            mStatusView.setTimeTitle("---");

            if (mConsumptionMonitor != null) {
                mConsumptionMonitor.fetchEnergyReadingsDaily(getContext(), weekBeginCalendar, weekEndCalendar, new BaseReading.ResponseHandler() {
                    @Override
                    public void onSuccess(List<BaseReading> elements) {
                        if (isPresent()) {
                            List<BarEntry> barEntries = new ArrayList<>();
                            for (int i = 0; i < elements.size(); i++) {
                                BaseReading reading = elements.get(i);
                                // A reading at noon two days ago is 4.5 days after the window
                                // start, and getDateDiff truncates that to offset 4.
                                BarEntry barEntry = new BarEntry(getDateDiff(weekBeginCalendar.getTimeInMillis(), reading.created_at * 1000, TimeUnit.DAYS), -reading.getDouble().floatValue(), reading);
                                barEntries.add(barEntry);
                            }

                            mWeeklyConsumption = BaseReading.sum(elements);

                            BarDataSet barDataSet = new BarDataSet(barEntries, mConsumptionLabel);
                            configureBarDataSet(barDataSet, R.color.wink_dark_slate);
                            mWeeklyData.addDataSet(barDataSet);
                            mWeeklyChart.setData(mWeeklyData);
                            mStatusView.setConsumption(mWeeklyConsumption);

                            if (mTabLayout.getSelectedTabPosition() == 2) {
                                mStatusView.setTimeTitle(getTwoDayString(mWeeklyChart));
                            }

                            mWeeklyChart.invalidate();
                        }
                    }
                });
            }

            if (mProductionMonitor != null) {
                mProductionMonitor.fetchEnergyReadingsDaily(getContext(), weekBeginCalendar, weekEndCalendar, new BaseReading.ResponseHandler() {
                    @Override
                    public void onSuccess(List<BaseReading> elements) {
                        if (isPresent()) {
                            List<BarEntry> barEntries = new ArrayList<>();
                            for (int i = 0; i < elements.size(); i++) {
                                BaseReading reading = elements.get(i);
                                BarEntry barEntry = new BarEntry(getDateDiff(weekBeginCalendar.getTimeInMillis(), reading.created_at * 1000, TimeUnit.DAYS), reading.getDouble().floatValue(), reading);
                                barEntries.add(barEntry);
                            }

                            mWeeklyProduction = BaseReading.sum(elements);

                            BarDataSet barDataSet = new BarDataSet(barEntries, mProductionLabel);
                            configureBarDataSet(barDataSet, R.color.wink_green);
                            mWeeklyData.addDataSet(barDataSet);
                            mWeeklyChart.setData(mWeeklyData);

                            mStatusView.setProduction(mWeeklyProduction);

                            mWeeklyChart.invalidate();
                        }
                    }
                });
            }
        } else {
            if (mWeeklyChart.getBarData() != null) {
                mWeeklyChart.setData(mWeeklyData);
                mWeeklyChart.notifyDataSetChanged();
                mWeeklyChart.highlightValues(null);
                mWeeklyChart.invalidate();
                if (mTabLayout.getSelectedTabPosition() == 2) {
                    mStatusView.setTimeTitle(getTwoDayString(mWeeklyChart));
                }
            }
        }

        mStatusView.setkWh();
        mStatusView.setProduction(mWeeklyProduction);
        mStatusView.setConsumption(mWeeklyConsumption);

        mRealTimeChart.setVisibility(View.GONE);
        mDailyChart.setVisibility(View.GONE);
        mWeeklyChart.setVisibility(View.VISIBLE);
        // The weekly formatter is replaced on every call so that its window start matches the
        // calendar computed above.
        mWeeklyChart.getXAxis().setValueFormatter(new DateOffsetXAxisValueFormatter(weekBeginCalendar));
        mMonthlyChart.setVisibility(View.GONE);

        mStatusView.setTitle(0);
        mStatusView.showSummary();
        mStatusView.showDashedLine();
        mStatusView.setTimeTitleSize(R.dimen.large_text_size);

        mRealtimeLoadingLayout.setVisibility(View.GONE);

    }

    /**
     * Builds the title "first - last" from the dates of the first and last entries of the
     * consumption set, such as "March 3 - March 9". The production set is not consulted, so
     * without consumption entries the unknown string is returned.
     */
    public final String getTwoDayString(BarChart chart) {
        BarData data = chart.getBarData();
        if (data != null) {
            BarDataSet barDataSet = (BarDataSet) data.getDataSetByLabel(mConsumptionLabel, false);
            if (barDataSet != null && barDataSet.getEntryCount() > 0) {
                BarEntry lastEntry = barDataSet.getEntryForIndex(barDataSet.getEntryCount() - 1);
                BarEntry firstEntry = barDataSet.getEntryForIndex(0);

                SimpleDateFormat formatter = new SimpleDateFormat("MMMM d",
                        Locale.US);
                long ms = ((BaseReading) firstEntry.getData()).created_at * 1000;
                String firstDate = formatter.format(new Date(ms));
                ms = ((BaseReading) lastEntry.getData()).created_at * 1000;
                String lastDate = formatter.format(new Date(ms));
                return String.format("%s - %s", firstDate, lastDate);
            }
        }

        return getString(R.string.unknown);
    }

    /**
     * Shared line styling: a cubic curve with a gradient fill, no point circles or value labels,
     * and only the vertical highlight line when a point is tapped.
     */
    public final void configureLineDataSet(LineDataSet lineDataSet, @ColorRes int color, int drawableInt) {
        lineDataSet.setColor(ContextCompat.getColor(getContext(), color));
        lineDataSet.setLineWidth(3f);
        lineDataSet.setDrawCircles(false);
        lineDataSet.setDrawValues(false);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setHighLightColor(ContextCompat.getColor(getContext(), R.color.wink_light_slate));
        lineDataSet.setDrawFilled(true);
        lineDataSet.setFillDrawable(ContextCompat.getDrawable(getContext(), drawableInt));
        lineDataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
    }

    /**
     * Bars get a single color and no value labels; the tap handlers show the values in the status
     * view instead.
     */
    public final void configureBarDataSet(BarDataSet barDataSet, @ColorRes int color) {
        barDataSet.setColor(getContext().getResources().getColor(color));
        barDataSet.setDrawValues(false);
    }

    /**
     * Stops everything that could outlive the fragment: the pause timer, the gang's realtime flag
     * and the feed subscription.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPausedTimer != null) {
            mPausedTimer.cancel();
        }
        setRealTimeActive(false);
        if (mRealtimeFeed != null) {
            mRealtimeFeed.unsubscribe();
            mRealtimeFeed = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {

        // Only updates for this fragment's gang are handled, and those whose source is
        // LOCAL_PUBNUB are ignored.
        if (event.getType().equals("gang")) {
            if (mGang != null && event.getId().equals(mGang.getId())) {
                if (!APIService.Source.LOCAL_PUBNUB.equals(event.getSource())) {

                    Gang gang = (Gang) event.getElement();
                    String channel = gang.getDisplayStringValue("realtime_channel");
                    boolean realtimeActive = gang.getLastReading().getBooleanValue("realtime_active");
                    log.debug("onEventMainThread realtimeActive: " + realtimeActive);
                    log.debug("onEventMainThread realtimeChannel: " + channel);
                    log.debug("onEventMainThread mRealtimeFeed: " + mRealtimeFeed);

                    // When the gang reports realtime as inactive the current feed is dropped; a
                    // new one is created only when a channel is present and no feed is held, so
                    // repeated updates do not subscribe twice.
                    if (!realtimeActive && mRealtimeFeed != null) {
                        mRealtimeFeed.unsubscribe();
                        mRealtimeFeed = null;
                    }
                    if (channel != null && mRealtimeFeed == null) {
                        mRealtimeFeed = new RealtimeFeed();
                        mRealtimeFeed.setReadingListener(new RealtimeFeed.ReadingListener() {
                            @Override
                            public void newReading(final BaseReading[] reading) {
                                log.debug("newReading = {}", reading[0].getDoubleValue());
                                log.debug("newReading = {}", reading[1].getDoubleValue());
                                // A reading is accepted only if it is newer than the last accepted
                                // one, or if it is the first ever. The listener may be called off
                                // the main thread, so processReading is posted to the UI thread.
                                if (mRealtimeTimestamp == 0 || reading[0].created_at > mRealtimeTimestamp) {
                                    mRealtimeTimestamp = reading[0].created_at;
                                    if (isPresent()) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                processReading(reading);
                                            }
                                        });
                                    }
                                }
                            }
                        });
                        mRealtimeFeed.subscribe(channel);
                    }
                }
            }
        }
    }


    /**
     * Instead of stopping the live feed at once, a 60-second timer is scheduled. If onResume comes
     * first it cancels the timer; otherwise the task turns realtime off, drops the feed, resets
     * the start time so the next visit rebuilds the chart, and clears the chart on the UI thread.
     */
    @Override
    public void onPause() {
        super.onPause();

        mPausedTimer = new Timer();
        mPausedTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                log.debug("onPause mFromPaused: " + mFromPaused);
                if (mFromPaused) {
                    setRealTimeActive(false);

                    if (mRealtimeFeed != null) {
                        mRealtimeFeed.unsubscribe();
                        mRealtimeFeed = null;
                    }

                    mStartTimeInSeconds = 0;

                    if (isPresent()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRealTimeChart.clear();
                            }
                        });
                    }

                    mFromPaused = false;
                }
            }
        }, 60000);

        // Set after scheduling; the 60-second delay means the task always sees it as true unless
        // onResume has already cleared it.
        mFromPaused = true;

    }

    @Override
    public void onResume() {
        super.onResume();

        log.debug("onResume mFromPaused: " + mFromPaused);

        // The feed is restarted only for the live tab after a fresh start or after the timer has
        // run, which leaves mFromPaused false; a short pause keeps the existing feed.
        if (mTabLayout.getSelectedTabPosition() == 0 && !mFromPaused) {
            mStatusView.setTimeTitle("---");
            mRealtimeLoadingLayout.setVisibility(View.VISIBLE);
            setRealTimeActive(true);
        }

        if (mFromPaused) {
            mFromPaused = false;
            if (mPausedTimer != null) {
                mPausedTimer.cancel();
            }
        }

    }

    /**
     * Turns an x value in epoch seconds into a date string; the hourly pattern gives labels like
     * "3 PM", the other gives "Mar 3". In this file only the hourly form is created, for the daily
     * chart.
     */
    public class DateXAxisValueFormatter implements IAxisValueFormatter {

        public final DateFormat mFormatter;

        public DateXAxisValueFormatter(boolean hourly) {
            String formatPattern;
            if (hourly) {
                formatPattern = "h a";
            } else {
                formatPattern = "MMM d";
            }
            mFormatter = new SimpleDateFormat(formatPattern, Locale.US);
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            // The cast applies to value before the multiplication, so the multiply by 1000 is done
            // in long arithmetic and cannot overflow an int.
            long millis = (long) value * 1000;
            return mFormatter.format(new Date(millis));
        }
    }

    /**
     * Labels live x values, which are entry indexes, as clock times by treating them as seconds
     * after mStartTimeInSeconds; a value of 90.7 is truncated to 90.
     */
    public class RealtimeDateXAxisValueFormatter implements IAxisValueFormatter {

        public final DateFormat mFormatter;

        public RealtimeDateXAxisValueFormatter() {
            mFormatter = new SimpleDateFormat("h:mm a", Locale.US);
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            long millis = (mStartTimeInSeconds + ((int) value)) * 1000;
            return mFormatter.format(new Date(millis));
        }
    }


    /**
     * Labels a bar offset as a date, counted from the window start plus one extra day. With a
     * start of March 1, a value of 0 is labelled "Mar 2", and a value of 3.5 is truncated to 3 and
     * labelled "Mar 5". The calendar is cloned so the shared start date is never changed.
     */
    public class DateOffsetXAxisValueFormatter implements IAxisValueFormatter {

        public final DateFormat mFormatter;
        public final Calendar mStartDate;

        public DateOffsetXAxisValueFormatter(Calendar calendar) {
            mFormatter = new SimpleDateFormat("MMM d", Locale.US);
            mStartDate = calendar;
        }

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            Calendar calendar = (Calendar) mStartDate.clone();
            calendar.add(Calendar.DAY_OF_MONTH, (int) value + 1);
            return mFormatter.format(calendar.getTime());
        }
    }

    /**
     * Whole numbers for the live W axis, with 1234.6 shown as "1235"; String.format uses the
     * default locale.
     */
    public class RealtimeDailyYAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return String.format("%1.0f", value);
        }
    }

    /**
     * One decimal place with a kW suffix for the daily axis, so 2.5 is shown as "2.5 kW".
     */
    public class DailyYAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return String.format("%1.1f kW", value);
        }
    }

    /**
     * One decimal place with a kWh suffix, shared by the weekly and monthly axes; negative
     * consumption bars are shown as, for example, "-3.2 kWh".
     */
    public class WeekAndMonthlyYAxisValueFormatter implements IAxisValueFormatter {

        @Override
        public String getFormattedValue(float value, AxisBase axis) {
            return String.format("%1.1f kWh", value);
        }
    }
}
