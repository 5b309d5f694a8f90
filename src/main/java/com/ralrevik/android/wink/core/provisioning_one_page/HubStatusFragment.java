/*
 * Builds a sectioned status screen telling the user that a hub is offline, is required, or needs a
 * firmware update, and offers the next step. The caller sets the status type, hub and allowed hub
 * types before the view is created. onViewCreated sets up the custom action bar, and
 * createSections adds an image row and a description, plus a tappable hub list only when a hub is
 * required. Only HUB_UPDATE_REQUIRED shows the action button, which starts a firmware update on
 * the given hub and closes the screen when it succeeds.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.HeaderListViewItem;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning.ProvisioningActivity;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.HubUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class HubStatusFragment extends SectionalListFragment {

    public enum StatusType {
        HUB_OFFLINE,
        HUB_REQUIRED,
        HUB_UPDATE_REQUIRED
    }

    /**
     * Read by onViewCreated, createSections and the section views, so it must be set before the
     * view is created.
     */
    public StatusType mStatusType;
    /**
     * May be null. The image then falls back to the blue hub drawable, and the update button does
     * nothing.
     */
    public Hub mHub;
    /**
     * Each entry becomes one row of HubProvisioningSection. setAllowedHubTypes replaces this
     * reference rather than copying into it.
     */
    public List<String> mAllowedHubTypes = new ArrayList<String>();

    public Button mActionButton;

    public class ImageSection extends Section {
        public ImageSection(Context context){
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount(){
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconListViewItem"};
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            // Starts from the blue hub drawable and overrides it by hub kind. A Wink hub gets the
            // plug-in image only when offline. A Wink hub with HUB_REQUIRED keeps the default
            // unless one of the later checks matches.
            int drawableRes = R.drawable.hub_blue_provisioning;
            if(mHub != null){
                if(mHub.isWinkHub() && mStatusType == StatusType.HUB_OFFLINE){
                    drawableRes = R.drawable.plug_in_hub;
                } else if(mHub.isLinkHub()) {
                    drawableRes = R.drawable.link_hub_blue_provisioning;
                } else if(mHub.isRelay()){
                    drawableRes = R.drawable.relay_provisioning;
                }
            }

            return mFactory.getIconListViewItem(convertView,
                    drawableRes, 0, true, null, 0, 0);
        }

    }

    public class DescriptionSection extends Section {

        public DescriptionSection(Context context){
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            // HUB_OFFLINE and any unmatched status keep the cant-connect title. The row below
            // follows the same three-way choice for its body copy.
            int stringRes = R.string.cant_connect_to_hub;
            if(mStatusType == StatusType.HUB_REQUIRED){
                stringRes = R.string.a_hub_required;
            } else if(mStatusType == StatusType.HUB_UPDATE_REQUIRED){
                stringRes = R.string.hub_update_is_required;
            }

            HeaderListViewItem item =  mFactory.getHeaderListViewItem(convertView, stringRes);
            // The header's default styling is overridden here so the status text reads as the
            // screen's main heading.
            item.setTextColorRes(R.color.wink_dark_slate);
            item.setTextSize(R.dimen.large_text_size);

            return item;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            int stringRes = R.string.plug_in_wink_hub;
            if(mStatusType == StatusType.HUB_REQUIRED){
                stringRes = R.string.a_hub_required_copy;
            } else if(mStatusType == StatusType.HUB_UPDATE_REQUIRED){
                stringRes = R.string.hub_update_is_required_copy;
            }
            return mFactory.getTextListViewItem(convertView, stringRes);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }
    }

    public class HubProvisioningSection extends Section {

        public HubProvisioningSection(Context context){
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // One row per allowed hub type, read live from the field, so the list reflects
            // whatever list was last set.
            return mAllowedHubTypes.size();
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            int resId = R.string.wink_hub;
            int drawableRes = R.drawable.ic_device_hub_stroke;

            // Type strings are compared exactly. Any unrecognized string, for example "hub_x",
            // falls back to the Wink hub label and icon.
            String hubType = mAllowedHubTypes.get(position);
            if(hubType.equals("quirky_ge_gateway")){
                resId = R.string.link_hub;
                drawableRes = R.drawable.ic_device_ge_link_hub_stroke;
            } else if(hubType.equals("wink_relay")){
                resId = R.string.wink_relay;
                drawableRes = R.drawable.ic_device_projectone_stroke;
            }

            return mFactory.getIconTextListViewItem(convertView, getString(resId), drawableRes, R.color.wink_blue);
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public boolean isRowEnabled(int position){
            // Every row is tappable, which lets onItemClick fire for each hub type.
            return true;
        }

        @Override
        public void onItemClick(boolean isSubItem, int position){
            String hubType = mAllowedHubTypes.get(position);
            // The first UPC in each product's array stands for the whole product. As in
            // getRowView, unknown types fall back to the Wink hub.
            String upc = Product.WINK_HUB_UPCS[0];
            if(hubType.equals("quirky_ge_gateway")){
                upc = Product.QUIRKY_GATEWAY_UPCS[0];
            } else if(hubType.equals("wink_relay")){
                upc = Product.RELAY_UPCS[0];
            }

            // The chosen UPC travels to ProvisioningActivity under the "upc" extra, so that
            // activity's provisioning flow starts for that product.
            Intent intent = new Intent(mContext, ProvisioningActivity.class);
            intent.putExtra("upc", upc);
            mContext.startActivity(intent);
        }

    }

    @Override
    public int getLayoutRes() {
        return R.layout.hub_status_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in a field because createSections later sets its visibility and click handling.
        mActionButton = (Button) view.findViewById(R.id.action_button);

        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        mActionBar.setVisibility(View.VISIBLE);

        // The switch maps each status to its own title. The add_to_wink default is used only if no
        // case matches.
        int titleRes = R.string.add_to_wink;
        switch(mStatusType){
            case HUB_OFFLINE:
                titleRes = R.string.hub_offline;
                break;
            case HUB_REQUIRED:
                titleRes = R.string.hub_required;
                break;
            case HUB_UPDATE_REQUIRED:
                titleRes = R.string.update_required;
                break;
        }

        mActionBar.setTitle(getString(titleRes));
        mActionBar.setLeftVisible(false);
        mActionBar.setRightText(R.string.done);
        // Only the right-hand Done action does anything: it closes the screen. Cancel and edit are
        // deliberate no-ops, and the left button is hidden.
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onDone() {
                dismiss();

            }

            @Override
            public void onEdit() {

            }
        });

        // The screen draws its own action bar above, so the activity's bar is hidden to avoid
        // showing two.
        Utils.hideActionBar(getActivity());

    }

    @Override
    public void createSections() {

        addSection(new ImageSection(getActivity()));
        addSection(new DescriptionSection(getActivity()));

        // The hub list appears only when a hub is required, since that is the only case where the
        // user picks a hub to set up.
        if(mStatusType == StatusType.HUB_REQUIRED){
            addSection(new HubProvisioningSection(getActivity()));
        }

        mActionButton.setVisibility(mStatusType == StatusType.HUB_UPDATE_REQUIRED ? View.VISIBLE : View.GONE);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both conditions must hold. Without a hub there is nothing to update, so the tap
                // is ignored.
                if(mStatusType == StatusType.HUB_UPDATE_REQUIRED && mHub != null){
                    mHub.updateFirmware(getActivity(), new CacheableApiElement.ResponseHandler() {
                        @Override
                        public void onSuccess(CacheableApiElement result) {
                            // The callback can arrive after the fragment has gone away, so UI work
                            // runs only while isPresent() is true.
                            if(isPresent()){
                                mActionButton.setEnabled(true);
                                dismiss();
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String message) {
                            if(isPresent()) {
                                mActionButton.setEnabled(true);
                                // The toast names the hub by its short display name, filled into
                                // the update_failed_format string.
                                String hubDevice = getString(HubUtil.getAbbrDisplayRes(mHub));
                                String format = String.format(getString(R.string.update_failed_format), hubDevice);
                                Utils.showToast(getContext(), format, false);
                            }
                        }

                        @Override
                        public void onStart(){
                            super.onStart();
                            // The button stays disabled while the request runs, which blocks
                            // repeated taps. Success and failure both re-enable it.
                            mActionButton.setEnabled(false);
                        }
                    });
                }



            }
        });
    }

    public void setHub(Hub hub){
        mHub = hub;
    }

    public void setStatusType(StatusType statusType){
        mStatusType = statusType;
    }

    public void setAllowedHubTypes(List<String> hubTypes){
        // The given list is kept by reference, so later changes to it show up when sections are
        // rebuilt.
        mAllowedHubTypes = hubTypes;
    }
}
