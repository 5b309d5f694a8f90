/*
 * Sends Wink device commands straight to Philips bulbs, with this hub identified by the MAC
 * address given at construction. activateGroup applies one desired state to each bulb the shared
 * PhilipsManager can match in a device list. Each bulb's callbacks pass through one counting
 * handler that reports start and success to the caller once the in-flight count returns to zero.
 * Connection status is read from the PhilipsManager on every call.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;

import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkAPI;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.local.LocalHub;
import com.ralrevik.android.wink.core.external.philips.PhilipsLightBulb;
import com.ralrevik.android.wink.core.external.philips.PhilipsManager;

import java.util.List;

public class PhilipsLocalHub extends ApiElement implements LocalHub {

    private String mMacAdress;


    public PhilipsLocalHub(String macAdress)
    {
        mMacAdress = macAdress;
    }


    @Override
    public void activateGroup(Context context, final List<WinkDevice> devices, ObjectState state, String lightBulbType, final LocalGroupResponseHandler responseHandler)
    {
        PhilipsManager manager = PhilipsManager.getManager(WinkAPI.getContext());
        // Only devices that the manager maps to Philips bulbs are updated; the loop below finds
        // them with indexOf, so matching relies on equals.
        final List<PhilipsLightBulb> philipsDevices = manager.getMergedPhilipsLights(devices);

        WinkDevice.ResponseHandler wrapperHandler = new WinkDevice.ResponseHandler() {

            // Requests started but not yet answered: onStart adds one, onSuccess or onFailure
            // removes one, so three bulbs count 1, 2, 3 and then back down to 0.
            public int mRequestCount;

            // Runs at zero: clears each bulb's pending state, then reports success with the full
            // input list even if some requests failed.
            public final void onAllRequestsFinished()
            {
                for (PhilipsLightBulb lightBulb : philipsDevices)
                {
                    lightBulb.clearState();
                }
                if (responseHandler != null)
                {
                    responseHandler.onSuccess(devices);
                }
            }
            @Override
            public void onFailure(Throwable error, String content)
            {
                // Each failure is passed on to the caller at once but still counts toward
                // completion.
                mRequestCount--;
                if (responseHandler != null){
                    responseHandler.onFailure(error, content);
                }

                if (mRequestCount == 0){
                    onAllRequestsFinished();
                }

            }
            @Override
            public void onStart()
            {
                super.onStart();

                // The caller's onStart fires only when nothing is outstanding, so overlapping
                // requests give one start.
                if(mRequestCount == 0){
                    if (responseHandler != null){
                        responseHandler.onStart();
                    }
                }

                mRequestCount++;

            }
            @Override
            public void onFinish()
            {
                super.onFinish();
                if (responseHandler != null)
                {
                    responseHandler.onFinish();
                }
            }

            @Override
            public void onSuccess(WinkDevice device)
            {
                mRequestCount--;
                if (mRequestCount == 0){
                    onAllRequestsFinished();
                }
            }

        };

        for (WinkDevice winkDevice : devices)
        {
            int index = philipsDevices.indexOf(winkDevice);
            if (index >= 0)
            {
                PhilipsLightBulb philipsBulb = philipsDevices.get(index);
                // The desired state must be set before updateState sends it.
                philipsBulb.setDesiredState(state);
                philipsBulb.updateState(context, wrapperHandler);
            }
        }
    }


    @Override
    public boolean isValidState(ObjectState state)
    {
        //any states are valid
        return true;
    }


    @Override
    public boolean hasLocalControl(WinkDevice device)
    {
        // True only while the manager reports CONNECTED and the device is a PhilipsLightBulb.
        return isConnected() && device instanceof PhilipsLightBulb;
    }


    @Override
    public void disconnect()
    {

    }
    @Override
    public boolean isConnected()
    {
        PhilipsManager manager = PhilipsManager.getManager(WinkAPI.getContext());
        // A null manager counts as disconnected.
        return manager != null && PhilipsManager.ConnectionState.CONNECTED.equals(manager.getConnectionState());
    }


    @Override
    public void updateState(Context context, WinkDevice device, String bulbType, WinkDevice.ResponseHandler responseHandler)
    {
        // Non-Philips devices are ignored, and the handler gets no callback.
        if (device instanceof PhilipsLightBulb)
        {
            PhilipsLightBulb bulb = (PhilipsLightBulb) device;
            bulb.updateLocalState(context, responseHandler);
        }
    }

    @Override
    public String getId()
    {
        // The MAC address serves as this hub's id.
        return mMacAdress;

    }
}
