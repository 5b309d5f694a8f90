/*
 * Describes an energy monitor that is neither a trigger nor an action. Its main role is to request
 * energy readings over REST. Each fetch builds the path /energy_monitors/{id}/readings and adds
 * the query parameters since and until as Unix seconds, plus keys, the device's current time zone
 * id, and a filter_type of daily or hourly. It then sends an authenticated GET whose result
 * reaches the given BaseReading handler. Whether the monitor is shown depends on its parent gang.
 */
package com.ralrevik.android.wink.api.energymonitor;

import android.content.Context;
import android.net.Uri;
import android.text.format.Time;

import com.ralrevik.android.wink.api.Gang;
import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.reading.BaseReading;

import java.util.Calendar;
import java.util.List;

public class EnergyMonitor extends WinkDevice {
    /**
     * This id is put into every readings path, so it must be set before any fetch.
     */
    public String energy_monitor_id;

    @Override
    public String getDeprecatedType() {
        return "energy_monitor";
    }

    @Override
    public String getPluralType() {
        return "energy_monitors";
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public boolean isCause() {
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
     * Times are converted from milliseconds to whole seconds by integer division, so 12,345 ms
     * becomes "12". The filter type here is always "daily", whatever range the caller passes.
     */
    public void fetchReadings(Context context, Calendar from, Calendar to, String keys,
                              BaseReading.ResponseHandler responseHandler) {
        Uri uri = Uri.parse(String.format("/energy_monitors/%s/readings",
                energy_monitor_id));
        Uri.Builder uriBuilder = uri.buildUpon();
        uriBuilder.appendQueryParameter("since",
                String.format("%d", from.getTimeInMillis() / 1000L))
                .appendQueryParameter("until",
                        String.format("%d", to.getTimeInMillis() / 1000L))
                .appendQueryParameter("keys", keys)
                .appendQueryParameter("timezone", Time.getCurrentTimezone())
                .appendQueryParameter("filter_type", "daily");

        RestManager.getWithAuth(context, uriBuilder.build().toString(), responseHandler);
    }

    /**
     * Both ends are built from a copy of a single calendar set to local midnight, so the two
     * bounds share one time zone.
     */
    public void fetchEnergyReadingsToday(Context context,
                                         BaseReading.ResponseHandler responseHandler) {
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        Calendar to = (Calendar) from.clone();
        to.set(Calendar.DAY_OF_MONTH, from.get(Calendar.DAY_OF_MONTH));
        // The range runs from local midnight today to local midnight tomorrow, covering today
        // only.
        to.add(Calendar.DAY_OF_MONTH, 1);

        // Goes through fetchEnergyReadingsDaily, so keys is "energy" and the filter is daily.
        fetchEnergyReadingsDaily(context, from, to, responseHandler);
    }

    /**
     * The range runs from local midnight today up to the moment of the call. The end is the
     * current time, not the end of the day.
     */
    public void fetchEnergyReadingsHourlyToday(Context context,
                                               BaseReading.ResponseHandler responseHandler) {
        Calendar from = Calendar.getInstance();
        Calendar to = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);

        // This builds the URL inline rather than through fetchReadings, because that method always
        // sends the filter "daily".
        Uri uri = Uri.parse(String.format("/energy_monitors/%s/readings", energy_monitor_id));
        uri = uri.buildUpon()
                .appendQueryParameter("since",
                        String.format("%d", from.getTimeInMillis() / 1000L))
                .appendQueryParameter("until",
                        String.format("%d", to.getTimeInMillis() / 1000L))
                .appendQueryParameter("keys", "energy")
                .appendQueryParameter("timezone", Time.getCurrentTimezone())
                .appendQueryParameter("filter_type", "hourly")
                .build();

        RestManager.getWithAuth(context, uri.toString(), responseHandler);
    }

    /**
     * A fixed "energy" key on top of fetchReadings. The caller chooses the range.
     */
    public void fetchEnergyReadingsDaily(Context context, Calendar from, Calendar to,
                                         BaseReading.ResponseHandler responseHandler) {
        fetchReadings(context, from, to, "energy", responseHandler);
    }

    /**
     * If no gang is found for the gang id, the monitor is hidden. If the gang is found, the
     * monitor is shown only while the gang has no hidden-at value.
     */
    @Override
    public boolean shouldDisplay() {
        WinkDevice parentGang = Gang.retrieve(getGangId());
        return parentGang != null && parentGang.getHiddenAt() == null;
    }
}
