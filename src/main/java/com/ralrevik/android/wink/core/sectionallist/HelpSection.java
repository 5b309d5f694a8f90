/*
 * An abstract Help section that lists up to four rows: user manual, tutorial, installation tips
 * and FAQ. Each row appears only when the subclass says it is available. getRowCount assigns row
 * positions in that fixed order, and getRowView maps a position back to its label, so getRowCount
 * must run before getRowView. Installation tips are off unless a subclass overrides
 * hasInstallationTips.
 */
package com.ralrevik.android.wink.core.sectionallist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.core.R;

public abstract class HelpSection extends Section {


    /**
     * -1 marks a row as absent. These positions are only valid after the latest getRowCount call.
     */
    public int mUserManualRow = -1;
    public int mTutorialRow = -1;
    public int mInstallationTipsRow = -1;
    public int mProductFAQRow = -1;

    public HelpSection(Context context) {
        super(context);
    }

    public abstract boolean hasUserManual();

    public abstract boolean hasTutorial();

    public boolean hasInstallationTips() {
        return false;
    }

    public abstract boolean hasFAQ();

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
        return mFactory.getHeaderListViewItem(convertView, R.string.help);
    }


    @Override
    public int getRowCount() {
        int count = 0;
        // All four are reset first, so a row that was present before and is now absent cannot keep
        // an old position.
        mUserManualRow = mTutorialRow = mInstallationTipsRow = mProductFAQRow = -1;
        if (hasUserManual()) {
            // Example: with a manual and an FAQ only, the manual is row 0 and the FAQ is row 1,
            // the tutorial and tips stay -1, and the count is 2.
            mUserManualRow = count++;
        }
        if (hasTutorial()) {
            mTutorialRow = count++;
        }
        if (hasInstallationTips()) {
            mInstallationTipsRow = count++;
        }
        if (hasFAQ()) {
            mProductFAQRow = count++;
        }

        return count;
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {

        int stringId;
        if (position == mUserManualRow) {
            stringId = R.string.device_action_user_manual_label;
        }
        else if (position == mProductFAQRow) {
            stringId = R.string.product_faq;
        }
        else if (position == mTutorialRow) {
            stringId = R.string.view_tutorial;
        } else if (position == mInstallationTipsRow) {
            stringId = R.string.setup_and_installation;
        } else {
            // Reached for any position that no row holds, including calls made before getRowCount
            // has set the positions.
            throw new IllegalStateException("couldn't getRowView for row: " + position);
        }

        return mFactory.getIconTextListViewItem(convertView,
                getString(stringId),
                0, R.color.wink_light_slate);
    }

    @Override
    public boolean isRowEnabled(int position) {
        return true;
    }
}
