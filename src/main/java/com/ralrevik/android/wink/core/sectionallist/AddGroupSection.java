/*
 * A one-row list section whose row offers to add a new group. For subscribed customers, a click
 * opens EditGroupFragment inside GenericFragmentWrapperActivity and passes the device type as
 * object_type. For any other subscription state it shows a subscription warning dialog.
 */
package com.ralrevik.android.wink.core.sectionallist;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.EditGroupFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.EngineRoomFragment;
import com.ralrevik.android.wink.core.engine.SubscriptionWarningDialog;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * A Section Object with a row to add a new group
 */
public class AddGroupSection extends Section {

    /**
     * Passed on unchanged as the object_type argument. If it is null, the bundle holds a null
     * string under that key.
     */
    public String mDeviceType;

    public AddGroupSection(Context context, String deviceType) {
        super(context);
        mDeviceType = deviceType;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getEmptyHeaderListViewItem(convertView);
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {

        // The name in the title is always the group string, whatever mDeviceType holds.
        String deviceTypeStr = getString(R.string.group);
        String itemTitle = String.format(getString(R.string.add_a_new_x), deviceTypeStr);

        return mFactory.getIconTextListViewItem(convertView,
                itemTitle,
                R.drawable.ic_add_filled,
                R.color.wink_light_slate,
                R.color.wink_light_slate,
                R.dimen.regular_text_size);
    }

    @Override
    public void onItemClick(boolean parentOpened,  int position) {

        if (EngineRoomFragment.sSubscribedCustomer == Utils.SubscriptionType.SUBSCRIBED) {
            Bundle argsBundle = new Bundle();
            argsBundle.putString("object_type", mDeviceType);

            // Starts the activity from mContext. The warning dialog below uses getContext(), which
            // returns the same context.
            mContext.startActivity(GenericFragmentWrapperActivity.getStartIntent(mContext, EditGroupFragment.class, argsBundle));
        } else {
            new SubscriptionWarningDialog(getContext()).show();
        }
    }

    @Override
    public String getRowViewType(int position) {
        return "IconTextDetailListViewItem-Horiz";
    }


    @Override
    public String[] getRowViewTypes() {
        return new String[] { "IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public boolean isRowEnabled(int position) {
        return true;
    }
}
