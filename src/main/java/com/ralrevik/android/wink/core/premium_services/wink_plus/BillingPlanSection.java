/*
 * Lists plan features as single-choice radio rows, checks the one matching the current purchase,
 * and reports selections and update results to an OnPlanChangedListener. onItemClick records a
 * differing choice in mNewFeature and tells the listener whether the choice differs from the
 * current purchase. updatePlan then sends that choice to Cashier. It therefore relies on an
 * earlier click that picked a different feature and on a purchase supplied by the constructor or
 * setData.
 */
package com.ralrevik.android.wink.core.premium_services.wink_plus;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.ralrevik.android.wink.api.MLData;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.core.premium_services.PremiumServicesDisplayUtils;
import com.ralrevik.android.wink.core.sectionallist.Section;

import java.util.List;

import retrofit2.Response;

/**
 * The monthly or annual section in Billing Plan screen.
 */
public class BillingPlanSection extends Section {

    public List<Feature> mFeatures;
    public Purchase mCurrentPurchase;
    public OnPlanChangedListener mOnPlanChangedListener;
    /**
     * Last chosen feature whose ID differs from the current purchase; clicking back on the current
     * plan leaves it unchanged.
     */
    public Feature mNewFeature;

    /**
     * onPlanChanged fires on every selection with whether it differs from the current plan; the
     * other two report the outcome of updatePlan.
     */
    public interface OnPlanChangedListener {
        void onPlanChanged(boolean changed, Feature feature);
        void onPlanUpdated();
        void onPlanUpdatedError(String error);
    }


    public BillingPlanSection(Context context, List<Feature> features, Purchase purchase, OnPlanChangedListener listener) {
        super(context);
        this.mFeatures = features;
        this.mCurrentPurchase = purchase;
        this.mOnPlanChangedListener = listener;
    }

    @Override
    public View getHeaderView(View convertView, ViewGroup parent) {
        return mFactory.getShortHeaderListViewItem(convertView);
    }

    @Override
    public int getRowCount() {
        return mFeatures == null ? 0 : mFeatures.size();
    }

    @Override
    public View getRowView(int position, View convertView, ViewGroup parent) {
        Feature feature = mFeatures.get(position);
        // Check state is reapplied each time a row is drawn: with features [monthly, annual] and a
        // purchase on the annual feature_id, row 1 is checked and row 0 unchecked.
        if (mCurrentPurchase != null) {
            if (mCurrentPurchase.getFeatureID().equals(feature.feature_id)) {
                setItemChecked(position, true);
            }
            else {
                setItemChecked(position, false);
            }
        }
        else { //for no purchase case
            if (position == 0) {
                setItemChecked(position, true);
            }
            else {
                setItemChecked(position, false);
            }
        }
        return mFactory.getRadioButtonListViewItem(convertView, PremiumServicesDisplayUtils.getFeatureString(getContext(), feature));
    }

    @Override
    public boolean isRowEnabled(int position) {
        return true;
    }

    @Override
    public String getRowViewType(int position) {
        return "RadioButtonListViewItem";
    }

    @Override
    public String[] getRowViewTypes() {
        return new String[]{"RadioButtonListViewItem"};
    }

    @Override
    public int getChoiceMode() {
        return AbsListView.CHOICE_MODE_SINGLE;
    }

    @Override
    public void onItemClick(boolean isEnabled, int position) {
        setItemChecked(position, true);
        Feature newFeature = mFeatures.get(position);
        // Compares feature IDs, so choosing the plan already owned reports changed=false and keeps
        // any earlier mNewFeature.
        if (!mCurrentPurchase.getFeatureID().equals(newFeature.feature_id)) {
            mNewFeature = newFeature;
            if(mOnPlanChangedListener != null) {
                mOnPlanChangedListener.onPlanChanged(true, newFeature);
            }
        }
        else { //no plan changed
            if(mOnPlanChangedListener != null) {
                mOnPlanChangedListener.onPlanChanged(false, newFeature);
            }
        }
    }

    public void setData(List<Feature> features, Purchase purchase) {
        this.mFeatures = features;
        this.mCurrentPurchase = purchase;
        notifyDataSetChanged();
    }

    public void updatePlan() {
        // Sends the purchase ID and the chosen feature_id. On success the change is logged through
        // MLData.logServiceAction before onPlanUpdated, and neither callback does anything when no
        // listener is set.
        Cashier.getInstance().updatePurchase(mCurrentPurchase.getId(), mNewFeature.feature_id, new Callback<Void>() {
            @Override
            public void update(Void data) {
                if (mOnPlanChangedListener != null) {
                    MLData.logServiceAction(getContext(), "wink_plus", "change", mNewFeature.feature_id, null );
                    mOnPlanChangedListener.onPlanUpdated();
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
                if (mOnPlanChangedListener != null) {
                    // Passes the HTTP response's status message as the error text.
                    mOnPlanChangedListener.onPlanUpdatedError(response.message());
                }
            }
        });
    }
}
