/*
 * Shows a two-choice action sheet for a relay: assign a shortcut, or assign lights. addSections
 * registers two sections, each holding one centered text row. Tapping a row hides the sheet and
 * passes the matching RelaySelection to mActionSheetListener. The sections are inner classes, so
 * they read the outer view's mFactory and listener. A listener must be set before any row is
 * tapped.
 */
package com.ralrevik.android.wink.core.devices.relay.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.view.ActionSheetView;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;

public class RelayActionSheetView extends ActionSheetView {

    /**
     * Each value is sent by exactly one section: SHORTCUT by AssignShortcutSection, LIGHTS by
     * AssignLightSection.
     */
    public enum RelaySelection {
        SHORTCUT,
        LIGHTS
    }

    public interface RelayActionSheetListener {
        void onRelaySelection(RelaySelection selection);
    }

    /**
     * A single always-enabled row under the empty header, labelled with R.string.assign_shortcut.
     */
    public class AssignShortcutSection extends Section {

        public AssignShortcutSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            // This is the only type listed, and getRowViewType returns the same string for every
            // index, so the two stay consistent.
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int i) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            // Differs from AssignLightSection, which uses the short header; the header style is
            // the only layout difference between the two sections.
            return mFactory.getEmptyHeaderListViewItem(recycledView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int i, View recycledView, ViewGroup parent) {
            // The row index is ignored because getRowCount is always 1.
            IconTextDetailListViewItem item = mFactory.getTextListViewItem(recycledView, R.string.assign_shortcut);
            item.setTitleGravity(Gravity.CENTER_HORIZONTAL);
            return item;
        }

        @Override
        public void onItemClick(boolean selected, int row) {
            // The sheet is hidden before the listener runs; a null listener throws here.
            RelayActionSheetView.this.hide();
            mActionSheetListener.onRelaySelection(RelaySelection.SHORTCUT);
        }
    }

    /**
     * Mirrors AssignShortcutSection except for its short header, its R.string.assign_lights label
     * and the LIGHTS value it reports.
     */
    public class AssignLightSection extends Section {

        public AssignLightSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int i) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public boolean isRowEnabled(int i) {
            return true;
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(recycledView);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int i, View recycledView, ViewGroup parent) {
            IconTextDetailListViewItem item = mFactory
                    .getTextListViewItem(recycledView, R.string.assign_lights);
            item.setTitleGravity(Gravity.CENTER_HORIZONTAL);
            return item;
        }

        @Override
        public void onItemClick(boolean selected, int row) {
            // Same rule as the shortcut row: hide first, then report LIGHTS.
            RelayActionSheetView.this.hide();
            mActionSheetListener.onRelaySelection(RelaySelection.LIGHTS);
        }
    }

    /**
     * Public and null until setActionSheetListener runs or a caller assigns it directly; both
     * onItemClick handlers call it without a null check.
     */
    public RelayActionSheetListener mActionSheetListener;

    public RelayActionSheetView(Context context) {
        super(context);
    }

    public RelayActionSheetView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelayActionSheetView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setActionSheetListener(RelayActionSheetListener listener) {
        mActionSheetListener = listener;
    }

    @Override
    public void addSections() {
        // These two are added before super.addSections, so shortcut comes first, then lights, then
        // anything the base class adds.
        mActionSheetAdapter.addSection(new AssignShortcutSection(getContext()), null);
        mActionSheetAdapter.addSection(new AssignLightSection(getContext()), null);
        super.addSections();
    }
}
