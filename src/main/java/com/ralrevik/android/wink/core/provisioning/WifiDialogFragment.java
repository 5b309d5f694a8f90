/*
 * Shows a dialog listing nearby Wi-Fi network names and hands the chosen SSID to the host
 * activity, which must implement NetworkSelection. The list is filled first from the manager's
 * cached scan results. A broadcast receiver registered while the dialog is resumed then refills it
 * on each new scan result and keeps starting new scans every five seconds. onStop sets mStopScan
 * and unregisters the receiver, which ends that loop.
 */
package com.ralrevik.android.wink.core.provisioning;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.util.StringUtil;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Displays a dialog containing a list of scanned wifi networks to select
 */
public class WifiDialogFragment extends DialogFragment {
    public static final Logger log = LoggerFactory.getLogger(WifiDialogFragment.class);
    public WifiManager mWifiManager;
    public NetworkSelection mCallback;
    public ArrayAdapter<String> mAdapter;
    /**
     * Set to null after unregistering, so startWifiScan makes a new one and stopWifiScan does not
     * unregister twice.
     */
    public WifiRx mWifiRx = new WifiRx();
    /**
     * SSIDs starting with this prefix are left out of the list. It must be set before the dialog
     * is created to affect the first fill.
     */
    public String mProtectedPrefix;
    public boolean mStopScan = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The cast is checked here so that a host without NetworkSelection fails on attach
            // rather than when a network is picked.
            mCallback = (NetworkSelection) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + "must implement NetworkSelection");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mWifiManager = (WifiManager) getActivity().getSystemService(Context.WIFI_SERVICE);
        mAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView)v.findViewById(android.R.id.text1);

                tv.setTextColor(getContext().getResources().getColor(R.color.wink_dark_slate));
                return v;
            }
        };
        // Fills the list from the last cached scan right away, before any new scan completes.
        updateNetworkScan();

        return new WinkDialogBuilder(getActivity())
            .setMessage(0)
            .setTitle(R.string.wink_core_slideshow_network_label)
            .setAdapter(mAdapter, new MaterialDialog.ListCallback() {
                @Override
                public void onSelection(MaterialDialog materialDialog, View view, int which, CharSequence text) {
                    // The index refers to the adapter's current contents, which the receiver may
                    // have rebuilt since the list was drawn.
                    String ssid = mAdapter.getItem(which);
                    Log.d("WIFI index", "index " + which);
                    mCallback.onNetworkSelected(ssid);
                    materialDialog.dismiss();
                }
            })
           .create();
    }

    @Override
    public void onResume() {
        super.onResume();
        startWifiScan();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopWifiScan();
    }

    public void setProtectedPrefix(String prefix) {
        mProtectedPrefix = prefix;
    }

    public void startWifiScan() {
        mStopScan = false;
        if (mWifiRx == null) {
            mWifiRx = new WifiRx();
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        // Listens for connectivity changes as well as scan results, and both kinds of broadcast
        // schedule the next scan.
        getActivity().registerReceiver(mWifiRx, intentFilter);

        mWifiManager.startScan();
    }

    public void stopWifiScan() {
        // The flag also cancels rescans the receiver has already scheduled. It is reset when
        // scanning starts again.
        mStopScan = true;
        if (mWifiRx != null) {
            getActivity().unregisterReceiver(mWifiRx);
            mWifiRx = null;
        }
    }

    public final void updateNetworkScan() {
        List<ScanResult> results = mWifiManager.getScanResults();

        if (results != null) {
            for (ScanResult result : results) {
                // Blank SSIDs are skipped. With prefix "ABC", "ABC123" is hidden while "Home" is
                // added. The same SSID seen by several access points is added once per result.
                if (!StringUtil.isNullOrWhitespace(result.SSID)) {
                    if (mProtectedPrefix != null && result.SSID.startsWith(mProtectedPrefix)) {
                        continue;
                    }
                    mAdapter.add(result.SSID);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    public class WifiRx extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only scan results rebuild the list. A connectivity broadcast just schedules another
            // scan.
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
               mAdapter.clear();
               updateNetworkScan();
            }

            Handler handler = new Handler(Looper.getMainLooper());
            // Every broadcast posts its own delayed rescan, so several rescans can be pending at
            // once. Each one checks mStopScan when it runs.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mStopScan) {
                        mWifiManager.startScan();
                    }
                }
            }, 5000);
        }
    }

    public interface NetworkSelection {
        public void onNetworkSelected(String ssid);
    }

}
