/*
 * Shows an element's display name as one row and, for identifiable devices, a second row of
 * identify help text. When the element is nameable, a click opens a dialog to edit the name. While
 * the dialog is up the device is put into identify mode, and saving, the cancel button and a
 * cancel by back press or outside touch each turn it off again. Saving writes the new name to the
 * element, sends it with updateWithoutDesiredState, persists it and redraws the section.
 * setElement must supply the element, and the product if the identify row is wanted, before rows
 * are drawn.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.DismissableEditText;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

public class EditNameSection extends Section {

    public CacheableApiElement mElement;
    public Product mProduct;

    public EditNameSection(Context context) {
        super(context);
    }

    public void setElement(CacheableApiElement element, Product product) {
        this.mElement = element;
        this.mProduct = product;
        notifyDataSetChanged();
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{
                "FakeEditTextListViewItem",
                IconTextDetailListViewItem.class.getSimpleName() + "-Horiz"
        };
    }

    @Override
    public String getRowViewType(int position) {
        switch (position) {
            case 0:
                // Nameable elements get the editable-looking row; others get a plain horizontal
                // text row, the same type row 1 uses.
                return mElement.isNameable() ? "FakeEditTextListViewItem" :
                        IconTextDetailListViewItem.class.getSimpleName() + "-Horiz";
            case 1:
                return  IconTextDetailListViewItem.class.getSimpleName() + "-Horiz";
        }

        throw new IllegalStateException("invalid row");
    }

    @Override
    public boolean isRowEnabled(int position) {
        // Every row, the identify text row included, is enabled exactly when the element is
        // nameable.
        return mElement.isNameable();
    }

    @Override
    public View getHeaderView(View view, ViewGroup viewGroup) {
        return mFactory.getHeaderListViewItem(view, R.string.device_name);
    }

    @Override
    public int getRowCount() {
        if (mElement == null) {
            return 0;
        }

        // Elements that are not WinkDevices, and devices without an identify action, get only the
        // name row.
        if (!(mElement instanceof WinkDevice) || !((WinkDevice)mElement).hasIdentifyAction()) {
            return 1;
        }

        //A sleepy device is not identifiable, so no identify row is shown.
        if (mProduct == null || mProduct.isSleepy()) {
            return 1;
        }

        // Example: a device with an identify action and a known, non-sleepy product gives 2 rows;
        // the same device with mProduct null gives 1.
        return 2;
    }

    @Override
    public View getRowView(int position, View view, ViewGroup viewGroup) {
        switch (position) {
            case 0:
                String name = mElement.getDisplayName(getContext());
                if (mElement.isNameable()) {
                    // ic_edit marks the row as editable; the editing itself happens in the dialog
                    // opened by onItemClick.
                    return mFactory.getFakeEditTextListViewItem(view, name, R.drawable.ic_edit);
                } else {
                    return mFactory.getIconDetailTextListViewItem(view, name, null, 0, R.color.wink_dark_slate);
                }
            case 1:
                String detail = getString(R.string.identify_info);
                // Row 1 exists only under the conditions checked in getRowCount.
                IconTextDetailListViewItem identifyItem = mFactory.getIconDetailTextListViewItem(view, detail, null, 0, 0, 0);
                identifyItem.setTitleTextSize(R.dimen.small_text_size);
                identifyItem.setTitleColor(getContext().getResources().getColor(R.color.wink_light_slate));
                identifyItem.setBackground(R.color.light_gray);
                return identifyItem;
        }

        throw new IllegalStateException("invalid row");
    }

    @Override
    public void onItemClick(boolean isHeader, int position) {
        // isHeader and position are not checked, so any click the section receives opens the
        // dialog when the element is nameable.
        if (mElement.isNameable()) {
            // Identify mode is switched on before the dialog is built, and each exit path below
            // switches it off.
            setIdentify(true);
            final WinkDialogBuilder builder = new WinkDialogBuilder(mContext);
            builder.setTitle(R.string.name);
            LayoutInflater inflater = LayoutInflater.from(mContext);
            View contentView = inflater.inflate(R.layout.listview_item_edit_text, null, false);
            final DismissableEditText editText = (DismissableEditText) contentView.findViewById(R.id.dismissable_edit_text);
            String name = mElement.getDisplayName(getContext());
            if (name != null) {
                editText.setText(name);
                // Puts the cursor after the last character, e.g. position 4 for the name "Lamp".
                editText.setSelection(name.length());
            }
            builder.setView(contentView);
            builder.setPositiveButton(R.string.save, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    // Identify mode is switched off before the new name is applied.
                    setIdentify(false);
                    completeNameChange(editText.getText().toString());
                }
            });
            builder.setNegativeButton(R.string.cancel, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    setIdentify(false);
                    dialog.dismiss();
                }
            });
            editText.requestFocus();
            MaterialDialog dialog = builder.create();
            // A back press or an outside touch cancels instead of pressing a button, so this
            // listener also turns identify mode off.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    setIdentify(false);
                }
            });
            Window window = dialog.getWindow();
            // Asks for the soft keyboard as soon as the dialog appears, since the edit text has
            // already requested focus.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            dialog.show();
        }
    }

    public void completeNameChange(String text) {
        // The text is stored as typed, with no trimming or empty check, so an empty name is saved
        // as is.
        mElement.name = text;
        // The update is sent with a null response handler and the element is persisted locally
        // right after the call.
        mElement.updateWithoutDesiredState(mContext, null);
        mElement.persist(mContext);
        notifyDataSetChanged();
    }

    /**
     * Same device and product checks as getRowCount's second row, so identify is only sent when
     * that row can show; otherwise this does nothing.
     */
    public final void setIdentify(boolean on) {
        if ((mElement instanceof WinkDevice) && ((WinkDevice)mElement).hasIdentifyAction()) {
            WinkDevice device = (WinkDevice) mElement;
            //Only identify if the device is not sleepy.
            if (mProduct != null && !mProduct.isSleepy()) {
                // The state is cleared first so identify_mode is set on a fresh state before
                // updateState sends it.
                device.clearState();
                device.setState("identify_mode", on);
                device.updateState(getContext(), new WinkDevice.ResponseHandler());
            }
        }
    }
}
