/*
 * A section header row with a title and an optional icon, image button and text button, whose text
 * size and color default from the list style. Text size and color are stored as resource ids, with
 * zero meaning unset. configureStyle fills in any unset one from the style and then applies both,
 * so setTextSize and setTextColorRes take effect only at the next configureStyle. A null title
 * hides the whole content layout, and an empty title drops the minimum height and hides the
 * separator.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.api.util.StringUtil;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HeaderListViewItem extends SectionedListViewItem {

    public static final Logger log = LoggerFactory.getLogger(HeaderListViewItem.class);
    public TextView mTitle;
    public int mTextSize;
    public int mTextColor;
    public ColorableImageView mIcon;
    public Button mRightButton;
    public ColorableImageView mButton;
    public View mSeparator;
    public RelativeLayout mBackground;
    /**
     * The last font applied; setTypeface compares against it to skip reloading the same font. It
     * starts at 0.
     */
    public int mFontRes;

    public HeaderListViewItem(Context context) {
        super(context);
        createView();
    }

    public void configureEmpty() {
        configureEmpty(R.dimen.spacing_large);
    }

    @Override
    public void configureStyle(Style style, SectionedBaseAdapter.SectionRowIndex position, SectionedBaseAdapter adapter) {
        super.configureStyle(style, position, adapter);

        // Once a default is picked it is kept, so a later call with another style keeps the first
        // size; GROUPED followed by PLAIN still gives small_text_size.
        if(mTextSize == 0) {
            mTextSize = style.equals(Style.GROUPED) ? R.dimen.small_text_size : R.dimen.large_text_size;
        }
        // getDimension already returns pixels, so the size is set in px units to keep it from
        // being scaled again.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(mTextSize));

        if(mTextColor == 0) {
            mTextColor = style.equals(Style.GROUPED) || style.equals(Style.PLAIN_DARK) ? R.color.wink_light_slate : R.color.wink_dark_slate;
        }
        mTitle.setTextColor(getResources().getColor(mTextColor));

        // An empty title removes the minimum height so the header can shrink.
        if(StringUtil.isNullOrEmpty(mTitle.getText().toString())) {
            setMinimumHeight(0);
        }
    }

    public void createView() {
        createView(R.layout.listview_section_header);
        mTitle = (TextView) findViewById(R.id.title);
        mIcon = (ColorableImageView) findViewById(R.id.icon);
        mButton = (ColorableImageView) findViewById(R.id.header_button);
        mBackground = (RelativeLayout) findViewById(R.id.content_layout);
        mRightButton = (Button) findViewById(R.id.header_right_button);
        mSeparator = findViewById(R.id.header_separator);
    }

    public void setAllCaps(boolean allCaps) {
        mTitle.setAllCaps(allCaps);
    }

    public void setBackground(int res) {
        mBackground.setBackgroundResource(res);
    }

    public void setButtonColor(int colorRes) {
        if(colorRes == 0) {
            colorRes = R.color.clear_color;
        }
        mButton.setColor(getContext().getResources().getColor(colorRes));
    }

    public void setButtonOnClickListener(View.OnClickListener clickListener) {
        mButton.setOnClickListener(clickListener);
    }

    /**
     * Zero shows ic_blank. The button is made visible either way, even if setButtonVisible hid it.
     */
    public void setButtonRes(int res) {
        if(res == 0) {
            res = R.drawable.ic_blank;
        }
        mButton.setImageDrawable(getResources().getDrawable(res));
        mButton.setVisibility(View.VISIBLE);
    }

    public void setButtonVisible(boolean visible) {
        mButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The super setter is not called, so only the title's gravity changes.
     */
    @Override
    public void setGravity(int gravity) {
        mTitle.setGravity(gravity);
    }

    public void setIconColor(int colorRes) {
        if(colorRes == 0) {
            colorRes = R.color.clear_color;
        }
        mIcon.setColor(getContext().getResources().getColor(colorRes));
    }

    public void setIconRes(int iconRes) {
        if(iconRes == 0) {
            mIcon.setVisibility(GONE);
        } else {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageResource(iconRes);
        }
    }

    public void setRightButtonOnClickListener(View.OnClickListener clickListener) {
        mRightButton.setOnClickListener(clickListener);
    }

    public void setRightButtonText(int textRes) {
        if(textRes != 0) {
            mRightButton.setText(textRes);
            mRightButton.setVisibility(VISIBLE);
        } else {
            mRightButton.setVisibility(GONE);
        }
    }

    public void setTextColorRes(int textColor) {
        mTextColor = textColor;
    }

    public void setTextSize(int size) {
        mTextSize = size;
    }

    /**
     * Null hides the content layout; any other text, even an empty one, makes both the title and
     * the content layout visible.
     */
    public void setTitle(CharSequence title) {
        mTitle.setText(title);
        if(title == null) {
            mContentLayout.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(VISIBLE);
            mContentLayout.setVisibility(View.VISIBLE);
        }
    }

    public void setTitleRes(int titleRes) {
        // Zero becomes null and hides the header; one_space gives a literal single space; any
        // other id loads its string.
        setTitle(titleRes == 0 ? null : (titleRes == R.string.one_space ? " " : getContext().getResources().getString(titleRes)));
    }

    public void setTypeface(int fontRes) {
        // The same font as last time returns early. A fontRes of 0 also returns before any font is
        // set, because mFontRes starts at 0.
        if(mFontRes == fontRes) {
            return;
        }
        mFontRes = fontRes;
        mTitle.setTypeface(ResourcesCompat.getFont(getContext(), fontRes));
    }

    @Override
    public boolean shouldHideSeparator() {
        return StringUtil.isNullOrEmpty(mTitle.getText().toString());
    }

    public HeaderListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    /**
     * Sets a title from a non-zero resource so setTitle keeps the content layout visible, then
     * hides the title, icon and image button. That leaves the minimum height, read in pixels from
     * minHeightRes, to size the row.
     */
    public void configureEmpty(int minHeightRes) {
        setTitleRes(R.string.empty_string);
        mTitle.setVisibility(GONE);
        mIcon.setVisibility(GONE);
        mButton.setVisibility(GONE);
        mContentLayout.setMinimumHeight(getContext().getResources().getDimensionPixelSize(minHeightRes));
    }
}
