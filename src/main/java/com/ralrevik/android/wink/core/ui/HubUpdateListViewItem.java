/*
 * A sectioned list row for hub updates, with an optional icon, a subtitle, an action button and a
 * radio button used as a Checkable indicator. The setters show or hide each child depending on
 * whether a value is given. mChecked holds the checked state that isChecked reports, and
 * setChecked mirrors it onto the radio button.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class HubUpdateListViewItem extends SectionedListViewItem implements Checkable {
    public TextView mTitle;
    public TextView mSubTitle;
    public Button mButton;
    public ColorableImageView mIcon;
    public RadioButton mRadioButton;
    public boolean mChecked;

    public HubUpdateListViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HubUpdateListViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    public HubUpdateListViewItem(Context context) {
        this(context, null);
    }

    /**
     * The child fields are looked up only after createView(int) has run with the row layout. Every
     * setter below relies on those fields.
     */
    public final void createView() {
        createView(R.layout.listview_item_hub_update);
        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.subtitle);
        mButton = (Button) findViewById(R.id.button);
        mIcon = (ColorableImageView) findViewById(R.id.icon);
        mRadioButton = (RadioButton) findViewById(R.id.radio_button);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        mRadioButton.setChecked(checked);
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    /**
     * A resId of 0 hides the icon. Otherwise colorRes is a colour resource id, resolved on every
     * call.
     */
    public void setIconRes(int resId, int colorRes) {
        if(resId != 0) {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageResource(resId);
            mIcon.setColor(getResources().getColor(colorRes));
        } else {
            mIcon.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setSubTitle(String subTitle) {
        if(subTitle != null) {
            mSubTitle.setText(subTitle);
            mSubTitle.setVisibility(VISIBLE);
        } else {
            mSubTitle.setVisibility(GONE);
        }
    }

    /**
     * A null text makes the button INVISIBLE, so it keeps its space in the row. The listener is
     * also cleared, so the hidden button cannot fire an old action.
     */
    public void setButtonTextAndListener(String text, OnClickListener listener) {
        if(text != null) {
            mButton.setVisibility(VISIBLE);
            mButton.setText(text);
            mButton.setOnClickListener(listener);
        } else {
            mButton.setVisibility(INVISIBLE);
            mButton.setOnClickListener(null);
        }
    }

    /**
     * A resId of 0 leaves the current button background as it is, and only the text and listener
     * change.
     */
    public void setButtonStyleTextAndListener(int resId, String text, OnClickListener listener) {
        if(resId != 0) {
            mButton.setBackgroundResource(resId);
        }
        setButtonTextAndListener(text, listener);
    }

    /**
     * Only the radio button's visibility changes; mChecked keeps its value.
     */
    public void setCheckable(boolean checkable) {
        mRadioButton.setVisibility(checkable ? VISIBLE : GONE);
    }
}
