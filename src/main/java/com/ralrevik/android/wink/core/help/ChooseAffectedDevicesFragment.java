/*
 * Lets the user tick any number of devices from a list that arrives by event. Each resume posts a
 * request on the default EventBus, and the matching ListUpdateEvent replaces mDevices and redraws
 * the list on the main thread. Ticks are kept in mSelectedDevices, seeded by setSelectedDevices
 * and toggled on each tap. Done passes them to the listener as a new list and pops the fragment,
 * while Cancel pops without calling it.
 */
package com.ralrevik.android.wink.core.help;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChooseAffectedDevicesFragment extends SectionalListFragment {
    public List<WinkDevice> mDevices;
    /**
     * Starts empty, so a fragment opened without setSelectedDevices shows nothing ticked;
     * membership uses the device type's equals and hashCode.
     */
    public Set<WinkDevice> mSelectedDevices = new HashSet<>();
    public ChooseAffectedDevicesListener mListener;

    @Override
    public void createSections() {
        addSection(new AffectedDevicesSection(getActivity()));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread( ListUpdateEvent event ) {
        // Events for other list types are ignored.
        if ( event.isTypes( WinkDevice.DEVICE_TYPES ) ) {
            List<WinkDevice> list = (List<WinkDevice>) event.getElements();
            mDevices = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so the list is requested again each time this screen returns to
        // the foreground.
        EventBus.getDefault().post( new RequestListUpdateEvent( WinkDevice.DEVICE_TYPES ) );
    }

    @Override
    public void onStart() {
        super.onStart();
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(getString(R.string.choose_devices));
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                popFragment();
            }

            @Override
            public void onDone() {
                // A new list is built from the set, so its order follows HashSet iteration, not
                // the order shown on screen.
                mListener.onChooseAffectedDevices(new ArrayList<>(mSelectedDevices));
                popFragment();
            }
        });
    }

    public class AffectedDevicesSection extends Section {
        public AffectedDevicesSection(Context context) {
            super(context);
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public String getRowViewType(int position) {
            return "CheckBoxListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            String[] types = {"CheckBoxListViewItem"};
            return types;
        }

        @Override
        public int getRowCount() {
            // Zero rows until the first matching event sets mDevices.
            return mDevices != null ? mDevices.size() : 0;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parentView) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parentView) {
            WinkDevice device = mDevices.get(position);
            String title = device.getName();
            String subtitle = device.getModelName();
            CheckBoxListViewItem listViewItem = mFactory.getCheckBoxListViewItem(convertView, title, subtitle);

            // The checked state is read from the set each time a row is drawn, so a recycled view
            // never keeps another row's state.
            boolean checked = mSelectedDevices.contains(device);
            setItemChecked( position, checked );
            listViewItem.setChecked(checked);

            return listViewItem;
        }

        @Override
        public void onItemClick(boolean headerClick, int index) {
            WinkDevice device = mDevices.get(index);
            // A tap toggles: a ticked device is unticked and an unticked one is added, then all
            // rows redraw from the set.
            if ( mSelectedDevices.contains ( device ) ) {
                mSelectedDevices.remove( device );
            } else {
                mSelectedDevices.add( device );
            }
            notifyDataSetChanged();
        }
    }

    public void setChooseAffectedDevicesListener(ChooseAffectedDevicesListener listener) {
        mListener = listener;
    }

    public void setSelectedDevices(List<WinkDevice> selectedDevices) {
        // Copies into a new set, so toggling never changes the caller's list; a null list throws
        // NullPointerException here.
        mSelectedDevices = new HashSet<>(selectedDevices);
    }

    public interface ChooseAffectedDevicesListener {
        void onChooseAffectedDevices(List<WinkDevice> devices);
    }
}
