/*
 * Models a piggy bank device that reports itself as a cause but not as an effect. It chooses a
 * display locale from the configured currency and builds notification robots for vibration and
 * orientation events. It also posts deposits and lists them through authenticated REST calls to
 * the bank's deposits endpoint, using piggy_bank_id in the path.
 */
package com.ralrevik.android.wink.api.porkfolio;

import android.content.Context;

import com.google.gson.JsonObject;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.configuration.UnitConfiguration;
import com.ralrevik.android.wink.api.robot.Condition;
import com.ralrevik.android.wink.api.robot.Robot;

import java.util.List;
import java.util.Locale;

public class PiggyBank extends WinkDevice {
    public String piggy_bank_id;
    public int balance;
    public int savings_goal;
    public int last_deposit_amount;
    public String nose_color;
    public boolean vibration;

    public static List<PiggyBank> retrieveDevices() {
        return (List<PiggyBank>) CacheableApiElement.retrieveList("piggy_bank");
    }

    @Override
    public String getDeprecatedId() {
        return piggy_bank_id;
    }

    @Override
    public String getDeprecatedType() {
        return "piggy_bank";
    }

    @Override
    public String getPluralType() {
        return "piggy_banks";
    }

    @Override
    public boolean isCause() {
        return true;
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    /**
     * Defaults to US formatting and switches to French formatting only when the "units" display
     * value names the currency "EUR". For example, a configuration with currency "EUR" gives
     * Locale.FRANCE, while a missing configuration or "USD" gives Locale.US.
     */
    public Locale pigLocale() {
        Locale locale = Locale.US;
        UnitConfiguration unitConfiguration = (UnitConfiguration) getDisplayValue("units");
        if (unitConfiguration != null && unitConfiguration.currency != null && unitConfiguration.currency.equals("EUR")) {
            locale = Locale.FRANCE;
        }
        return locale;
    }

    public Robot retrieveOrCreateVibrationRobot() {
        // Looks up a notification robot whose cause is vibration being true, or creates one if
        // none exists.
        return Robot.retrieveOrCreateNotificationRobotByCause(Condition.createBooleanCause(this, "vibration", true), this);
    }

    public Robot retrieveOrCreateOrientationRobot() {
        // The cause is narrowed to fire when orientation equals the string "0.0", and the robot is
        // then looked up or created from that cause.
        Condition condition = Condition.causeForDevice(this, "orientation");
        condition.operator = "==";
        condition.value = "0.0";
        return Robot.retrieveOrCreateNotificationRobotByCause(condition, this);
    }

    public void makeDeposit(int amount, Context context, BaseResponseHandler responseHandler) {
        String method = String.format("/piggy_banks/%s/deposits", piggy_bank_id);
        JsonObject params = new JsonObject();
        // The body sent is a single-property JSON object, for example {"amount":500} when amount
        // is 500.
        params.addProperty("amount", amount);
        RestManager.postWithAuth(context, method, params, responseHandler);
    }

    public void fetchDeposits(int startTime, Context context, Deposit.ListResponseHandler handler) {
        // A startTime of zero or more adds a since filter, and a negative value requests all
        // deposits. Locale.US keeps %d in plain ASCII digits, so startTime 1200 gives
        // "/piggy_banks/<id>/deposits/?since=1200".
        String method = startTime >= 0 ?
                String.format(Locale.US, "/piggy_banks/%s/deposits/?since=%d", piggy_bank_id, startTime) :
                String.format("/piggy_banks/%s/deposits/", piggy_bank_id);
        RestManager.getWithAuth(context, method, handler);
    }
}
