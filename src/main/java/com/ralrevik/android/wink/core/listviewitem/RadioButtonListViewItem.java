/*
 * Sectioned list row with a radio button, a title, an optional subtitle and description, and two
 * icons. It implements Checkable so a list in choice mode can drive its state. mChecked holds the
 * state and setChecked copies it to the radio button, so reads come from the field, not the
 * widget. createView must fill the view fields before any setter runs, and both constructors call
 * it.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class RadioButtonListViewItem extends SectionedListViewItem implements Checkable {

    public TextView mDescription;
    public TextView mSubtitle;
    public TextView mTitle;
    public ColorableImageView mIcon;
    public ColorableImageView mLeftIcon;
    public RadioButton mRadioButton;
    /**
     * Checked state read by isChecked. It is kept in step with the radio button only through
     * setChecked.
     */
    public boolean mChecked;

    public RadioButtonListViewItem(Context context) {
        super(context);
        createView();
    }

    public RadioButtonListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    /**
     * Final, so a subclass cannot swap out the lookups the constructors depend on.
     */
    public final void createView() {
        createView(R.layout.listview_item_radiobutton);
        mTitle = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mRadioButton = (RadioButton) findViewById(R.id.radio_button);
        mIcon = (ColorableImageView) findViewById(R.id.icon);
        mLeftIcon = (ColorableImageView) findViewById(R.id.left_icon);
        mDescription = (TextView) findViewById(R.id.desc);
    }

    public TextView getDescription() {
        return mDescription;
    }

    public TextView getSubtitle() {
        return mSubtitle;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean b) {
        mChecked = b;
        mRadioButton.setChecked(b);
    }

    /**
     * Null hides the description. Otherwise the text is set and the view shown, so one row
     * instance can switch between both states.
     */
    public void setDescription(String desc) {
        if (null != desc) {
            mDescription.setText(desc);
            mDescription.setVisibility(View.VISIBLE);
        } else {
            mDescription.setVisibility(View.GONE);
        }
    }

    /**
     * Does not call super, so the row's own enabled flag is untouched. The title gets the dark
     * slate color when enabled and its 40 variant when disabled, and the radio button follows the
     * flag.
     */
    @Override
    public void setEnabled(boolean enabled) {
        int titleColor = enabled ? R.color.wink_dark_slate : R.color.wink_dark_slate_40;
        mTitle.setTextColor(getContext().getResources().getColor(titleColor));
        mRadioButton.setEnabled(enabled);
    }

    public void setIcon(int iconRes) {
        if (iconRes == 0) {
            mIcon.setVisibility(View.GONE);
        } else {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setImageDrawable(getResources().getDrawable(iconRes));
        }
    }

    /**
     * Zero falls back to the clear color, so the tint is replaced rather than kept.
     */
    public void setIconColor(int colorRes) {
        if (colorRes == 0) {
            colorRes = R.color.clear_color;
        }
        mIcon.setColor(getContext().getResources().getColor(colorRes));
    }

    /**
     * Same fallback for the left icon: zero tints it with the clear color.
     */
    public void setLeftIconColorRes(int colorRes) {
        if (colorRes == 0) {
            colorRes = R.color.clear_color;
        }
        mLeftIcon.setColor(getContext().getResources().getColor(colorRes));
    }

    /**
     * Zero hides the left icon. Any other id shows it with that drawable.
     */
    public void setLeftIconRes(int leftIconRes) {
        if (leftIconRes == 0) {
            mLeftIcon.setVisibility(View.GONE);
        } else {
            mLeftIcon.setVisibility(View.VISIBLE);
            mLeftIcon.setImageDrawable(getResources().getDrawable(leftIconRes));
        }
    }

    /**
     * Only the right icon gets this listener, not the left icon or the row.
     */
    public void setOnIconClickListener(View.OnClickListener listener) {
        mIcon.setOnClickListener(listener);
    }

    /**
     * Null hides the subtitle. Any other string is set and shown.
     */
    public void setSubtitle(String subtitle) {
        if (null != subtitle) {
            mSubtitle.setText(subtitle);
            mSubtitle.setVisibility(View.VISIBLE);
        } else {
            mSubtitle.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * Flips the state through setChecked, which updates both the field and the radio button.
     */
    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

}
