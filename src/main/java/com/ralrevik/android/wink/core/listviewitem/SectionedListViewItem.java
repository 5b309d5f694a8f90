/*
 * Base for list rows. A subclass inflates its content layout and a separator into this
 * RelativeLayout via createView. An adapter then calls configureStyle for each row to set
 * separator visibility, paddings, header height and background from the row's position and the
 * list style. Horizontal margins are computed into fields and applied only once the view is
 * attached: either at the end of configureStyle or in onAttachedToWindow, whichever comes later.
 * Subclasses can hide the separator always by overriding shouldHideSeparator.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.adapter.SectionedBaseAdapter;

/**
 * Wraps a user modifiable content view for consumption in a SectionedListview.
 */
public abstract class SectionedListViewItem extends RelativeLayout {

    /**
     * configureStyle checks GROUPED, FOOTER and PLAIN_DARK by name. PLAIN and NO_SEPARATOR take
     * its default paths.
     */
    public enum Style {
        PLAIN,
        GROUPED,
        FOOTER,
        NO_SEPARATOR,
        PLAIN_DARK
    }

    public View mSeparatorView;
    public RelativeLayout mContentLayout;
    /**
     * Computed by configureStyle and applied by configureMargins. mContentMarginX works the same
     * way.
     */
    public int mSeparatorMarginX;
    public int mContentMarginX;
    /**
     * Set on attach and never reset here. It decides whether configureStyle applies margins at
     * once or leaves that to onAttachedToWindow.
     */
    public boolean mAttachedToWindow;

    public SectionedListViewItem(Context context) {
        this(context, null);
    }

    public SectionedListViewItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SectionedListViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void configureMargins() {
        setContentMarginX(mContentMarginX);
        setSeparatorMarginX(mSeparatorMarginX);
    }

    /**
     * The separator is hidden for a lone, disabled, non-header row in its section. In GROUPED
     * lists it is also hidden for the last row or a header. GROUPED uses the xlarge dimension for
     * the separator margin, large for the content margin and row side padding, and medium for
     * header side padding. Other styles use large, 0 and xlarge.
     */
    public void configureStyle(Style style, SectionedBaseAdapter.SectionRowIndex sri, SectionedBaseAdapter adapter) {
        boolean rowIsDisabled = (!sri.isSectionHeader()
                && adapter.getRowCount(sri.getSection()) == 1
                && !adapter.isRowEnabled(sri));
        boolean lastRowInGroup = style.equals(Style.GROUPED)
                && (adapter.isLastRow(sri) || sri.isSectionHeader());

        setSeparatorHidden(shouldHideSeparator() || lastRowInGroup || rowIsDisabled);
        final int verticalPadding = getContext().getResources().getDimensionPixelSize(R.dimen.spacing_medium);
        final int standardPadding = getContext().getResources().getDimensionPixelSize(R.dimen.spacing_large);
        final int sidePadding = getContext().getResources().getDimensionPixelSize(R.dimen.spacing_xlarge);

        int horizontalPadding;

        if (style.equals(Style.GROUPED)) {
            mSeparatorMarginX = sidePadding;
            mContentMarginX = standardPadding;
            if (sri.isSectionHeader()) {
                horizontalPadding = verticalPadding;
            } else {
                horizontalPadding = standardPadding; // row side padding, large
            }
        } else {
            mSeparatorMarginX = standardPadding;
            mContentMarginX = 0; // no content margin
            horizontalPadding = sidePadding;
        }
        mContentLayout.setPadding(horizontalPadding,
            mContentLayout.getPaddingTop(),
            horizontalPadding,
            mContentLayout.getPaddingBottom());

        // Set the height of the header cells (if it is one)
        if (sri.isSectionHeader()) {
            // GROUPED headers take header_cell_height and the others the full-width height.
            // GROUPED and PLAIN_DARK headers get a transparent background, and the rest get white.
            int headerHeightResId = style.equals(Style.GROUPED)
                    ? R.dimen.header_cell_height : R.dimen.header_cell_height_full_width;
            boolean dark = style.equals(Style.GROUPED) || style.equals(Style.PLAIN_DARK);
            setBackgroundColorRes(dark ? R.color.transparent : R.color.white);
            setMinimumHeight(getContext().getResources().getDimensionPixelSize(headerHeightResId));
        }

        // define padding on first and last rows
        int topPadding = (sri.getSection() == 0 && sri.getRow() == -1)
                ? standardPadding : 0;
        // Top padding goes only to section 0, row -1. Bottom padding goes only to the last row of
        // the last section, unless the style is FOOTER. For example, with 3 sections and 4 rows in
        // the last one, only section 2, row 3 qualifies.
        int bottomPadding = ((sri.getSection() == adapter.getSectionCount() - 1
                && sri.getRow() == adapter.getRowCount(sri.getSection()) - 1)
                && !style.equals(Style.FOOTER))
                ? standardPadding : 0;
        // This is the row's outer padding. The content layout keeps the horizontal padding set
        // above.
        setPadding(0, topPadding, 0, bottomPadding);

        // Before attach, the margins stay in the fields and onAttachedToWindow applies them.
        if (mAttachedToWindow) {
            configureMargins();
        }
    }

    /**
     * Content is inflated first so it becomes child 0, and its root must be a RelativeLayout for
     * the cast. The separator is added after it. Call this once, before configureStyle or any
     * method that uses these fields.
     */
    public void createView(int resId) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(resId, this, true);
        mContentLayout = (RelativeLayout) getChildAt(0);

        inflater.inflate(R.layout.separator, this, true);
        mSeparatorView = findViewById(R.id.separator);
    }

    /**
     * Applies the margins that configureStyle may have computed before the view was attached.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttachedToWindow = true;
        configureMargins();
    }

    /**
     * Colors both the content layout and the row itself, so the outer padding area matches the
     * content.
     */
    public void setBackgroundColorRes(int colorRes) {
        int color = getContext().getResources().getColor(colorRes);
        mContentLayout.setBackgroundColor(color);
        setBackgroundColor(color);
    }

    /**
     * Only the content layout gets the resource. The row's own background and its padding area are
     * unchanged.
     */
    public void setBackgroundDrawable(int resId) {
        mContentLayout.setBackgroundResource(resId);
    }

    public boolean shouldHideSeparator() {
        return false;
    }

    /**
     * The cast holds because the content was inflated into this RelativeLayout. The same margin is
     * applied on both sides.
     */
    public void setContentMarginX(int marginX) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mContentLayout.getLayoutParams();
        layoutParams.setMargins(marginX, 0, marginX, 0);
        mContentLayout.setLayoutParams(layoutParams);
    }

    public void setSeparatorHidden(boolean isHidden) {
        mSeparatorView.setVisibility(isHidden ? GONE : VISIBLE);
    }

    public void setSeparatorMarginX(int marginX) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mSeparatorView.getLayoutParams();
        layoutParams.setMargins(marginX, 0, marginX, 0);
        mSeparatorView.setLayoutParams(layoutParams);
    }
}
