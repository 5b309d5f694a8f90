/*
 * Pages through water valve devices: it keeps only binary switches that report being a water valve
 * and also pass the base filter, then builds and configures a ValveView for each one. Every time
 * the element list is set, it posts a request for the sensor pod list. The ListUpdateEvent that
 * comes back drives a one-time onboarding dialog when some pod supports liquid detection. That
 * dialog gets the first active valve's auto-close robot as JSON. A user-specific preference flag
 * stops it from being shown again, and the usual navigation tutorial is turned off.
 */
package com.ralrevik.android.wink.core.devices.valve;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.google.common.collect.Sets;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.binaryswitch.BinarySwitch;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ValveDevicePagerFragment extends BaseDevicePagerFragment {
    public boolean filterElement(CacheableApiElement e) {
        // The cheaper type and valve checks run first, so the base filter only sees water-valve
        // binary switches.
        return e instanceof BinarySwitch && ((BinarySwitch) e).isWaterValve() && super.filterElement(e);
    }

    public ViewGroup createDeviceView(CacheableApiElement e) {
        return new ValveView(getActivity());
    }

    public void configureView(ViewGroup view, CacheableApiElement e) {
        // The casts assume the view came from createDeviceView and the element passed
        // filterElement.
        super.configureView(view, e);
        ((ValveView) view).configure((BinarySwitch) e);
    }

    /**
     * When the sensor pod list arrives and one of them can detect liquid, shows the valve
     * onboarding dialog once for the first valve.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        super.onEventMainThread(event);
        final SharedPreferences prefs = CacheableApiElement.getUserSpecificPrefs(getActivity());
        // The sensor pod list was updated
        if (event.isTypes(Sets.newHashSet("sensor_pod"))
                // The tutorial was not already shown to the user
                && !prefs.getBoolean("HasShownValveOnboarding", false)) {
            // Despite its name, this flag only means that some pod supports the "liquid_detected"
            // field, not that water was actually found.
            boolean waterLeaking = false;
            for (CacheableApiElement e : event.getElements()) {
                // Every element in a sensor_pod update is cast to WinkDevice; an element of any
                // other type would throw here.
                if (((WinkDevice) e).supportsField("liquid_detected")) {
                    waterLeaking = true;
                    break;
                }
            }
            // Only the first active valve is used. With no active keys nothing is shown and the
            // flag stays unset, so a later update can try again.
            if (waterLeaking && mActiveOrderedKeys.size() > 0) {
                BinarySwitch mainDevice = BinarySwitch.retrieve(mActiveOrderedKeys.get(0));
                if (mainDevice != null) {
                    if (!isKioskMode()) {
                        final Robot autoCloseRobot = mainDevice.retrieveOrCreateAutoCloseRobot();
                        // The flag is written before the dialog is built, so an instantiation
                        // failure still counts as shown. In kiosk mode the flag is left unset,
                        // which lets a later non-kiosk update show it.
                        prefs.edit().putBoolean("HasShownValveOnboarding", true).apply();
                        showValveTutorial(autoCloseRobot);
                    }
                }
            }
        }
    }

    @Override
    public void setElements(List<? extends CacheableApiElement> elements) {
        super.setElements(elements);
        // Posting this after every setElements makes a sensor pod ListUpdateEvent arrive, which
        // feeds the onboarding check above.
        EventBus.getDefault().post(new RequestListUpdateEvent("sensor_pod"));
    }

    public final void showValveTutorial(CacheableApiElement element) {
        Application a = getActivity().getApplication();
        // The application must be a WinkCoreApplication; the dialog class is looked up by the
        // navigation type "shutoff_value".
        Class<? extends DialogFragment> dialog = ((WinkCoreApplication) a).getOnboardingDialogClass(getNavigationType());
        try {
            // The class needs an accessible no-argument constructor. If reflection fails, the
            // error is only printed and no dialog appears.
            DialogFragment instance = dialog.newInstance();
            Bundle bundle = new Bundle();
            // The robot is passed as Gson JSON under "auto_close_robot" so the dialog can rebuild
            // it from its arguments.
            bundle.putString("auto_close_robot", GsonSingle.getInstance().toJson(element));
            instance.setArguments(bundle);
            instance.show(getChildFragmentManager(), "onboard");
        }
        catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        }
        catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean shouldShowTutorial() {
        // Do not show normal navigation onboarding dialog flipping through Leaksmarts
        return false;
    }

    @Override
    public String getObjectType() {
        return "binary_switch";
    }

    @Override
    public String getNavigationType() {
        //Navigation Types are used to dig up the correct view for onBoarding dialogs.
        return "shutoff_value";
    }
}
