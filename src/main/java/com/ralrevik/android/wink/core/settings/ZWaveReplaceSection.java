/*
 * Provides a settings list section with one action-styled button that asks the device's hub to
 * replace the device as a failed Z-Wave node. The row is shown under the same conditions as the
 * remove section: a Z-Wave device, not nested under a bridge, with a retrievable hub. A tap looks
 * the hub up again and warns the user. Only on confirmation does it send replace_failed_node with
 * the device's local id. mResponseHandler toasts the result, but only while a context is still
 * held.
 */
package com.ralrevik.android.wink.core.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

public class ZWaveReplaceSection extends Section {

    public WinkDevice mDevice;

    public ZWaveReplaceSection(Context context) {
        super(context);
    }

    @Override
    public View getHeaderView(View view, ViewGroup viewGroup) {
        return mFactory.getEmptyHeaderListViewItem(view);
    }

    @Override
    public int getRowCount() {
        if (mDevice != null) {
            // A device with a bridge id counts as nested unless its type is "bridge"; nested
            // devices get no row.
            boolean isNested = mDevice.getBridgeId()!=null && !"bridge".equals(mDevice.getType());
            // The hub id must resolve through Hub.retrieve, since the tap handler needs that Hub
            // to send the command.
            boolean hasHub = mDevice.getHubId() != null && Hub.retrieve(mDevice.getHubId()) != null;
            // radio_type matches "zwave" in any letter case.
            if (hasHub && !isNested && "zwave".equalsIgnoreCase(mDevice.radio_type)) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public String getRowViewType(int position) {
        return "ButtonListViewItem-Action";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"ButtonListViewItem-Action"};
    }

    @Override
    public View getRowView(int position, View view, ViewGroup viewGroup) {
        // The position is not consulted, since the section has at most one row.
        return mFactory.getButtonListViewItem(
                view,
                getString(R.string.zwave_replace_failed_node),
                R.layout.listview_item_action_button,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mDevice != null) {
                            // The hub is looked up again when tapped; if it is gone by then, no
                            // dialog appears.
                            final Hub hub = Hub.retrieve(mDevice.getHubId());
                            if (hub != null) {
                                WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
                                builder.setTitle(getString(R.string.warning));
                                builder.setMessage(getString(R.string.advanced_zwave_warning));
                                builder.setPositiveButton(R.string.continue_confirmation,
                                        new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                hub.sendZWaveCommand(
                                                        getContext(),
                                                        Hub.ZwaveCommands.replace_failed_node,
                                                        mDevice.getLocalId(),
                                                        mResponseHandler);
                                            }
                                });
                                // Cancelling registers no callback, so the replace command is sent
                                // only from the positive button.
                                builder.setNegativeButton(R.string.cancel, null);
                                builder.show();
                            }
                        }
                    }
                });
    }

    /**
     * Shared by every replace command from this section. The toast is skipped when mContext is
     * null, because the response can arrive after the section has lost its context.
     */
    public BaseResponseHandler mResponseHandler = new BaseResponseHandler() {
        @Override
        public void onSuccess(String responseStr) {
            if (mContext != null) {
                Utils.showToast(getContext(), R.string.zwave_command_sent);
            }
        }

        @Override
        public void onFailure(Throwable e, String errorResponse) {
            if (mContext != null) {
                Utils.showToast(getContext(), R.string.zwave_command_failure);
            }
        }
    };

    public void setDevice(WinkDevice device) {
        mDevice = device;
    }
}
