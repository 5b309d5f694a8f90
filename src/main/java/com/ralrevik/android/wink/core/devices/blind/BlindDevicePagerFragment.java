/*
 * Shows a single shade device as a BlindLayout page, passing the device to the layout and
 * registering this fragment as its state listener. A daytime flag for the layout comes from
 * comparing the current time with fixed 6 and 18 o'clock bounds captured when the fragment
 * attaches.
 */
package com.ralrevik.android.wink.core.devices.blind;

import android.app.Activity;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.blind.view.BlindLayout;

import java.util.Calendar;
import java.util.TimeZone;

public class BlindDevicePagerFragment extends BaseDevicePagerFragment {

    public Calendar now;
    public Calendar sunset;
    public Calendar sunrise;

    @Override
    public void configureView(ViewGroup rootView, CacheableApiElement object) {
        super.configureView(rootView, object);
        BlindLayout blindLayout = (BlindLayout) rootView;
        blindLayout.configure((WinkDevice) object);
        // Relies on onAttach having filled the three Calendars; at 14:30 sunrise is before and
        // sunset after, giving true, while at 20:00 the 18:00 sunset has already passed, giving
        // false.
        blindLayout.setDaytime(sunrise.before(now) && sunset.after(now));
        blindLayout.setStateListener(this);
    }

    @Override
    public ViewGroup createDeviceView(CacheableApiElement object) {
        return new BlindLayout(getActivity());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only the hour field is overwritten below, so sunrise and sunset keep the current minutes
        // and seconds; at 14:30 they become 06:30 and 18:30 today.
        now = Calendar.getInstance(TimeZone.getDefault());
        sunset = Calendar.getInstance();
        sunset.set(Calendar.HOUR_OF_DAY, 18);
        sunrise = Calendar.getInstance();
        sunrise.set(Calendar.HOUR_OF_DAY, 6);
    }

    @Override
    public String getObjectType() {
        return "shade";
    }
}
