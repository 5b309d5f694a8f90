/*
 * Supplies one centered, non-clickable text row below the plan list that explains the current
 * billing interval and expiration, or describes the switch the user has picked. getRowView builds
 * the text from the current purchase and keeps the created item in mExplanationItem. setText later
 * rewrites that item's title in place when a feature is selected. setData swaps the purchase and
 * asks the list to redraw, and while the purchase is null the section reports no rows.
 */
package com.ralrevik.android.wink.core.premium_services.wink_plus;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.premium_services.PremiumServicesDisplayUtils;
import com.ralrevik.android.wink.core.sectionallist.Section;

/**
 *  The explanation text in screen Billing Plan screen.
 */
public class BillingPlanExplanationSection extends Section {

    /**
     * Last row view built by getRowView, kept so setText can change its title without a redraw;
     * null until the row is first drawn.
     */
    public IconTextDetailListViewItem mExplanationItem;
    public Purchase mCurrentPurchase;

    public BillingPlanExplanationSection(Context context, Purchase purchase) {
        super(context);
        this.mCurrentPurchase = purchase;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getEmptyHeaderListViewItem(convertView);
    }

    @Override
    public int getRowCount() {
        // One row when a purchase exists and none otherwise, so getRowView only runs with a
        // purchase set.
        return mCurrentPurchase == null ? 0 : 1;
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        String expiration = PremiumServicesDisplayUtils.getExpirationString(getContext(), mCurrentPurchase);
        // Monthly wording is the default; only an interval equal to "year" switches to the annual
        // string, and both take the expiration as their single argument.
        String text = String.format(getString(R.string.edit_billing_plan_monthly), expiration);
        if (mCurrentPurchase.getFeature().interval.equals("year")) {
            text = String.format(getString(R.string.edit_billing_plan_annually), expiration);
        }
        mExplanationItem = mFactory.getTextListViewItem(convertView, text);
        mExplanationItem.setTitleGravity(Gravity.CENTER_HORIZONTAL);
        mExplanationItem.setBackground(R.color.transparent);
        mExplanationItem.setTitleTextSize(R.dimen.small_text_size);

        return mExplanationItem;
    }

    @Override
    public boolean isRowEnabled(int position) {
        // The row is informational, so it is not clickable.
        return false;
    }

    @Override
    public String getRowViewType(int position) {
        return "IconTextDetailListViewItem-Horiz";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"IconTextDetailListViewItem-Horiz"};
    }

    @Override
    public int getChoiceMode() {
        return AbsListView.CHOICE_MODE_SINGLE;
    }

    public void setData(Purchase purchase) {
        this.mCurrentPurchase = purchase;
        notifyDataSetChanged();
    }

    /**
     * Compares intervals rather than feature IDs: a feature with the same interval as the current
     * purchase restores the current-plan text. Needs mCurrentPurchase to be set.
     */
    public void setText(Feature newFeature) {
        String expiration = PremiumServicesDisplayUtils.getExpirationString(getContext(), mCurrentPurchase);
        if (mCurrentPurchase.getFeature().interval.equals(newFeature.interval)){ //no plan changed

            String text = String.format(getString(R.string.edit_billing_plan_monthly), expiration);
            if (mCurrentPurchase.getFeature().interval.equals("year")) {
                text = String.format(getString(R.string.edit_billing_plan_annually), expiration);
            }
            // Does nothing when the row has not been built yet.
            if (mExplanationItem !=null) {
                mExplanationItem.setTitle(text);
            }
        }
        else {
            // The monthly-switch text takes the new price truncated to whole units with a "$"
            // prefix (4.99 gives "$4") plus the expiration. The annual-switch text takes only the
            // expiration.
            String text = String.format(getString(R.string.edit_billing_plan_to_monthly), "$" + (newFeature.price.intValue()), expiration);
            if (newFeature.interval.equals("year")) {
                text = String.format(getString(R.string.edit_billing_plan_to_annually), expiration);
            }
            if (mExplanationItem !=null) {
                mExplanationItem.setTitle(text);
            }
        }
    }
}
