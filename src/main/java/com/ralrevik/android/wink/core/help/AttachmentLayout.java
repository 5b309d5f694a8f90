/*
 * Shows a horizontally scrolling row of image thumbnails followed by an "add" button.
 * setAttachments keeps the given Uri list and rebuilds one thumbnail per Uri, tagging each view
 * with its Uri. One click handler serves every child. The add button starts an image chooser
 * through the hosting activity while fewer than 6 attachments exist. A thumbnail asks for
 * confirmation, then tells the listener, drops its Uri from the list and removes itself.
 */
package com.ralrevik.android.wink.core.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.List;

public class AttachmentLayout extends HorizontalScrollView implements
        View.OnClickListener  {
    /**
     * Stays the last child of mLinearLayout; addAttachmentView and setAttachments both rely on
     * that position.
     */
    public ImageView mAddAttachmentButton;
    public LinearLayout mLinearLayout;
    /**
     * The list given to setAttachments, not a copy; the add button's limit check reads its size,
     * and removal deletes from it.
     */
    public List<Uri> mAttachments;
    public AttachmentListener mListener;

    public AttachmentLayout(Context context) {
        super(context);
        createView();
    }

    public AttachmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public AttachmentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    /**
     * Gives a thumbnail large spacing on its left, top and bottom and centres it vertically. Its
     * clicks go to onClick, where any view other than the add button means removal.
     */
    public final void addAttachmentView(ImageView v) {

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        int dim = getContext().getResources().getDimensionPixelSize(
                R.dimen.spacing_large);
        lp.setMargins(dim, dim, 0, dim);
        lp.gravity = Gravity.CENTER_VERTICAL;

        // add the image, to the left of the "add" button
        int index = mLinearLayout.indexOfChild(mAddAttachmentButton);
        // Inserting at the button's index keeps the button last: with two thumbnails the button
        // sits at index 2, the new view takes index 2 and the button moves to 3.
        mLinearLayout.addView(v, index, lp);
        v.setOnClickListener(this);
    }

    /**
     * Builds the child layout and the add button; it must run before addAttachmentView or
     * setAttachments, which both use these fields.
     */
    public final void createView() {

        setBackgroundColor(getContext().getResources().getColor(R.color.white));

        mLinearLayout = new LinearLayout(getContext());
        mLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(mLinearLayout);

        mAddAttachmentButton = new ImageView(getContext());
        mAddAttachmentButton.setImageResource(R.drawable.ic_device_addproduct);
        mAddAttachmentButton.setOnClickListener(this);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        mLinearLayout.addView(mAddAttachmentButton, lp);
    }

    @Override
    public void onClick(final View v) {
        if (v == mAddAttachmentButton) {
            // at most 6 attachments
            if (mAttachments.size() < 6) {
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                String attachment = getContext().getString(R.string.choose_attachment);
                // 36 is the request code for the chosen file
                ((BaseActivity) getContext()).startActivityForResult(
                        Intent.createChooser(intent, attachment), 36);
            } else {
                // show upper limit exceeded
                WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
                builder.setTitle(R.string.attachment_limit);
                builder.setMessage(R.string.attachment_limit_description);
                builder.setPositiveButton(R.string.ok, (MaterialDialog.SingleButtonCallback) null);
                builder.show();
            }
        } else {
            // image clicked, confirm if the user wants to delete the attachment
            WinkDialogBuilder builder = new WinkDialogBuilder(getContext());
            builder.setTitle(R.string.remove_attachment);
            builder.setMessage(R.string.remove_attachment_confirmation);
            builder.setPositiveButton(R.string.device_delete_confirmation_positive_action,
                    new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // The tag was set to the thumbnail's Uri in setAttachments; v is the
                            // clicked thumbnail captured by this callback.
                            Uri uri = (Uri) v.getTag();
                            // The listener runs first. When it calls setAttachments, as
                            // BetaFeedbackFormView's does through loadContent, mAttachments and
                            // the thumbnails are already replaced before the next two lines run.
                            mListener.onAttachmentRemoved(uri);
                            mAttachments.remove(uri);

                            // delete from view
                            mLinearLayout.removeView(v);
                        }
                    });
            builder.setNegativeButton(R.string.cancel, (MaterialDialog.SingleButtonCallback) null);
            builder.show();
        }
    }

    public void setAttachmentListener(AttachmentListener listener) {
        mListener = listener;
    }

    public void setAttachments(List<Uri> attachments) {
        mAttachments = attachments;

        // clear everything, except the "add" button
        mLinearLayout.removeViews(0, mLinearLayout.getChildCount() - 1);

        // iterate and create image views
        for (Uri uri : attachments) {
            int dim = Utils.scale(getContext(), 200);
            Bitmap bitmap = Utils.getBitmap(getContext(), uri, dim);
            ImageView img = new ImageView(getContext());
            img.setImageBitmap(bitmap);
            img.setTag(uri);
            addAttachmentView(img);
        }
    }

    public interface AttachmentListener {
        void onAttachmentRemoved(Uri uri);
    }
}
