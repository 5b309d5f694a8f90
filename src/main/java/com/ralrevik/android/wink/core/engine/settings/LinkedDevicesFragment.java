/*
 * Builds the linked-services settings screen from the records returned by
 * LinkedService.retrieveAll(). createSections stores that list in mLinkedServiceList, which every
 * inner section reads. When the list is empty it adds a message section and an add-product button
 * section. Otherwise it sorts the list and adds one section that draws one row per record. Tapping
 * a row packs the record's fields into a Bundle and opens LinkedDeviceDetailFragment through
 * GenericFragmentWrapperActivity.
 */
package com.ralrevik.android.wink.core.engine.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.lorvonix_add_product.AddALorvonixProduct;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LinkedDevicesFragment extends SectionalListFragment {
    /**
     * Assigned in createSections before any section is added; LinkedDevicesSection reads it by
     * index for row count, row views and clicks, so the order of this list is the order of the
     * rows.
     */
    public List<LinkedService> mLinkedServiceList;

    @Override
    public void createSections() {
        mLinkedServiceList = LinkedService.retrieveAll();
        // Picks the sections to add: an empty list gets the message and add-product button
        // sections, while a non-empty list gets only the list section.
        if (mLinkedServiceList.size() == 0) {
            addSection(new NoLinkedDevicesTextSection(getActivity()));
            addSection(new NoLinkedDevicesButtonSection(getActivity()));
        } else {
            // Orders records by their service string in natural String order, which is
            // case-sensitive, so records of the same service type end up next to each other;
            // compareTo requires every service value to be non-null.
            Collections.sort(mLinkedServiceList, new Comparator<LinkedService>() {
                @Override
                public int compare(LinkedService u1, LinkedService u2) {
                    return u1.service.compareTo(u2.service);
                }
            });
            addSection(new LinkedDevicesSection(getActivity()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.setActionBarTitle(getActivity(), getResources().getString(R.string.linked_devices));
    }

    public class LinkedDevicesSection extends Section {

        public LinkedDevicesSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Reports zero rows while the list is null, so nothing is drawn before createSections
            // has assigned it.
            return mLinkedServiceList != null ? mLinkedServiceList.size() : 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            LinkedService item = mLinkedServiceList.get(position);
            // The leading icon is always 0, and the trailing icon is ic_danger only for
            // invalidated records; R.color.wink_red is passed along with it.
            int icon1_resource_id = 0;
            int icon2_resource_id;

            String title = LinkedService.getServiceDisplayName(item.service);
            if (item.isInvalidated()) {
                icon2_resource_id = R.drawable.ic_danger;
            } else {
                icon2_resource_id = 0;
            }

            IconTextIconListViewItem iconTextIconListViewItem = mFactory.getIconTextIconListViewItem(convertView,
                    icon1_resource_id, 0, title, null, icon2_resource_id, R.color.wink_red, null);
            // For google_home the subtitle is the account and for every other service it is the
            // name; onItemClick makes the same choice for the email extra, so both must be changed
            // together.
            if ("google_home".equals(item.service)) {
                iconTextIconListViewItem.setSubtitle(item.account);
            } else {
                iconTextIconListViewItem.setSubtitle(item.name);
            }
            return iconTextIconListViewItem;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            // isHeader is not checked; position indexes straight into the sorted list, the same
            // order getRowView uses, so a click maps to the row shown.
            LinkedService item = mLinkedServiceList.get(position);

            // Carries everything the detail screen is opened with: id, service type, display
            // title, account or name, invalidated flag and relink method.
            Bundle extras = new Bundle();
            extras.putString("linked_service_id_extra", item.linked_service_id);
            extras.putString("linked_service_type_extra", item.service);
            extras.putString("linked_service_title_extra",
                    LinkedService.getServiceDisplayName(item.service));
            if ("google_home".equals(item.service)) {
                extras.putString("linked_service_email_extra", item.account);
            } else {
                extras.putString("linked_service_email_extra", item.name);
            }
            extras.putBoolean("linked_service_invalidated_extra", item.isInvalidated());
            extras.putString("linked_service_relink_method_extra",
                    item.relink_method);
            GenericFragmentWrapperActivity.startWithFragment(
                    LinkedDevicesFragment.this.getActivity(), LinkedDeviceDetailFragment.class, extras);
        }

        @Override
        public boolean isRowEnabled(int row) {
            return true;
        }

        @Override
        public String getRowViewType(int position) {
            // Returns one fixed type for every row, matching the first entry of getRowViewTypes,
            // so row views can be reused through convertView.
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz",
                    "ButtonListViewItem-Action"};
        }
    }

    /**
     * Shown only when no services are linked; it draws one text row holding
     * no_linked_services_text, with a transparent background and a horizontally centred title.
     */
    public class NoLinkedDevicesTextSection extends Section {

        public NoLinkedDevicesTextSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            String detail = mContext.getString(R.string.no_linked_services_text);
            IconTextDetailListViewItem noLinkedDevicesListViewItem =
                    mFactory.getTextListViewItem(convertView, detail);
            noLinkedDevicesListViewItem.setBackground(R.color.transparent);
            noLinkedDevicesListViewItem.setTitleGravity(Gravity.CENTER_HORIZONTAL);
            return noLinkedDevicesListViewItem;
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

    /**
     * Shown only when no services are linked; it draws one action-button row labelled
     * add_a_product.
     */
    public class NoLinkedDevicesButtonSection extends Section {

        public NoLinkedDevicesButtonSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            String title_string = mContext.getString(R.string.add_a_product);
            View buttonListViewItem = mFactory.getButtonListViewItem
                    (convertView, title_string, R.layout.listview_item_action_button, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Subscription status is checked on each click rather than when the row is
                    // built, so a subscriber goes to AddALorvonixProduct and anyone else gets
                    // SubscriptionWarningDialog.
                    if (EngineRoomFragment.isSubscribedCustomer()) {
                        getContext().startActivity(new Intent(getContext(), AddALorvonixProduct.class));
                    } else {
                        new SubscriptionWarningDialog(LinkedDevicesFragment.this.getActivity()).show();
                    }
                }
            });
            return buttonListViewItem;
        }

        @Override
        public String getRowViewType(int position) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Action"};
        }
    }
}
