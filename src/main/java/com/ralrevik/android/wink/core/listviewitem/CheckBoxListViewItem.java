/*
 * Presents a checkable row with an icon, a title, two optional subtitles and a WinkCheckBox. The
 * constructor inflates listview_item_checkbox and binds every child view, so all setters can be
 * used right after construction. Text setters hide their view on null, and most color setters
 * ignore 0. isChecked returns mChecked, which only setChecked and toggle update, and this class
 * installs no change listener on the checkbox.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkCheckBox;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class CheckBoxListViewItem extends SectionedListViewItem implements Checkable {

    public ColorableImageView mIcon;
    public TextView mTitle;
    public TextView mSubtitle;
    public TextView mSecondarySubtitle;
    public WinkCheckBox mCheckBox;
    public boolean mChecked;
    public ViewGroup mRowLayout;

    public CheckBoxListViewItem(Context context) {
        super(context);
        createView();
    }

    /**
     * Runs from the constructor; the layout is inflated before any child view is looked up.
     */
    public final void createView() {
        createView(R.layout.listview_item_checkbox);
        mRowLayout = (ViewGroup) findViewById(R.id.content_layout);
        mIcon = (ColorableImageView) findViewById(R.id.icon);
        mTitle = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mSecondarySubtitle = (TextView) findViewById(R.id.secondary_subtitle);
        mCheckBox = (WinkCheckBox) findViewById(R.id.checkbox);
    }

    public WinkCheckBox getCheckBox() {
        return mCheckBox;
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    public void setCheckBoxStyle(WinkCheckBox.CheckBoxStyle checkBoxStyle) {
        mCheckBox.setStyle(checkBoxStyle);
    }

    /**
     * Dims the title to the 40 shade and toggles the checkbox, but leaves the row's own enabled
     * flag alone.
     */
    public void setCheckboxEnabled(boolean enabled) {
        int titleColor = getResources().getColor(enabled ? R.color.wink_dark_slate : R.color.wink_dark_slate_40);
        mTitle.setTextColor(titleColor);

        mCheckBox.setEnabled(enabled);
    }

    /**
     * Keeps mChecked and the widget in step; changing the checkbox directly through getCheckBox
     * does not update mChecked.
     */
    public void setChecked(boolean checked) {
        mChecked = checked;
        mCheckBox.setChecked(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        int titleColorRes = enabled ? R.color.wink_dark_slate : R.color.wink_dark_slate_40;
        mTitle.setTextColor(getContext().getResources().getColor(titleColorRes));

        mCheckBox.setEnabled(enabled);

    }

    /**
     * A resource id of 0 hides the icon; any other id shows it with that drawable.
     */
    public void setIcon(int iconResource) {
        if (iconResource == 0) {
            mIcon.setVisibility(View.GONE);
        } else {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setImageDrawable(getResources().getDrawable(iconResource));
        }
    }

    public void setIconColor(int colorRes) {
        // Unlike the other color setters, 0 is not ignored; it falls back to clear_color,
        // replacing any earlier tint.
        if (colorRes == 0) {
            colorRes = R.color.clear_color;
        }
        mIcon.setColor(getContext().getResources().getColor(colorRes));

    }

    public void setRowBackgroundColorRes(int colorRes) {
        // A color resource of 0 keeps the current background.
        if (colorRes != 0) {
            mRowLayout.setBackgroundColor(getResources().getColor(colorRes));
        }
    }

    public void setSecondarySubtitle(String secondarySubtitleText) {
        // Null hides the secondary subtitle; an empty string shows an empty one.
        if (secondarySubtitleText != null) {
            mSecondarySubtitle.setText(secondarySubtitleText);
            mSecondarySubtitle.setVisibility(View.VISIBLE);
        } else {
            mSecondarySubtitle.setVisibility(View.GONE);
        }
    }

    public void setSecondarySubtitleColorRes(int colorRes) {
        if (colorRes != 0) {
            mSecondarySubtitle.setTextColor(getResources().getColor(colorRes));
        }
    }

    public void setSubtitle(String subtitleText) {
        if (subtitleText != null) {
            mSubtitle.setText(subtitleText);
            mSubtitle.setVisibility(View.VISIBLE);
        } else {
            mSubtitle.setVisibility(View.GONE);
        }
    }

    public void setSubtitleColorRes(int colorRes) {
        if (colorRes != 0) {
            mSubtitle.setTextColor(getResources().getColor(colorRes));
        }
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setTitleColorRes(int colorRes) {
        if (colorRes != 0) {
            mTitle.setTextColor(getResources().getColor(colorRes));
        }
    }

    @Override
    public void toggle() {
        // Flips both mChecked and the widget through setChecked.
        setChecked(!isChecked());
    }

}
