/*
 * Models a monthly spending threshold for a device's readings. Its handlers turn JSON into Budget
 * objects and then call typed onSuccess overloads. Callers set the period before saving a budget,
 * then update or delete it by budget_id.
 */
package com.ralrevik.android.wink.api.budget;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.JsonResponseHandler;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.base.BaseUtils;

import java.util.Calendar;

public class Budget extends ApiElement {
    /**
     * Deserializes a JSON array with the shared Gson instance.
     */
    public static class ListResponseHandler extends JsonResponseHandler {

        @Override
        public void onSuccess(JsonArray jsonElement) {
            Budget[] budgets = GsonSingle.getInstance().fromJson(jsonElement, Budget[].class);
            onSuccess(budgets);
        }

        public void onSuccess(Budget[] budgets) {
            // Subclasses must override this overload, because the default throws
            // NullPointerException.
            throw null;
        }
    }

    public static class ResponseHandler extends JsonResponseHandler {
        @Override
        public void onSuccess(JsonObject jsonObject) {
            Budget budget = GsonSingle.getInstance().fromJson(jsonObject, Budget.class);
            onSuccess(budget);
        }

        public void onSuccess(Budget budget) {
            throw null;
        }
    }

    /**
     * By default the budget watches cost readings and triggers on a rising edge.
     */
    public String budgetable_reading = "cost";
    public float threshold;
    public String edge = "rising";

    /**
     * Period bounds in Unix seconds.
     */
    public long from_time, until_time;
    public String budget_id;
    public String device_id;
    public String name;
    public boolean projected_over_budget;

    public void setBudgetTimePeriod(Calendar date) {

        // Any date in a month yields that month's first and last moments. For example, a date of
        // March 10 gives bounds spanning all of March, each divided by 1000 into seconds.
        from_time = BaseUtils.getStartOfMonth(date.getTime()).getTime() / 1000;
        until_time = BaseUtils.getEndOfMonth(date.getTime()).getTime() / 1000;
    }

    public void delete(Context context, BaseResponseHandler handler) {
        RestManager.deleteWithAuth(context, String.format("/budgets/%s", budget_id), handler);
    }

    public void update(Context context, ResponseHandler handler) {
        // Sends this whole object as the request body to the budget_id URL.
        RestManager.putWithAuth(context, String.format("/budgets/%s", budget_id), this, handler);
    }
}
