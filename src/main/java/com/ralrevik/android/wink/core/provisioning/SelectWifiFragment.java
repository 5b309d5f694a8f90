/*
 * Lists the Wi-Fi networks that a Bluetooth LE provisioning service has found, strongest signal
 * first, and opens a password screen for the chosen one. onCreate binds to the service; on
 * connection the fragment keeps the service, takes its network list, sorts it and refreshes the
 * list. The Refresh action asks the service for visible networks and shows Loading until a
 * GOT_NETWORKS event brings the new list. One section shows a row per network plus a final Other
 * row, and a tap passes the SSID, open-network or other flag, and the update-Wi-Fi flag to
 * WifiPasswordFragment.
 */
package com.ralrevik.android.wink.core.provisioning;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.hub.BLEProvisionService;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelectWifiFragment extends SectionalListFragment {

    /**
     * Set only once the binding connects and null before that; the Refresh action and onDestroy
     * check it.
     */
    public BLEProvisionService mBLEProvisionService;
    /**
     * Replaced on connect and on each GOT_NETWORKS event and sorted in place; null leaves only the
     * Other row.
     */
    public List<BLEProvisionService.WifiNetwork> mNetworks;
    public ServiceConnection mBLEServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the service's LocalBinder, so this works only when the bound
            // service hands back that binder type.
            BLEProvisionService.LocalBinder binder = (BLEProvisionService.LocalBinder)service;
            BLEProvisionService BLEService = binder.getService();
            mNetworks = BLEService.getWifiNetworks();

            if(mNetworks != null) {
                Collections.sort(mNetworks, new WifiNetworkComparator());
            }

            mBLEProvisionService = binder.getService();

            notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
        }
    };
    /**
     * Read from update_wifi_arg, default false, and forwarded unchanged to the password screen.
     */
    public boolean mFromUpdateWifi;

    @Override
    public void createSections()
    {
        addSection(new NetworkListSection(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = new Intent(getActivity(), BLEProvisionService.class);
        getActivity().bindService(intent, mBLEServiceConnection, Context.BIND_AUTO_CREATE);

        if(getArguments() != null) {
            mFromUpdateWifi = getArguments().getBoolean("update_wifi_arg", false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unbinds only after a connection has arrived; if the fragment is destroyed before
        // onServiceConnected, no unbind happens here.
        if(mBLEProvisionService != null) {
            getActivity().unbindService(mBLEServiceConnection);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProvisioningEvents.BLEStatusEvent status) {
        // GOT_NETWORKS is the only status handled here. It reloads and re-sorts the list, and always
        // puts back the Refresh label that onDone replaced with Loading.
        switch (status) {
            case GOT_NETWORKS:
                mNetworks = mBLEProvisionService.getWifiNetworks();

                if(mNetworks != null) {
                    Collections.sort(mNetworks, new WifiNetworkComparator());
                    notifyDataSetChanged();
                }
                mActionBar.setRightText(R.string.refresh);
                break;
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        mActionBar.setTitle(getString(R.string.wink_hub2));
        mActionBar.setSubTitle(getString(R.string.connect_to_wifi));
        mActionBar.setVisibility(View.VISIBLE);
        // The right-hand action is Refresh, and the listener's onDone handles its tap.
        mActionBar.setRightText(R.string.refresh);

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                if(isPresent()) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onDone() {
                // Ignored until the service connects. Otherwise the label shows Loading and the
                // request goes out; the new list comes back later as a GOT_NETWORKS event.
                if(mBLEProvisionService == null) {
                    return;
                }
                mActionBar.setRightText(R.string.loading);
                mBLEProvisionService.getVisibleNetworks();
            }

            @Override
            public void onEdit() {

            }
        });
    }

    public class NetworkListSection extends Section {
        public NetworkListSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // All networks plus an "other" row, or just the "other" row when there are none
            return (mNetworks != null) ? mNetworks.size() + 1 : 1;
        }

        @Override
        public void onItemClick(boolean immediate, int index) {
            Bundle wifiPasswordBundle = new Bundle();
            // Same test as getRowView and getRowViewType: one past the last network, or any tap
            // with no networks, is the Other row. Example: with 3 networks, index 3 is Other.
            if(mNetworks == null || mNetworks.size() == 0 || index == mNetworks.size()) {
                wifiPasswordBundle.putBoolean("other_extra", true);
            } else if ("o".equals(mNetworks.get(index).security)) {
                wifiPasswordBundle.putString("ssid_extra", mNetworks.get(index).ssid);
                wifiPasswordBundle.putBoolean("open_network_extra", true);
            } else {
                wifiPasswordBundle.putString("ssid_extra", mNetworks.get(index).ssid);
            }

            wifiPasswordBundle.putBoolean("update_wifi_arg", mFromUpdateWifi);

            Fragment wifiFragment = new WifiPasswordFragment();
            wifiFragment.setArguments(wifiPasswordBundle);
            ((BaseActivity)getActivity()).showFragment(wifiFragment,
                    true,
                    BaseActivity.FragmentTransactionType.REPLACE);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, getString(R.string.wifi_select_network));
        }

        @Override
        public boolean isRowEnabled(int index) {
            return true;
        }

        @Override
        public View getRowView(int index, View convertView, ViewGroup parent) {

            if(mNetworks == null || mNetworks.size() == 0 || index == mNetworks.size()) {
                IconTextIconListViewItem item = mFactory.getIconTextIconListViewItem(convertView, R.drawable.ic_add_inline, R.color.wink_blue, getString(R.string.other),0, 0);
                item.setTitleColorRes(R.color.wink_blue);
                return item;
            }

            BLEProvisionService.WifiNetwork wifiNetwork = mNetworks.get(index);
            // signal strength
            int imageRes = R.drawable.ic_wifi_4;
            // Quality maps to four icons: below 2 is ic_wifi_1, 2 or 3 is ic_wifi_2, exactly 4 is
            // ic_wifi_3, and anything above 4 keeps ic_wifi_4. Example: quality 3 gives ic_wifi_2.
            if(wifiNetwork.quality < 2) {
                imageRes = R.drawable.ic_wifi_1;
            } else if (wifiNetwork.quality < 4) {
                imageRes = R.drawable.ic_wifi_2;
            } else if (wifiNetwork.quality == 4) {
                imageRes = R.drawable.ic_wifi_3;
            }

            // security symbol
            int securityResource = 0;
            // Open networks pass 0 in place of the lock drawable.
            if(!"o".equals(wifiNetwork.security)) {
                securityResource = R.drawable.ic_lock_closed;
            }

            return mFactory.getMultiIconTextListViewItem(convertView, wifiNetwork.ssid, imageRes, securityResource, R.color.wink_med_slate);
        }

        @Override
        public String[] getRowViewTypes() {
            // Every name getRowViewType returns must be in this array: the first is for the Other
            // row, the second for network rows.
            return new String[] {"IconTextDetailListViewItem-Horiz", "MultiIconTextListViewItem"};
        }

        @Override
        public String getRowViewType(int position) {
            if(mNetworks == null || mNetworks.size() == 0 || position == mNetworks.size()) {
                return "IconTextDetailListViewItem-Horiz";
            }
            return "MultiIconTextListViewItem";
        }
    }

    public class WifiNetworkComparator implements Comparator<BLEProvisionService.WifiNetwork> {
        private WifiNetworkComparator() {}

        @Override
        public int compare(final BLEProvisionService.WifiNetwork first, final BLEProvisionService.WifiNetwork second) {
            // Sorts by signal, higher first: comparing 30 with 70 returns 1, which puts 70 ahead.
            // Equal signals return 0 and keep their order, since Collections.sort is stable.
            if(second.signal > first.signal) {
                return 1;
            } else if (second.signal < first.signal) {
                return -1;
            }

            return 0;
        }
    }
}
