/*
 * An abstract list section that shows one delete button for an element supplied by a subclass,
 * once that element has an id. Pressing the button opens a confirmation dialog. Confirming calls
 * the element's delete, and on success the element's clear is called and the activity is finished.
 * Subclasses supply the element, the type label used in the button text, and the activity used for
 * the dialog and the callbacks.
 */
package com.ralrevik.android.wink.core.sectionallist;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class DeleteElementSection extends Section {

    public static final Logger log = LoggerFactory.getLogger(DeleteElementSection.class);

    public DeleteElementSection(Context context) {
        super(context);
    }

    /**
     * getRowCount and the confirm callback both allow this to return null.
     */
    public abstract CacheableApiElement getElement();

    public abstract String getDisplayType();

    /**
     * Read again inside the success callback. If it returns null at that point, clear and finish
     * are skipped.
     */
    public abstract Activity getActivity();

    public void deleteElement() {
        // Only onSuccess is overridden, so no other outcome of the delete clears the element or
        // finishes the activity.
        getElement().delete(getActivity(), new CacheableApiElement.DeleteResponseHandler() {
            @Override
            public void onSuccess() {
                if (getActivity() != null) {
                    log.debug("calling clear element...");
                    // clear runs before finish, while the activity is still available to pass in.
                    getElement().clear(getActivity());
                    getActivity().finish();
                }
            }
        });
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getEmptyHeaderListViewItem(convertView);
    }


    @Override
    public int getRowCount() {
        int count = 0;
        // No delete row is shown until the element exists and has an id. For example, an element
        // whose getId returns null shows no button.
        if (getElement() != null && getElement().getId() != null) {
            count++;
        }

        return count;
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        // The button text names the subclass's display type. The confirmation title below fills
        // the same format with the element's display name.
        String deleteText = String.format(mContext.getResources().getString(R.string.device_settings_delete_action),
                getDisplayType());

        return mFactory.getButtonListViewItem(convertView, deleteText, R.layout.listview_item_negative_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promptDeleteElement();
            }
        });
    }

    public final void promptDeleteElement() {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());

        String deleteTextFormat = mContext.getResources().getString(R.string.device_settings_delete_action);
        String displayName = getElement().getDisplayName(getContext());
        String confirmationTitle = String.format(deleteTextFormat, displayName);

        String confirmationMessageFormat = mContext.getResources().getString(R.string.device_delete_confirmation_message);
        String confirmationMessage = String.format(confirmationMessageFormat, displayName);

        builder.setTitle(confirmationTitle);
        builder.setMessage(confirmationMessage);
        builder.setPositiveButton(R.string.device_delete_confirmation_positive_action, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                // Checks the element again at confirm time, because the dialog can stay open while
                // the element changes.
                if (getElement() != null) {
                    deleteElement();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }

    @Override
    public String getRowViewType(int position) {
        return "ButtonListViewItem-Negative";
    }


    @Override
    public String[] getRowViewTypes() {
        return new String[] { "ButtonListViewItem-Negative" };
    }
}
