/*
 * Pages through camera devices, keeping only Camera elements that are neither canary nor
 * flex-canary and that pass the base filter, and binds each one to its own CameraView. While the
 * fragment is resumed, a Timer fires every 20 seconds on its own thread and posts a message to
 * mHandler, which refreshes the image of the currently selected page only. Selecting a page
 * refreshes that page at once. onResume creates the timer and onPause cancels it, so refreshing
 * stops while the fragment is paused.
 */
package com.ralrevik.android.wink.core.devices.camera;

import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.core.devices.BaseDevicePagerFragment;
import com.ralrevik.android.wink.core.devices.camera.view.CameraView;

import java.util.Timer;
import java.util.TimerTask;

public class CameraDevicePagerFragment extends BaseDevicePagerFragment {
    public Timer mTimer;

    /**
     * Created with no looper argument, so messages run on the thread that built the fragment; this
     * moves timer ticks off the Timer thread before any view is touched.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // refresh the image of the currently shown camera
            updateCameraAtPosition(mViewPager.getCurrentItem());
        }
    };

    @Override
    public ViewGroup createDeviceView(CacheableApiElement element) {
        return new CameraView(getActivity());
    }

    @Override
    public void configureView(ViewGroup view, CacheableApiElement element) {
        super.configureView(view, element);
        ((CameraView) view).setCamera((Camera) element, this);
    }

    @Override
    public boolean filterElement(CacheableApiElement element) {
        boolean isCorrectObjectType = false;
        if (element instanceof Camera) {
            Camera camera = (Camera) element;
            // All three checks must hold, so a canary camera is dropped even when the base filter
            // accepts it.
            isCorrectObjectType = !camera.isCanary() && !camera.isFlexCanary() && super.filterElement(element);
        }
        return isCorrectObjectType;
    }

    @Override
    public String getObjectType() {
        return "camera";
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            // A cancelled Timer cannot be scheduled again, so the field is cleared and onResume
            // builds a fresh one.
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The guard keeps a second timer from stacking up if onResume runs twice without onPause.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    mHandler.obtainMessage(1).sendToTarget();
                }
            }, 20000L, 20000L);
        }
    }

    @Override
    public void onViewPageSelected(int position) {
        super.onViewPageSelected(position);
        updateCameraAtPosition(position);
    }

    public final void updateCameraAtPosition(int position) {
        if (mElements != null) {
            Camera camera = (Camera) getElement(position);
            if (camera != null) {
                // The page is found by a tag equal to the camera key; a page that has no view yet
                // is skipped.
                CameraView view = (CameraView) mViewPager.findViewWithTag(camera.getKey());
                if (view != null) {
                    view.updateCameraImage();
                }
            }
        }
    }
}
