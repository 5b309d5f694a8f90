/*
 * Shows a device's energy cost as two bar graphs: one bar per day of a chosen month, and one bar
 * per month of a chosen year. Each graph has a navigation view whose arrows step back or forward
 * and fetch again. onCreate reads the device id and creates two independent calendars.
 * onActivityCreated wires adapters, listeners and graphs, then starts both fetches. The cost and
 * budget arrays are shared state: the adapters read them live on every call, the update methods
 * null them while a request runs, and the response handlers replace and fill them before
 * refreshing the graphs.
 */
package com.ralrevik.android.wink.core.devices.outlink;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.reading.BaseReading;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.graph.GraphAdapter;
import com.ralrevik.android.wink.core.graph.VerticalBarGraphView;
import com.ralrevik.android.wink.core.ui.TitleSubtitleNavigationView;
import com.ralrevik.android.wink.core.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class OutlinkConsumptionFragment extends BaseFragment {
    /**
     * "MMM" gives the short month name used for monthly x labels, and "MMMM" gives the full name
     * used for the daily title; both use the default locale.
     */
    public static final SimpleDateFormat MONTH_SHORT_FORMATTER = new SimpleDateFormat("MMM");
    public static final SimpleDateFormat MONTH_LONG_FORMATTER = new SimpleDateFormat("MMMM");
    /**
     * Read from the "object_id" argument; when it is absent mBinarySwitch stays null and the
     * update methods skip their network requests.
     */
    public String mDeviceId;
    public BinarySwitch mBinarySwitch;
    /**
     * Only the month and year matter; arrow clicks move it one month at a time, independently of
     * mMonthlyCalendar, which moves one year at a time.
     */
    public Calendar mDailyCalendar;
    public Calendar mMonthlyCalendar;
    public TitleSubtitleNavigationView mDailyNavigation;
    public TitleSubtitleNavigationView mMonthlyNavigation;
    public TextView mDailyValueText;
    public TextView mMonthlySpentValueText;
    public TextView mMonthlyBudgetValueText;
    public VerticalBarGraphView mDailyGraph;
    public VerticalBarGraphView mMonthlyGraph;
    public ProgressBar mDailyProgressBar;
    public ProgressBar mMonthlyProgressBar;
    /**
     * Indexed by month, 0 for January; null from the start of a monthly update until the budget
     * request succeeds.
     */
    public float[] mMonthlyBudgets;
    /**
     * One slot per day of the shown month, at index day - 1; null while a request runs, which
     * makes the daily adapter report zero bars and nothing selectable.
     */
    public double[] mDailyCostReadings;
    /**
     * Twelve entries indexed by month; null while a monthly request runs.
     */
    public double[] mMonthlyCostReadings;
    public GraphAdapter mMonthlyGraphAdapter;
    public GraphAdapter mDailyGraphAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment's container attaches the returned view
        // itself.
        return inflater.inflate(R.layout.outlink_consumption_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These view references are used by every later method; onActivityCreated runs after this,
        // so they are set before the init and update calls use them.
        mDailyNavigation = (TitleSubtitleNavigationView) view.findViewById(R.id.daily_navigation);
        mMonthlyNavigation = (TitleSubtitleNavigationView) view.findViewById(R.id.montly_navigation);
        mDailyValueText = (TextView) view.findViewById(R.id.daily_spending_value);
        mMonthlySpentValueText = (TextView) view.findViewById(R.id.monthly_spent_value);
        mMonthlyBudgetValueText = (TextView) view.findViewById(R.id.monthly_budget_value);
        mDailyGraph = (VerticalBarGraphView) view.findViewById(R.id.daily_graph);
        mMonthlyGraph = (VerticalBarGraphView) view.findViewById(R.id.monthly_graph);
        mDailyProgressBar = (ProgressBar) view.findViewById(R.id.daily_progress_bar);
        mMonthlyProgressBar = (ProgressBar) view.findViewById(R.id.monthly_progress_bar);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without an id no device is looked up, and the data updates below skip their fetches.
        if (mDeviceId != null) {
            mBinarySwitch = BinarySwitch.retrieve(mDeviceId);
        }
        // Order matters: adapters must exist before initGraphs passes them to the graphs and
        // before the reset methods call notifyDataSetChanged; titles and data then read the
        // calendars made in onCreate.
        initAdapters();
        initEvents();
        initGraphs();
        resetDailyValues();
        resetMonthlyValues();
        updateDailyTitle();
        updateMonthlyTitle();
        updateDailyData();
        updateMonthlyData();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle arguments = getArguments();
            mDeviceId = arguments.getString("object_id");
        }
        // Both calendars start at the current time, so the first load shows the current month and
        // the current year.
        mDailyCalendar = Calendar.getInstance();
        mMonthlyCalendar = Calendar.getInstance();
        Utils.setActionBarTitle(getActivity(), getString(R.string.energy_consumption), getString(R.string.quirky_outlink));
    }

    /**
     * Disable navigation arrows.
     */
    public final void disableDailyNavigationArrows() {
        mDailyNavigation.setLeftArrowEnabled(false);
        mDailyNavigation.setRightArrowEnabled(false);
    }

    /**
     * Disable navigation arrows.
     */
    public final void disableMonthlyNavigationArrows() {
        mMonthlyNavigation.setLeftArrowEnabled(false);
        mMonthlyNavigation.setRightArrowEnabled(false);
    }

    /**
     * Initialize adapters.
     */
    public final void initAdapters() {
        // The adapter reads mMonthlyCostReadings on each call rather than keeping a copy, so
        // replacing the array and notifying is enough to redraw.
        mMonthlyGraphAdapter = new GraphAdapter() {
            @Override
            public int getCount() {
                return (mMonthlyCostReadings != null) ? mMonthlyCostReadings.length : 0;
            }

            @Override
            public Double getValue(int position) {
                // Both branches are numeric, so the result is a double boxed to Double; a null
                // array or an out-of-range position gives 0.0.
                return ((mMonthlyCostReadings != null) && (mMonthlyCostReadings.length > position)) ? mMonthlyCostReadings[position] : 0;
            }

            @Override
            public String getXLabel(int position) {
                if (mMonthlyCostReadings != null) {
                    // The day is set to 1 before the month so a lenient calendar cannot roll over:
                    // on the 31st, setting MONTH to 1 would otherwise give a March date, while
                    // here position 1 gives "Feb".
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(GregorianCalendar.DAY_OF_MONTH, 1);
                    calendar.set(GregorianCalendar.MONTH, position);
                    return MONTH_SHORT_FORMATTER.format(calendar.getTime());
                }
                return "";
            }

            @Override
            public boolean isSelectable(int position) {
                return mMonthlyCostReadings != null;
            }

            @Override
            public String getYLabelFormat() {
                // printf-style pattern for axis labels, for example 5 becomes "$5".
                return "$%d";
            }

            @Override
            public double getYMaximum() {
                // Fixed axis maximum for the monthly graph; the daily graph uses 10.
                return 20;
            }

            @Override
            public void onItemSelected(int position) {
                // Selection can arrive after the fragment has left its activity; then nothing is
                // updated.
                if (!isAdded()) {
                    return;
                }

                // Passing through floatValue limits precision to float before formatting to two
                // decimals, for example 3.456 shows as "$3.46".
                double value = (getValue(position) != null) ? getValue(position).floatValue() : 0;
                if (mMonthlySpentValueText != null) {
                    mMonthlySpentValueText.setText(String.format("$%.2f", value));
                }

                float budget = 0;
                // The budget uses the same month index; before budgets arrive the array is null
                // and "$0.00" is shown.
                if (mMonthlyBudgets != null) {
                    budget = mMonthlyBudgets[position];
                }
                if (mMonthlyBudgetValueText != null) {
                    mMonthlyBudgetValueText.setText(String.format("$%.2f", budget));
                }
            }
        };

        mDailyGraphAdapter = new GraphAdapter() {
            @Override
            public int getCount() {
                return (mDailyCostReadings != null) ? mDailyCostReadings.length : 0;
            }

            @Override
            public Double getValue(int position) {
                // getCount is 0 for a null array, so this bound check also covers the null case.
                return ((mDailyCostReadings != null) && (position < getCount())) ? mDailyCostReadings[position] : 0;
            }

            @Override
            public String getXLabel(int position) {
                if (mDailyCostReadings != null) {
                    // Labels are 1-based days: position 0 is shown as "1".
                    return String.valueOf(position + 1);
                }
                return "";
            }

            @Override
            public boolean isSelectable(int position) {
                return mDailyCostReadings != null;
            }

            @Override
            public String getYLabelFormat() {
                return "$%d";
            }

            @Override
            public double getYMaximum() {
                return 10;
            }

            @Override
            public void onItemSelected(int position) {
                // Positions past the last day of the month are ignored.
                if (position < getCount()) {
                    if (mDailyValueText != null) {
                        double value = (getValue(position) != null) ? getValue(position).floatValue() : 0;
                        mDailyValueText.setText(String.format("$%.2f", value));
                    }
                }
            }
        };
    }

    /**
     * Initialize event listeners.
     */
    public final void initEvents() {
        // Left arrows pass -1 and right arrows pass +1; the daily view moves by months and the
        // monthly view by years.
        mDailyNavigation.setOnLeftArrowClickListener(new TitleSubtitleNavigationView.OnArrowClickListener() {
            @Override
            public void onArrowClick() {
                updateDailyNavigation(-1);
            }
        });
        mDailyNavigation.setOnRightArrowClickListener(new TitleSubtitleNavigationView.OnArrowClickListener() {
            @Override
            public void onArrowClick() {
                updateDailyNavigation(1);
            }
        });
        mMonthlyNavigation.setOnLeftArrowClickListener(new TitleSubtitleNavigationView.OnArrowClickListener() {
            @Override
            public void onArrowClick() {
                updateMonthlyNavigation(-1);
            }
        });
        mMonthlyNavigation.setOnRightArrowClickListener(new TitleSubtitleNavigationView.OnArrowClickListener() {
            @Override
            public void onArrowClick() {
                updateMonthlyNavigation(1);
            }
        });
    }

    /**
     * Initialize the graphs.
     */
    public final void initGraphs() {
        mDailyGraph.setGraphDataAdapter(mDailyGraphAdapter);
        mMonthlyGraph.setGraphDataAdapter(mMonthlyGraphAdapter);
    }

    /**
     * Reset the daily values.
     */
    public final void resetDailyValues() {
        // Sized by the days in the calendar's month, for example 30 for April or 29 for a
        // leap-year February.
        mDailyCostReadings = new double[mDailyCalendar.getActualMaximum(GregorianCalendar.DAY_OF_MONTH)];
        mDailyGraphAdapter.notifyDataSetChanged();
        mDailyValueText.setText("--");
    }

    /**
     * Reset the monthly budgets.
     */
    public final void resetMonthlyBudgets() {
        // Twelve zeroed budgets, one per month.
        mMonthlyBudgets = new float[12];
        mMonthlyGraphAdapter.notifyDataSetChanged();
        mMonthlyBudgetValueText.setText("--");
    }

    /**
     * Reset the monthly readings.
     */
    public final void resetMonthlyReadings() {
        mMonthlyCostReadings = new double[12];
        mMonthlyGraphAdapter.notifyDataSetChanged();
        mMonthlySpentValueText.setText("--");
    }

    /**
     * Reset the monthly values.
     */
    public final void resetMonthlyValues() {
        // Readings and budgets are reset together; each also clears its own text to "--".
        resetMonthlyReadings();
        resetMonthlyBudgets();
    }

    /**
     * Set whether the daily data is loading or not.
     *
     * @param loading True if loading.
     */
    public final void setDailyLoading(boolean loading) {
        // GONE rather than INVISIBLE so the hidden bar takes no layout space.
        if (loading) {
            mDailyProgressBar.setVisibility(View.VISIBLE);
        } else {
            mDailyProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Set whether the monthly data is loading or not.
     *
     * @param loading True if loading.
     */
    public final void setMonthlyLoading(boolean loading) {
        if (loading) {
            mMonthlyProgressBar.setVisibility(View.VISIBLE);
        } else {
            mMonthlyProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Update the daily data.
     */
    public final void updateDailyData() {
        // Arrow clicks can come while the fragment is detached, and getActivity is needed for the
        // request below.
        if (!isAdded()) {
            return;
        }

        setDailyLoading(true);
        final Calendar since = Calendar.getInstance();
        // since and until span the whole month of mDailyCalendar; since's millisecond value is
        // also the key used to find the result.
        since.setTime(BaseUtils.getStartOfMonth(mDailyCalendar.getTime()));
        final Calendar until = Calendar.getInstance();
        until.setTime(BaseUtils.getEndOfMonth(mDailyCalendar.getTime()));
        // Resetting zeroes the bars and shows "--"; setting null afterwards makes the adapter
        // report no bars until the response arrives.
        resetDailyValues();
        mDailyCostReadings = null;
        if (mBinarySwitch != null) {
            mBinarySwitch.fetchCostReadingsDaily(getActivity(), since, until, new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice device) {
                    setDailyLoading(false);
                    // A fresh zeroed array sized for the month is needed because the field was
                    // nulled before the request.
                    resetDailyValues();
                    int index = 0;
                    BinarySwitch outlet = (BinarySwitch) device;
                    if (outlet != null) {
                        if (outlet.daily_cost_readings != null) {
                            // The device keeps readings keyed by period start in milliseconds, so
                            // the same since value used for the request finds them.
                            List<BaseReading> dailyReading = outlet.daily_cost_readings.get(since.getTimeInMillis());
                            if (dailyReading != null) {
                                for (BaseReading reading : dailyReading) {
                                    Calendar calendar = Calendar.getInstance();
                                    // Each reading goes to the slot for its day of month, for
                                    // example a reading dated the 15th fills index 14; days past
                                    // the array are skipped.
                                    calendar.setTime(reading.getDate());
                                    int day = calendar.get(GregorianCalendar.DAY_OF_MONTH);
                                    if ((mDailyCostReadings != null) && (mDailyCostReadings.length > day - 1)) {
                                        mDailyCostReadings[day - 1] = reading.getDoubleValue();
                                    }
                                    // After the loop index is the last reading's slot, for example
                                    // readings for days 1 to 12 leave index 11, which becomes the
                                    // selected bar.
                                    index = day - 1;
                                }
                                // Arrows and selection change only when a reading list for this
                                // period was found.
                                updateDailyNavigationArrows(outlet, index, since, until);
                                updateDailySelectedBar(index);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String message) {
                    super.onFailure(error, message);
                    // The array is still null from the update step, so this notify empties the
                    // graph; the arrows keep their previous state.
                    mDailyGraphAdapter.notifyDataSetChanged();
                    setDailyLoading(false);
                }
            });
        }
    }

    /**
     * Update the navigation view.
     *
     * @param direction < 0 for left; > 0 for right.
     */
    public final void updateDailyNavigation(int direction) {
        // Calendar.add carries past a year boundary, so January minus one becomes December of the
        // previous year.
        mDailyCalendar.add(GregorianCalendar.MONTH, direction);
        // The title changes at once, before the new data arrives.
        updateDailyTitle();
        updateDailyData();
    }

    /**
     * Update the state of the arrows.
     *
     * @param outlet       Device whose creation time limits the left arrow.
     * @param index        Selected bar; negative disables both arrows.
     * @param since        Start of the shown period.
     * @param until        End of the shown period.
     */
    public final void updateDailyNavigationArrows(BinarySwitch outlet, int index, final Calendar since, final Calendar until) {
        // A negative index disables both arrows.
        if (index >= 0) {
            // created_at is in seconds and is scaled to milliseconds; left is enabled only if the
            // shown period starts after the device was created, so the month of creation cannot go
            // further back.
            if (since.getTimeInMillis() > outlet.created_at * 1000L) {
                mDailyNavigation.setLeftArrowEnabled(true);
            } else {
                mDailyNavigation.setLeftArrowEnabled(false);
            }

            // Right is enabled only when now is past the period's end, that is, when a past month
            // is shown.
            if (Calendar.getInstance().after(until)) {
                mDailyNavigation.setRightArrowEnabled(true);
            } else {
                mDailyNavigation.setRightArrowEnabled(false);
            }
        } else {
            disableDailyNavigationArrows();
        }
    }

    /**
     * Set the currently selected graph bar.
     *
     * @param index Index of the graph bar to select.
     */
    public final void updateDailySelectedBar(int index) {
        // Only indexes above 0 change the selection, so the first bar is never selected from here.
        if (index > 0) {
            mDailyGraphAdapter.notifyDataSetChanged();
            mDailyGraph.setSelectedBar(index);
        }
    }

    /**
     * Update the title view.
     */
    public final void updateDailyTitle() {
        // Only the full month name is shown; the year is not part of the daily title.
        mDailyNavigation.setTitle(MONTH_LONG_FORMATTER.format(mDailyCalendar.getTime()));
    }

    /**
     * Update the monthly data.
     */
    public final void updateMonthlyData() {
        if (!isAdded()) {
            return;
        }

        setMonthlyLoading(true);
        final Calendar since = Calendar.getInstance();
        // since and until span the whole year of mMonthlyCalendar.
        since.setTime(BaseUtils.getStartOfYear(mMonthlyCalendar.getTime()));
        final Calendar until = Calendar.getInstance();
        until.setTime(BaseUtils.getEndOfYear(mMonthlyCalendar.getTime()));
        // Both arrays are zeroed and the texts show "--", then both are nulled until their own
        // responses arrive.
        resetMonthlyValues();
        mMonthlyCostReadings = null;
        mMonthlyBudgets = null;
        if (mBinarySwitch == null) {
            return;
        }
        // Readings and budgets are two separate requests sent one after the other; either may
        // finish first, and each updates only its own array.
        mBinarySwitch.fetchCostReadingsMonthly(getActivity(), since, until, new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice device) {
                setMonthlyLoading(false);
                // Twelve fresh zeroed readings, filled below from the last month backwards.
                resetMonthlyReadings();
                int index = 0;
                BinarySwitch outlet = (BinarySwitch) device;
                if (outlet != null) {
                    if (outlet.monthly_cost_readings != null) {
                        List<BaseReading> monthlyReading = outlet.monthly_cost_readings.get(since.getTimeInMillis());
                        if (monthlyReading != null && !monthlyReading.isEmpty()) {
                            // Readings fill the last months of the year; index is the first filled month.
                            index = 12 - monthlyReading.size();
                            int position = index;
                            for (BaseReading reading : monthlyReading) {
                                mMonthlyCostReadings[position] = reading.getDoubleValue();
                                position++;
                            }
                        }
                        // With no readings index stays 0, so the first month is passed on.
                        updateMonthlyNavigationArrows(outlet, index, since, until);
                        updateMonthlySelectedBar(index);
                        // Called directly so the spent and budget texts update even when
                        // updateMonthlySelectedBar skips index 0.
                        mMonthlyGraphAdapter.onItemSelected(index);
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String message) {
                // On failure both arrows are disabled and the spinner is hidden.
                disableMonthlyNavigationArrows();
                updateMonthlySelectedBar(-1);
                setMonthlyLoading(false);
            }
        });

        // Update monthly budgets.
        mBinarySwitch.fetchBudgetsForYear(getActivity(), mMonthlyCalendar, new WinkDevice.ResponseHandler() {
            @Override
            public void onSuccess(WinkDevice device) {
                // The texts are reset to "--" first, then the array is replaced by the device's
                // goals for the calendar's year; the budget text stays "--" until onItemSelected
                // runs again.
                resetMonthlyBudgets();
                BinarySwitch outlet = (BinarySwitch) device;
                mMonthlyBudgets = outlet.getGoalsForYear(mMonthlyCalendar);
                mMonthlyGraphAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Throwable error, String message) {
                super.onFailure(error, message);
            }
        });
    }

    /**
     * Update the navigation view.
     *
     * @param direction < 0 for left; > 0 for right.
     */
    public final void updateMonthlyNavigation(int direction) {
        // Only the year changes, by the given direction, for example 2 steps left from the current
        // year go back two years; the month is kept.
        mMonthlyCalendar.set(GregorianCalendar.YEAR, mMonthlyCalendar.get(GregorianCalendar.YEAR) + direction);
        updateMonthlyTitle();
        updateMonthlyData();
    }

    /**
     * Update the state of the arrows.
     *
     * @param outlet Device whose creation time limits the left arrow.
     * @param index Selected bar; negative disables both arrows.
     * @param since Start of the shown period.
     * @param until End of the shown period.
     */
    public final void updateMonthlyNavigationArrows(BinarySwitch outlet, int index, final Calendar since, final Calendar until) {
        if (index >= 0) {
            // Same seconds-to-milliseconds check as the daily arrows, but since is the start of
            // the shown year.
            if (since.getTimeInMillis() > outlet.created_at * 1000L) {
                mMonthlyNavigation.setLeftArrowEnabled(true);
            } else {
                mMonthlyNavigation.setLeftArrowEnabled(false);
            }

            if (Calendar.getInstance().after(until)) {
                mMonthlyNavigation.setRightArrowEnabled(true);
            } else {
                mMonthlyNavigation.setRightArrowEnabled(false);
            }
        } else {
            disableMonthlyNavigationArrows();
        }
    }

    /**
     * Set the selected graph bar.
     *
     * @param index Index of the graph bar to select.
     */
    public final void updateMonthlySelectedBar(int index) {
        // As with the daily graph, index 0 leaves the selection unchanged.
        if (index > 0) {
            mMonthlyGraphAdapter.notifyDataSetChanged();
            mMonthlyGraph.setSelectedBar(index);
        }
    }

    /**
     * Update the title view.
     */
    public final void updateMonthlyTitle() {
        // The monthly title is just the year number.
        mMonthlyNavigation.setTitle(String.valueOf(mMonthlyCalendar.get(GregorianCalendar.YEAR)));
    }
}
