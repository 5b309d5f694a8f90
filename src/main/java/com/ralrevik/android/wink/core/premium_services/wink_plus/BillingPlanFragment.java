/*
 * Screen for moving a membership between billing plans, made of a radio list of plan features and
 * an explanation row. onCreate asks Cashier for features and keeps only membership ones. That
 * reply may arrive before or after createSections, so createSections passes whatever data exists
 * and the reply pushes data into any sections already built. Picking a plan enables Save and
 * updates the explanation. Save calls updatePlan, and the listener closes the screen on success or
 * re-enables Save with a toast on failure. The current purchase comes from the
 * "current_purchase_arg" argument.
 */
package com.ralrevik.android.wink.core.premium_services.wink_plus;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class BillingPlanFragment extends SectionalListFragment {

    /**
     * Null until the Cashier reply arrives; then only features whose isWinkPlus() is true.
     */
    public List<Feature> mFeatures;
    public Purchase mSelectedPurchase;
    public BillingPlanSection mBillingPlanSection;
    public BillingPlanExplanationSection mBillingPlanExplanationSection;

    @Override
    public void createSections() {
        // If the feature reply has not come yet, mFeatures and mSelectedPurchase are still null
        // here and both sections start empty until the reply calls setData.
        mBillingPlanSection = new BillingPlanSection(getContext(), mFeatures, mSelectedPurchase, new BillingPlanSection.OnPlanChangedListener() {
            @Override
            public void onPlanChanged(boolean changed, Feature feature) {
                if(!isPresent()) return;
                // Save is enabled only when the chosen feature differs from the current purchase,
                // so reselecting the current plan disables it again.
                mActionBar.setDoneEnabled(changed);
                mActionBar.setRightText(R.string.save);
                mBillingPlanExplanationSection.setText(feature);
            }

            @Override
            public void onPlanUpdated() {
                if(!isPresent()) return;
                mActionBar.showProgress(false);
                hideFragment();
            }

            @Override
            public void onPlanUpdatedError(String error) {
                // Logged before the isPresent check, so the error is recorded even after the
                // screen is gone.
                Log.e("BillingPlanFragment", "error " + error);
                if(!isPresent()) return;
                mActionBar.showProgress(false);
                // After a failed update, Save is enabled again so the same selection can be
                // retried.
                mActionBar.setDoneEnabled(true);
                mActionBar.setRightText(R.string.save);
                Utils.showToast(getContext(), R.string.wink_core_network_server_error_text);
            }
        });
        addSection(mBillingPlanSection);

        mBillingPlanExplanationSection = new BillingPlanExplanationSection(getContext(), mSelectedPurchase);
        addSection(mBillingPlanExplanationSection);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cashier.getInstance().getFeatures(new Callback<List<Feature>>() {
            @Override
            public void update(final List<Feature> features) {
                if(!isPresent()) return;
                // Rebuilt on each reply, so features from an earlier reply are not kept.
                mFeatures = new ArrayList<>();
                for (Feature feature : features) {
                    if (feature.isWinkPlus()) {
                        mFeatures.add(feature);
                    }
                }

                // The purchase argument is read only when at least one feature qualifies; an empty
                // filtered list is shown as a server error.
                if (mFeatures.size() > 0) {
                    mSelectedPurchase = (Purchase) getArguments().getSerializable("current_purchase_arg");
                    if (mBillingPlanSection != null) {
                        mBillingPlanSection.setData(mFeatures, mSelectedPurchase);
                    }
                    if (mBillingPlanExplanationSection != null) {
                        mBillingPlanExplanationSection.setData(mSelectedPurchase);
                        // Passing the purchase's own feature always matches its interval, so this
                        // shows the current-plan text, not a switch message.
                        mBillingPlanExplanationSection.setText(mSelectedPurchase.getFeature());
                    }
                }
                else {
                    Utils.showToast(getContext(), R.string.wink_core_network_server_error_text);
                }


            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable error) {
               Utils.showToast(getContext(), R.string.wink_core_network_server_error_text);
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mActionBar.setTitle(getString(R.string.billing_plan));
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setRightVisible(true);
        mActionBar.setLeftVisible(true);
        // Save starts disabled until onPlanChanged reports a different plan.
        mActionBar.setDoneEnabled(false);
        mActionBar.setRightText(R.string.save);

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                hideFragment();
            }

            @Override
            public void onDone() {
                // Save is disabled while the request runs so it cannot be sent twice;
                // onPlanUpdated or onPlanUpdatedError ends the progress.
                mActionBar.showProgress(true);
                mActionBar.setDoneEnabled(false);
                mActionBar.setRightText(R.string.save);

                mBillingPlanSection.updatePlan();
            }

            @Override
            public void onEdit() { }
        });
    }
}
