/*
 * Shows the devices on the remote's hub as a checklist and lets the user add or remove each one as
 * a member of the remote. configure stores the remote and the filtered device list that the
 * adapter reads, switches between the list and a prompt to connect devices, and shows a syncing
 * banner while the remote's "remote_pairable" flag is false. A tap turns that flag off to lock the
 * rows, toggles the tapped device's membership and sends the change. On success the returned
 * device replaces mRemote and the rows redraw.
 */
package com.ralrevik.android.wink.core.devices.remote.ui;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ralrevik.android.wink.api.Member;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.remote.Remote;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;
import com.ralrevik.android.wink.core.devices.BaseDeviceView;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.ui.bannerview.BannerView;
import com.ralrevik.android.wink.core.util.ListItemFactory;

import java.util.List;

public class RemoteView extends BaseDeviceView {

    public LightsAdapter mAdapter;
    public ListView mListView;

    public LinearLayout mMissingDevicesLayout;
    public Button mConnectButton;

    public ImageView mDeviceImage;

    public BannerView mSyncingBannerView;
    /**
     * The row index in the adapter's single section is the index into this list.
     */
    public List<WinkDevice> mLutronDevices;
    public Remote mRemote;

    public RemoteView(Context context) {
        super(context);
    }

    public RemoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.remote_view;
    }

    @Override
    public void init() {
        super.init();

        mListView = (ListView) findViewById(R.id.listview);
        mAdapter = new LightsAdapter(getContext());

        // Multiple choice lets each row keep its own checked state, mirroring membership of the
        // remote.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // block further changes until the server confirms the update
                mRemote.setState("remote_pairable", false);
                mAdapter.notifyDataSetChanged();
                displayRemotePairing(false);

                // The click position counts the header; getSectionRowIndex converts it to the row
                // inside the only section, which indexes mLutronDevices.
                int row = mAdapter.getSectionRowIndex(position).getRow();
                WinkDevice dev = mLutronDevices.get(row);
                Member member = new Member(dev);
                // Toggles membership: a device that is already a member is removed, otherwise it
                // is added.
                if(mRemote.hasMember(member)){
                    mRemote.removeMember(member);
                }
                else{
                    mRemote.putMember(member);
                }

                // On success the returned device is persisted and becomes mRemote, so later
                // hasMember checks and the pairable flag read the server's copy.
                mRemote.updateWithoutDesiredState(getContext(), new WinkDevice.ResponseHandler() {
                    @Override
                    public void onSuccess(WinkDevice winkDevice) {
                        winkDevice.persist(getContext());
                        mRemote = (Remote) winkDevice;
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        mMissingDevicesLayout = (LinearLayout) findViewById(R.id.missing_devices);
        mConnectButton = (Button) findViewById(R.id.connect_light_button);
        mConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the add-product screen with the "lutron" query key, so the user can
                // connect more devices to list here.
                Intent intent = new Intent(getContext(), AddALorvonixProduct.class);
                intent.putExtra("query_key", "lutron");
                getContext().startActivity(intent);
            }
        });
        mSyncingBannerView = (BannerView) findViewById(R.id.syncing_banner);
        mSyncingBannerView.setDismissable(false);
        mSyncingBannerView.setBackgroundColor(getResources().getColor(R.color.white));
        mSyncingBannerView.setTitleColorRes(R.color.wink_dark_slate);
        mSyncingBannerView.addLineOnTop();

        mDeviceImage = (ImageView) findViewById(R.id.pico_image);
    }

    /**
     * A missing "remote_pairable" value counts as enabled.
     */
    public final boolean remoteEnabled(){
        return mRemote.getDisplayBooleanValue("remote_pairable", true);
    }

    /**
     * Requires init to have run, since it uses the list, button, banner and image views found
     * there.
     */
    public void configure(Remote remote, List<WinkDevice> participatingDevices, boolean shortCut){

        if (shortCut) {
            // INVISIBLE hides the connect button but keeps its space in the layout.
            mConnectButton.setVisibility(View.INVISIBLE);
        }

        mRemote = remote;

        mLutronDevices = WinkDevice.lutronDevicesForHub(remote.getHubId(), participatingDevices, true);

        // A null or empty device list shows the missing-devices layout instead of the list.
        if(mLutronDevices != null && mLutronDevices.size() != 0){
            mListView.setVisibility(VISIBLE);
            mMissingDevicesLayout.setVisibility(GONE);
        }
        else{
            mListView.setVisibility(GONE);
            mMissingDevicesLayout.setVisibility(VISIBLE);
        }

        if(mRemote.isLutronBinaryRemote()){
            mDeviceImage.setImageResource(R.drawable.ic_lutron_remote_binary_main);
        }

        mAdapter.notifyDataSetChanged();

        mListView.setAdapter(mAdapter);

        // Shows the syncing banner when the remote is not pairable and hides it otherwise.
        displayRemotePairing(remoteEnabled());
    }

    /**
     * The visibility checks act only on a change of state, so repeated calls with the same value
     * do not reset the title or spinner.
     */
    public final void displayRemotePairing(boolean enabled){
        if(!enabled && mSyncingBannerView.getVisibility() == GONE){
            mSyncingBannerView.setVisibility(VISIBLE);
            mSyncingBannerView.setTitle(getContext().getString(R.string.updating_remote));
            mSyncingBannerView.setSpinnerHidden(false);
        }
        else if(enabled && mSyncingBannerView.getVisibility() == VISIBLE){
            mSyncingBannerView.setVisibility(GONE);
        }

    }

    /**
     * Has one section with one header and one checkbox row per device in mLutronDevices.
     */
    public class LightsAdapter extends SectionedBaseAdapter{

        public Context mContext;
        public ListItemFactory mFactory;


        public LightsAdapter(Context context){
            mContext = context;
            mFactory = new ListItemFactory(context);
            setStyle(SectionedListViewItem.Style.GROUPED);
        }

        @Override
        public int getRowCount(int section) {
            return mLutronDevices == null ? 0 : mLutronDevices.size();
        }

        @Override
        public View getRowView(SectionRowIndex index, View reuseView, ViewGroup parent) {

            WinkDevice device = mLutronDevices.get(index.getRow());

            CheckBoxListViewItem checkbox = mFactory.getCheckBoxListViewItem(reuseView, device.getName());

            int position = getPosition(index);

            // The checked state is set on the ListView itself, so its multiple-choice state
            // matches the remote's membership on each redraw.
            mListView.setItemChecked(position, mRemote.hasMember(device.getType(), device.getId()));

            // While the remote is not pairable, both the checkbox and the row (through
            // isRowEnabled) are disabled.
            checkbox.setCheckboxEnabled(remoteEnabled());

            return checkbox;
        }

        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            return mFactory.getHeaderListViewItem(view, R.string.control_devices);
        }

        @Override
        public boolean isRowEnabled(SectionRowIndex index) {
            return remoteEnabled();
        }

        @Override
        public int getRowViewType(SectionRowIndex index) {
            return 0;
        }

        @Override
        public int getRowViewTypeCount() {
            return 1;
        }

        @Override
        public int getSectionCount() {
            return 1;
        }
    }



}
