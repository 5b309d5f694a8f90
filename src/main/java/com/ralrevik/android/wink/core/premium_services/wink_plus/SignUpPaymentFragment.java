/*
 * Shows the Wink+ billing plans as a single-choice list and tracks which plan the user has picked.
 * onCreate asks Cashier for all features and keeps only those whose isWinkPlus() is true in
 * mFeatures. It then preselects the first of them and refreshes the list; a failed request shows a
 * server-error toast instead. The section built in createSections reads mFeatures and
 * mSelectedFeature directly, so its checked rows follow whatever the callback or a row click last
 * stored there. The finish button, found in onViewCreated, routes its click to processPurchase.
 */
package com.ralrevik.android.wink.core.premium_services.wink_plus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.premium_services.PremiumServicesDisplayUtils;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import retrofit2.Response;

/**
 * Payment Screen for signing up for Wink+
 */
public class SignUpPaymentFragment extends SectionalListFragment {
    public static final Logger log = LoggerFactory.getLogger(SignUpPaymentFragment.class);

    /**
     * Holds only the Wink+ features from the Cashier response, in response order; row positions in
     * the plan section index into this list.
     */
    public List<Feature> mFeatures;

    public Button mFinishButton;
    /**
     * The plan the user has chosen; it stays null until the fetch returns at least one Wink+
     * feature.
     */
    public Feature mSelectedFeature;

    @Override
    public int getLayoutRes() {
        return R.layout.wink_plus_signup_payment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFeatures = new ArrayList<>();

        Cashier.getInstance().getFeatures(new Callback<List<com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature>>() {
            @Override
            public void update(List<com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature> results) {

                // Results are applied only when isPresent() returns true; otherwise the response
                // is dropped and neither field changes.
                if (isPresent()) {
                    for (Feature feature : results) {
                        if (feature.isWinkPlus()) {
                            mFeatures.add(feature);
                        }
                    }
                    // With features [A, B, C] where only B and C are Wink+, mFeatures becomes [B,
                    // C] and B is preselected; with no Wink+ features nothing is selected and the
                    // list is not refreshed.
                    if (mFeatures.size() > 0) {
                        mSelectedFeature = mFeatures.get(0);
                        notifyDataSetChanged();
                    }
                }
            }
        }, new ErrorCallback() {
            @Override
            public void error(Response response, Throwable throwable) {
                Utils.showToast(getContext(), R.string.wink_core_network_server_error_text);
            }
        });

        // Pans the window instead of resizing it when the soft keyboard opens over this screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFinishButton = (Button) view.findViewById(R.id.wink_plus_finish);

        mFinishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processPurchase();
            }
        });
    }

    public final void processPurchase() {
    }

    @Override
    public void createSections() {
        addSection(new BillingPlanSection(getContext(), mFeatures, null, null) {
            @Override
            public View getRowView(int position, View convertView, ViewGroup parent) {
                final Feature feature = mFeatures.get(position);


                // The checked state is recomputed from mSelectedFeature on every bind by comparing
                // feature_id, so a recycled row view never keeps an old check; with no selection
                // yet, the first row is shown checked.
                if (mSelectedFeature != null) {
                    if (mSelectedFeature.feature_id.equals(feature.feature_id)) {
                        setItemChecked(position, true);
                    } else {
                        setItemChecked(position, false);
                    }
                } else {
                    if (position == 0) {
                        setItemChecked(position, true);
                    } else {
                        setItemChecked(position, false);
                    }
                }
                return mFactory.getRadioButtonListViewItem(convertView,
                        PremiumServicesDisplayUtils.getFeatureString(getContext(), feature));
            }

            @Override
            public void onItemClick(boolean longPress, int position) {
                // Storing the choice here makes later binds check this row and uncheck all the
                // others.
                setItemChecked(position, true);
                mSelectedFeature = mFeatures.get(position);
            }
        });
    }
}
