/*
 * Shows at most one row of text: no row while the text is null, one row otherwise. The row has a
 * transparent background, text centred or left-aligned, 1.2 line spacing, and the configured size
 * and colour resources. The header is a short spacer or an empty item, depending on mHeaderSpace.
 */
package com.ralrevik.android.wink.core.sectionallist;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;

/**
 * A section that puts some text on the screen.
 * Does not have its own background.
 */
public class ExplanationSection extends Section {

    public CharSequence mText;
    /**
     * 0 means no colour was set. getRowView replaces it with wink_dark_slate on first render and
     * keeps that value from then on.
     */
    public int mTextColorRes;
    public int mTextSizeRes = R.dimen.medium_text_size;
    public boolean mCenter = true;
    /**
     * When false, getHeaderView uses the empty header instead of the short spacer.
     */
    public boolean mHeaderSpace = true;

    public ExplanationSection(Context context) {
        // The cast selects the String constructor, so the text starts null and the section has no
        // rows until setText gets a non-null value.
        this(context, (String) null);
    }

    public ExplanationSection(Context context, int stringResource) {
        this(context, context.getString(stringResource));
    }

    public ExplanationSection(Context context, String text) {
        super(context);
        setText(text);
    }

    /**
     * Passing null hides the row through getRowCount. The list shows the change only once it asks
     * for rows again.
     */
    public void setText(String text) {
        mText = text;
    }

    public void setTextColorRes(int textColorRes) {
        mTextColorRes = textColorRes;
    }

    @Override
    public String getRowViewType(int position) {
        return "IconTextDetailListViewItem-Horiz";
    }


    @Override
    public String[] getRowViewTypes() {
        return new String[] { "IconTextDetailListViewItem-Horiz" };
    }


    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        if (mHeaderSpace) {
            return mFactory.getShortHeaderListViewItem(convertView);
        } else {
            return mFactory.getEmptyHeaderListViewItem(convertView);
        }
    }

    @Override
    public int getRowCount() {
        return mText != null ? 1 : 0;
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        IconTextDetailListViewItem view = mFactory.getTextListViewItem(convertView, mText);
        view.setBackground(R.color.transparent);
        if (mTextColorRes == 0) {
            mTextColorRes = R.color.wink_dark_slate;
        }
        view.setTitleLineSpacingMultiplier(1.2f);
        // mCenter has no setter, so changing the alignment means writing the public field.
        view.setTitleGravity(mCenter ? Gravity.CENTER_HORIZONTAL : Gravity.LEFT);
        view.setTitleTextSize(mTextSizeRes);
        view.setTitleColor(mContext.getResources().getColor(mTextColorRes));

        return view;
    }

    public void setTextSizeRes(int textSizeRes) {
        mTextSizeRes = textSizeRes;
    }
}
