/*
 * Adds monthly spending budgets and cost projections to a device. The fetch methods ask the budget
 * endpoint for one month or one year and store each returned budget in budgets_hash under the
 * month:year key from getBudgetKey. The lookup methods answer the current calendar month from
 * current_budget and every other month from that map. Subclasses supply the budget and projection
 * endpoints as format strings filled with the device id. A caller's handler gets onStart, onFinish
 * and onFailure passed on, and gets onSuccess with this device only after the map has been filled.
 */
package com.ralrevik.android.wink.api;

import android.content.Context;
import android.net.Uri;
import android.text.format.Time;

import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.api.budget.Budget;
import com.ralrevik.android.wink.api.reading.BaseReading;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public abstract class WinkDeviceWithBudget extends WinkDevice {

    /**
     * Marked transient, so Gson's default settings leave it out of serialized and parsed JSON.
     * Only the fetch callbacks write to it, adding or replacing entries and never clearing them,
     * so months from earlier fetches stay.
     */
    public transient HashMap<String, Budget> budgets_hash = new HashMap<String, Budget>();
    /**
     * Used in place of budgets_hash whenever the month asked for is the current calendar month.
     */
    public Budget current_budget;
    /**
     * Boxed so that a missing rate can be null; getPricePerKwh reads null as 0.
     */
    public Float electric_rate;

    /**
     * Sets the period from cal and posts the budget, with the reply going straight to
     * responseHandler; neither budgets_hash nor current_budget is updated here.
     */
    public void createBudget(Context c, float threshold, Calendar cal, Budget.ResponseHandler responseHandler) {

        Budget b = new Budget();
        b.threshold = threshold;
        b.setBudgetTimePeriod(cal);
        b.device_id = this.getId();

        RestManager.postWithAuth(c, String.format(this.getBudgetEndPoint(), this.getId()), b, responseHandler);
    }

    public void fetchBudgets(Context c, Calendar cal, final WinkDevice.ResponseHandler responseHandler) {

        // The range bounds are Unix seconds: millisecond times divided by 1000, so 1700000000000
        // ms becomes "1700000000".
        String since = String.format("%d", BaseUtils.getStartOfMonth(cal.getTime()).getTime() / 1000L);
        String until = String.format("%d", BaseUtils.getEndOfMonth(cal.getTime()).getTime() / 1000L);

        // The endpoint format gets the device id, and then since, until and the device's current
        // time zone id are added as query parameters.
        Uri u = Uri.parse(String.format(this.getBudgetEndPoint(), this.getId())).buildUpon().appendQueryParameter("since", since).appendQueryParameter("until",
                until).appendQueryParameter("timezone", Time.getCurrentTimezone()).build();

        RestManager.getWithAuth(c, u.toString(), new Budget.ListResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (responseHandler != null) {
                    responseHandler.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (responseHandler != null) {
                    responseHandler.onFinish();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                if (responseHandler != null) {
                    responseHandler.onFailure(e, response);
                }
            }

            @Override
            public void onSuccess(Budget[] object) {
                // from_time is in seconds, so it is multiplied by 1000 before it goes into a
                // Calendar in the default zone. A later budget with the same month and year
                // replaces an earlier one in the map.
                for (Budget budget : object) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(budget.from_time * 1000L);

                    // The local Calendar c shadows the Context parameter, so the outer instance is
                    // named explicitly for getBudgetKey.
                    budgets_hash.put(WinkDeviceWithBudget.this.getBudgetKey(c), budget);
                }
                if (responseHandler != null) {
                    responseHandler.onSuccess(WinkDeviceWithBudget.this);
                }
            }
        });
    }

    /**
     * Works like fetchBudgets, but since and until span the whole year of cal, so one reply can
     * fill up to twelve months.
     */
    public void fetchBudgetsForYear(Context c, Calendar cal, final WinkDevice.ResponseHandler responseHandler) {

        String since = String.format("%d", BaseUtils.getStartOfYear(cal.getTime()).getTime() / 1000L);
        String until = String.format("%d", BaseUtils.getEndOfYear(cal.getTime()).getTime() / 1000L);

        Uri u = Uri.parse(String.format(this.getBudgetEndPoint(), this.getId())).buildUpon().appendQueryParameter("since", since).appendQueryParameter("until",
                until).appendQueryParameter("timezone", Time.getCurrentTimezone()).build();

        RestManager.getWithAuth(c, u.toString(), new Budget.ListResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                if (responseHandler != null) {
                    responseHandler.onStart();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (responseHandler != null) {
                    responseHandler.onFinish();
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                if (responseHandler != null) {
                    responseHandler.onFailure(e, response);
                }
            }

            @Override
            public void onSuccess(Budget[] object) {
                for (Budget budget : object) {
                    Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(budget.from_time * 1000L);
                    SimpleDateFormat parseMonth = new SimpleDateFormat("MMM, dd, yyyy");
                    budgets_hash.put(WinkDeviceWithBudget.this.getBudgetKey(c), budget);
                }
                if (responseHandler != null) {
                    responseHandler.onSuccess(WinkDeviceWithBudget.this);
                }
            }
        });
    }

    /**
     * Asks the projections endpoint for the cost key over cal's month, filtered by filterType; the
     * reply goes straight to responseHandler and nothing is cached.
     */
    public void fetchCostProjections(Context c, Calendar cal, String filterType, final BaseReading.ResponseHandler responseHandler) {

        String since = String.format("%d", BaseUtils.getStartOfMonth(cal.getTime()).getTime() / 1000L);
        String until = String.format("%d", BaseUtils.getEndOfMonth(cal.getTime()).getTime() / 1000L);

        Uri u = Uri.parse(String.format(this.getProjectionsEndPoint(), this.getId())).buildUpon().appendQueryParameter("since", since).appendQueryParameter(
                "until", until).appendQueryParameter("keys", "cost").appendQueryParameter("timezone", Time.getCurrentTimezone()).appendQueryParameter("filter_type",
                filterType).build();

        RestManager.getWithAuth(c, u.toString(), responseHandler);
    }

    /**
     * MONTH is zero-based, so March 2024 gives "2:2024". Every read and write of budgets_hash
     * builds its key here, so all of them agree.
     */
    public final String getBudgetKey(Calendar cal) {
        return cal.get(Calendar.MONTH) + ":" + cal.get(Calendar.YEAR);
    }

    /**
     * Returns false for a null cal. For the current month it checks only current_budget; otherwise
     * it needs a non-null entry under the month's key.
     */
    public boolean getBudgetEnabledForMonth(Calendar cal) {
        if (cal == null) {
            return false;
        }
        if (BaseUtils.isEqualMonth(Calendar.getInstance(), cal)) {
            return this.current_budget != null;
        }
        if (budgets_hash == null) {
            return false;
        }
        String key = getBudgetKey(cal);
        return budgets_hash.containsKey(key) && budgets_hash.get(key) != null;
    }

    /**
     * Uses the same lookup order as getBudgetEnabledForMonth and returns the chosen budget's
     * projected_over_budget flag, or false if there is no budget.
     */
    public boolean getBudgetStatus(Calendar cal) {
        String key = getBudgetKey(cal);
        if (BaseUtils.isEqualMonth(Calendar.getInstance(), cal)) {
            return this.current_budget != null && this.current_budget.projected_over_budget;
        } else {
            if (budgets_hash.containsKey(key) && budgets_hash.get(key) != null) {
                return budgets_hash.get(key).projected_over_budget;
            }
        }
        return false;
    }

    /**
     * Casting the threshold to int truncates it, so 99.9 becomes 99; the result is 0 when no
     * budget is found.
     */
    public int getGoalForMonth(Calendar cal) {
        String key = getBudgetKey(cal);
        if (BaseUtils.isEqualMonth(Calendar.getInstance(), cal)) {
            return (this.current_budget != null) ? (int) this.current_budget.threshold : 0;
        } else {
            if (budgets_hash.containsKey(key) && budgets_hash.get(key) != null) {
                return (int) budgets_hash.get(key).threshold;
            }
        }
        return 0;
    }

    public float getPricePerKwh() {
        return this.electric_rate != null ? this.electric_rate : 0;
    }

    /**
     * Index 0 is January. Only budgets_hash is read, so the current month gets 0 unless a fetch
     * stored it, even when current_budget is set.
     */
    public float[] getGoalsForYear(Calendar cal) {

        float[] goals = new float[12];
        Calendar cal_iter = Calendar.getInstance();
        // The day is set to 1 before the month changes, so a run on the 31st does not roll forward
        // when set to a shorter month; a day of 31 in February would become March.
        cal_iter.set(Calendar.DAY_OF_MONTH, 1);
        cal_iter.set(Calendar.YEAR, cal.get(Calendar.YEAR));

        for (int index = 0; index < 12; index++) {
            cal_iter.set(Calendar.MONTH, index);
            String key = getBudgetKey(cal_iter);
            if (budgets_hash.containsKey(key) && budgets_hash.get(key) != null) {
                goals[index] = budgets_hash.get(key).threshold;
            } else {
                goals[index] = 0;
            }
        }
        return goals;
    }

    /**
     * Passed through String.format with getId() as its only argument.
     */
    public abstract String getBudgetEndPoint();

    public abstract String getProjectionsEndPoint();
}
