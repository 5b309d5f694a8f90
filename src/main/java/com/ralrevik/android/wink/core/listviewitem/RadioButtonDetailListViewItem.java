/*
 * Sectioned list row with a title, optional subtitle, right and left icons and a radio button,
 * usable as a Checkable list item. The checked state lives in mChecked and is mirrored onto the
 * radio button. isChecked answers from the field, and toggle goes through setChecked so both stay
 * in step. Both constructors fill the view fields via createView, and every setter depends on
 * them. Setters treat 0 or null either as hide or as keep current, as noted at each one.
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

public class RadioButtonDetailListViewItem extends SectionedListViewItem implements Checkable {

    public ColorableImageView mIcon;
    public ColorableImageView mLeftIcon;
    public RadioButton mRadioButton;
    public TextView mTitle;
    public TextView mSubTitle;
    /**
     * Checked state that isChecked reports. The radio button only displays it.
     */
    public boolean mChecked;

    public RadioButtonDetailListViewItem(Context context) {
        super(context);
        createView();
    }

    public RadioButtonDetailListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    /**
     * Final, so subclasses cannot replace the view lookups that both constructors run.
     */
    public final void createView() {
        createView(R.layout.listview_item_detail_radiobutton);
        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextView) findViewById(R.id.subtitle);
        mRadioButton = (RadioButton) findViewById(R.id.radio_button);
        mIcon = (ColorableImageView) findViewById(R.id.icon);
        mLeftIcon = (ColorableImageView) findViewById(R.id.left_icon);
    }

    public TextView getSubtitle() {
        return mSubTitle;
    }

    public TextView getTitle() {
        return mTitle;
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
     * Does not call super, so the row's own enabled flag is left as is. Only the title color and
     * the radio button change: enabled uses the dark slate color, disabled its 40 variant.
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
     * Zero falls back to the clear color instead of keeping the last tint. This matters, for
     * example, when reusing a row whose icon was tinted before.
     */
    public void setIconColor(int colorRes) {
        if (colorRes == 0) {
            colorRes = R.color.clear_color;
        }
        mIcon.setColor(getContext().getResources().getColor(colorRes));
    }

    /**
     * Zero hides the left icon. Any other id shows it with that drawable, even if an earlier 0 hid
     * it.
     */
    public void setLeftIcon(int iconRes) {
        if (iconRes == 0) {
            mLeftIcon.setVisibility(View.GONE);
        } else {
            mLeftIcon.setVisibility(View.VISIBLE);
            mLeftIcon.setImageDrawable(getResources().getDrawable(iconRes));
        }
    }

    /**
     * Same fallback as setIconColor: zero tints the left icon with the clear color.
     */
    public void setLeftIconColor(int colorRes) {
        if (colorRes == 0) {
            colorRes = R.color.clear_color;
        }
        mLeftIcon.setColor(getContext().getResources().getColor(colorRes));
    }

    public void setOnIconClickListener(View.OnClickListener listener) {
        mIcon.setOnClickListener(listener);
    }

    /**
     * Zero is ignored and the current subtitle color stays.
     */
    public void setSubTitleColor(int colorRes) {
        if (colorRes != 0) {
            mSubTitle.setTextColor(getContext().getResources().getColor(colorRes));
        }
    }

    /**
     * Null hides the subtitle. Any other string, even an empty one, shows it.
     */
    public void setSubtitle(String s) {
        if (s == null) {
            mSubTitle.setVisibility(View.GONE);
        } else {
            mSubTitle.setVisibility(View.VISIBLE);
            mSubTitle.setText(s);
        }
    }

    public void setTitle(String s) {
        mTitle.setText(s);
    }

    public void setTitleColor(int colorRes) {
        if (colorRes != 0) {
            mTitle.setTextColor(getContext().getResources().getColor(colorRes));
        }
    }

    /**
     * Flips the state through setChecked so the field and the radio button stay in step.
     */
    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
