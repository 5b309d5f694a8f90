/*
 * Loads a list of time zone cities from a raw CSV resource on first use and keeps it in a static
 * field for later calls. Each line supplies a time zone id and a city name, which are wrapped in a
 * TimeZoneCity. getDisplayName walks the list linearly and returns the first match's display name,
 * or null when no id matches.
 */
package com.ralrevik.android.wink.core.util;

import android.content.Context;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.model.TimeZoneCity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimezoneUtil {

    public static final Logger log = LoggerFactory.getLogger(TimezoneUtil.class);

    /**
     * getTimeZoneCities reloads only while this is null, so after a read error the list keeps just
     * the lines parsed before the error.
     */
    public static ArrayList<TimeZoneCity> mTimeZoneCities = null;

    static public String getDisplayName (Context context, String timeZoneID) {

        for (TimeZoneCity timeZoneCity:getTimeZoneCities(context)) {

            if (timeZoneCity.getTimeZoneID().equals(timeZoneID)) {
                return timeZoneCity.getDisplayName();
            }
        }
        return null;
    }

    static public ArrayList<TimeZoneCity> getTimeZoneCities (Context context) {

        if (mTimeZoneCities == null) {

            InputStream inputStream = context.getResources().openRawResource(R.raw.cities);

            BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));

            try {

                mTimeZoneCities = new ArrayList<>();

                String line;
                while ((line = in.readLine()) != null) {

                    // Splits only on commas followed by an even number of quote marks, which means
                    // commas outside quoted text. For example, Zone/Id,"City, Region" yields the
                    // id and "City, Region", and the quotes are then stripped.
                    String[] tokens = line.split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
                    // Each line needs a second field; a line with no unquoted comma throws out of
                    // the method.
                    String timeZoneID = tokens[0];
                    String city = tokens[1].replace("\"", "");

                    TimeZone timeZone = TimeZone.getTimeZone(timeZoneID);

                    if (timeZone != null) {
                        mTimeZoneCities.add(new TimeZoneCity(city,timeZone));
                    }
                    else {
                        log.warn("skipping city " + city + " because couldn't find TimeZone for name: " + timeZoneID);
                    }
                }
            }
            catch (IOException e) {
                log.debug("error parsing cities file");
            }
            finally {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    log.debug("error closing file");
                }
            }
        }
        return mTimeZoneCities;
    }

}
