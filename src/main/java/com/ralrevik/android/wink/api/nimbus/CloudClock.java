/*
 * Nimbus cloud clock device holding dial and alarm arrays from JSON. It finds and removes alarms
 * locally, posts new alarms to the server, and filters dials by linked service id or by channel
 * id. It reports itself as neither a cause nor an effect for automation.
 */
package com.ralrevik.android.wink.api.nimbus;

import android.content.Context;

import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.api.WinkDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CloudClock extends WinkDevice {

    public String cloud_clock_id;
    public String timezone;
    public Dial[] dials;
    public Alarm[] alarms;

    /**
     * Returns the first index whose alarm_id equals alarmId, or -1 when alarms is null or nothing
     * matches.
     */
    public int getAlarmIndex(String alarmId) {
        int index = -1;
        if (alarms != null) {
            for (int i = 0; i < alarms.length; i++) {
                if (alarms != null && alarms[i].alarm_id.equals(alarmId)) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }

    /**
     * This is a local change only, with no REST call. It removes the first element equal to alarm
     * and replaces the array with a new one.
     */
    public void deleteAlarm(Alarm alarm) {
        ArrayList<Alarm> alarmList = new ArrayList<Alarm>(Arrays.asList(alarms));
        if (null != alarm) {
            alarmList.remove(alarm);
        }
        alarms = alarmList.toArray(new Alarm[alarmList.size()]);
    }

    /**
     * Only posts to the server; the local alarms array is not changed here.
     */
    public void addAlarm(Alarm alarm, Context context, Alarm.ResponseHandler handler) {
        String url = String.format("/cloud_clocks/%s/alarms", cloud_clock_id);
        RestManager.postWithAuth(context, url, alarm, handler);
    }

    @Override
    public String getPluralType() {
        return "cloud_clocks";
    }

    @Override
    public String getDeprecatedId() {
        return cloud_clock_id;
    }

    @Override
    public String getDeprecatedType() {
        return "cloud_clock";
    }

    @Override
    public boolean canCauseSelf() {
        return false;
    }

    @Override
    public boolean isCause() {
        return false;
    }

    @Override
    public boolean isEffect() {
        return false;
    }

    @Override
    public List<String> automatedDesiredStateFields(Context context) {
        return null;
    }

    /**
     * Returns the dials whose linked_service_ids contain channelId; dials with no linked ids are
     * skipped.
     */
    public List<Dial> getDialsWithService(String channelId) {
        List<Dial> dialsWithService = new ArrayList<Dial>();
        for (Dial dial : dials) {
            if (null != dial.channel_configuration.linked_service_ids) {
                ArrayList<String> asList = new ArrayList<String>(Arrays.asList(dial.channel_configuration.linked_service_ids));
                if (asList.contains(channelId)) dialsWithService.add(dial);
            }
        }
        return dialsWithService;
    }

    /**
     * A null name returns an empty list. Channel ids "4" and "5" match each other, so asking for
     * "4" also returns dials on "5", and the reverse.
     */
    public List<Dial> getDialsWithServiceType(String channelName) {
        List<Dial> dialsWithService = new ArrayList<Dial>();
        if (null == channelName) return dialsWithService;
        for (Dial dial : dials) {
            String cname = dial.channel_configuration.channel_id;
            if (null != cname
                && (cname.equals(channelName)
                    || (channelName.equals(Integer.toString(5)) && dial.channel_configuration.channel_id.equals(Integer.toString(4)))
                    || (channelName.equals(Integer.toString(4)) && dial.channel_configuration.channel_id.equals(Integer.toString(5))))) {
                dialsWithService.add(dial);
            }
        }
        return dialsWithService;
    }
}
