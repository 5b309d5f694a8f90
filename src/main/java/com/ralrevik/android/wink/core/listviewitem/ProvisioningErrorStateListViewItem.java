/*
 * Sectioned list row for an error state, with an optional image, body text and action button. Each
 * setter either fills its view and shows it, or hides it on null or zero input. Because of this,
 * one row can be reused for different states.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;

public class ProvisioningErrorStateListViewItem extends SectionedListViewItem {

    public Button mAction;
    public ImageView mImage;
    public TextView mCopy;

    public ProvisioningErrorStateListViewItem(Context context) {
        super(context);
        createView();
    }

    public ProvisioningErrorStateListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public ProvisioningErrorStateListViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    public void createView() {
        createView(R.layout.listview_item_provisioning_error);
        mAction = (Button) findViewById(R.id.action);
        mImage = (ImageView) findViewById(R.id.image);
        mCopy = (TextView) findViewById(R.id.copy);
    }

    /**
     * The button is shown only when both text and listener are given. If either one is null the
     * button is hidden, and the earlier text and listener stay on the hidden button.
     */
    public void setAction(String text, View.OnClickListener listener) {
        if (null == text || null == listener) {
            mAction.setVisibility(View.GONE);
        } else {
            mAction.setText(text);
            mAction.setOnClickListener(listener);
            mAction.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Null hides the text. Any other string, even an empty one, is set and shown.
     */
    public void setCopy(String text) {
        if (null == text) {
            mCopy.setVisibility(View.GONE);
        } else {
            mCopy.setText(text);
            mCopy.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Zero means no image and hides the view. Any other id shows the view again, for example after
     * an earlier 0, and sets that drawable.
     */
    public void setImage(int imageRes) {
        if (imageRes == 0) {
            mImage.setVisibility(View.GONE);
        } else {
            mImage.setVisibility(View.VISIBLE);
            mImage.setImageDrawable(getResources().getDrawable(imageRes));
        }
    }
}
