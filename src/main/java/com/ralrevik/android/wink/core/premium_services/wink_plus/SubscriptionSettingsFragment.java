/*
 * Builds the Wink+ membership screen from the user's last "wink_plus" purchase. onResume fetches
 * that purchase from Cashier each time the screen comes back, stores it in mCurrentPurchase and
 * refreshes the list, and each section sizes itself from that one shared field. With no purchase
 * only the benefits links show. A valid purchase adds dates, billing links and a cancel button; a
 * cancelled or expired one adds status rows, and an expired one also adds a renew button. Rows
 * that open other screens go through GenericFragmentWrapperActivity, passing the purchase or its
 * id in a Bundle.
 */
package com.ralrevik.android.wink.core.premium_services.wink_plus;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Cashier;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.premium_services.PremiumServicesDisplayUtils;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;

import retrofit2.Response;

/**
 * The landing page for all Wink+ subscriber information.
 * Displays expiration and payment dates, current plan with link to billing,  benefits, and a
 * button to cancel your subscription.
 */
public class SubscriptionSettingsFragment extends SectionalListFragment {
    // Server Data Models.
    public Purchase mCurrentPurchase;

    @Override
    public void createSections() {
        // Sections appear top to bottom in this order; each one hides itself by returning zero
        // rows, so which sections show depends on the state of mCurrentPurchase.
        addSection(new CancelledDateSection(getActivity()));
        addSection(new DateSection(getActivity()));
        addSection(new PaymentSection(getActivity()));
        addSection(new BenefitsSection(getActivity()));
        addSection(new CancelSection(getActivity()));
        addSection(new RenewSection(getActivity()));
    }

    /**
     * Returns false when no purchase has loaded; a cancelled purchase still counts, and this
     * result is what the benefits screen receives as its membership flag.
     */
    public final boolean isPurchaseValidOrCancelled(){
        return mCurrentPurchase != null && (mCurrentPurchase.isValid() || mCurrentPurchase.isCancelled());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title is set once here, before any purchase data has loaded.
        Utils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.wink_plus_membership));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because the fetch runs in onResume, returning from the cancel, billing or renew screens
        // reloads the purchase and redraws the sections.
        Cashier.getInstance().getLastPurchase("wink_plus",
                new Callback<Purchase>() {
                    @Override
                    public void update(Purchase purchase) {
                        // A null result keeps whatever purchase was loaded before, and the list is
                        // not redrawn.
                        if (purchase != null) {
                            mCurrentPurchase = purchase;
                            notifyDataSetChanged();
                        }
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void error(Response response, Throwable e) {
                        // Only a toast is shown; mCurrentPurchase and the visible sections stay as
                        // they were.
                        showError();
                    }
                });
    }

    public final void showError() {
        Utils.showToast(getContext(), R.string.wink_core_network_server_error_text);
    }

    /**
     * Displays CANCELLED if the purchase has been cancelled, or EXPIRED
     * if the subscription has lapsed. Otherwise, no entry is shown in this
     * section.
     */
    public class CancelledDateSection extends Section {
        /**
         * Row count from the last getRowCount call; getRowView relies on it having been set there
         * to tell the expired layout from the cancelled one.
         */
        public int mRowCount;
        public CancelledDateSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Cancelled is tested first, so a purchase that is both cancelled and expired shows
            // the two cancelled rows; if no purchase has ever loaded, the count stays at zero.
            if(mCurrentPurchase!=null) {
                if (mCurrentPurchase.isCancelled()){
                    mRowCount = 2;
                }
                else if (mCurrentPurchase.isExpired()) {
                    mRowCount = 1;
                }
            }


            return mRowCount;
        }

        @Override
        public String[] getRowViewTypes() {
            // Every row in this section uses this one horizontal text-and-detail type.
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            int title;
            String details;
            // Example: an expired purchase gives one row, EXPIRED with its expiration date. A
            // cancelled one gives two rows: CANCELLED with the cancellation date at position 0,
            // and EXPIRES with the expiration date at position 1.
            if (mRowCount==1){
                title = R.string.expired;
                details = PremiumServicesDisplayUtils.getExpirationString(mContext, mCurrentPurchase);
            }
            else {
                if (position==1){
                    title = R.string.expires;
                    details = PremiumServicesDisplayUtils.getExpirationString(mContext, mCurrentPurchase);
                }
                else{
                    title = R.string.cancelled;
                    details = PremiumServicesDisplayUtils.getCancelledString(mContext, mCurrentPurchase);
                }
            }
            IconTextDetailListViewItem rowView = mFactory.getTextListViewItem(convertView,
                    title);
            rowView.setSubtitle(details);
            rowView.setSubtitleColorRes(R.color.wink_light_slate);

            return rowView;
        }
    }

    /**
     * Displays START DATE and NEXT PAYMENT DATE
     */
    public class DateSection extends Section {

        public DateSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Shown only for a valid purchase: position 0 is the purchase date and position 1 is
            // the expiration date, labelled as the next payment.
            if(mCurrentPurchase!=null && mCurrentPurchase.isValid())
                return 2;
            else
                return 0;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            IconTextDetailListViewItem item;
            if (position == 0) {
                item = mFactory.getTextListViewItem(convertView,
                        R.string.active_since);
                item.setSubtitle(PremiumServicesDisplayUtils.getPurchaseString(mContext,
                                mCurrentPurchase));
            } else {
                item = mFactory.getTextListViewItem(convertView,
                        R.string.next_payment);
                item.setSubtitle(PremiumServicesDisplayUtils.getExpirationString(mContext,
                                mCurrentPurchase));
            }
            item.setSubtitleColorRes(R.color.wink_light_slate);
            return item;
        }
    }

    /**
     * Displays links to "Billing Plan" and "Payment Settings"
     */
    public class PaymentSection extends Section {
        /**
         * Row positions used by both getRowView and onItemClick; any position other than
         * mBillingPlanRow is drawn as the payment settings row.
         */
        public int mBillingPlanRow = 0;
        public int mPaymentSettingsRow = 1;

        public PaymentSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Like DateSection, both links appear only for a valid purchase.
            if(mCurrentPurchase!=null && mCurrentPurchase.isValid())
                return 2;
            else
                return 0;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            if (position == mBillingPlanRow) {
                return mFactory.getTextListViewItem(convertView,
                        R.string.billing_plan);
            } else {
                return mFactory.getTextListViewItem(convertView,
                        R.string.payment_settings);
            }
        }

        @Override
        public void onItemClick(boolean longPress, int position) {
            if (position == mBillingPlanRow) {
                Bundle args = new Bundle();
                // The billing plan screen receives the whole purchase as a Serializable under
                // "current_purchase_arg" and slides in from the bottom.
                args.putSerializable("current_purchase_arg", mCurrentPurchase);
                args.putInt("extra_entrance_animation",
                        R.anim.slide_in_bottom);
                GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                        BillingPlanFragment.class,
                        args,
                        null,
                        false
                );
            } else if (position == mPaymentSettingsRow) {
                // Payment settings opens with no arguments, so neither a purchase nor an animation
                // is passed.
                GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                        PaymentSettingsFragment.class,
                        null,
                        null,
                        false
                );
            }
        }
    }
    /**
     * Displays links to "Benefits" and "Terms"
     */
    public class BenefitsSection extends Section {
        public int mBenefitsRow = 0;
        public int mTermsRow = 1;

        public BenefitsSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Always two rows, benefits then terms, whether or not a purchase has loaded.
            return 2;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            if (position == mBenefitsRow) {
                return mFactory.getTextListViewItem(convertView,
                        R.string.benefits);
            } else {
                // Terms
                return mFactory.getTextListViewItem(convertView,
                        R.string.terms_and_conditions);
            }
        }

        @Override
        public void onItemClick(boolean longPress, int position) {
            if (position == mBenefitsRow) {
                Bundle args = new Bundle();
                // Membership here means a valid or a cancelled purchase, so a cancelled subscriber
                // is still passed true.
                args.putBoolean("is_wink_plus_member_arg", isPurchaseValidOrCancelled());
                args.putInt("extra_entrance_animation",
                        R.anim.slide_in_bottom);
                GenericFragmentWrapperActivity.startWithFragment(mContext,
                        BenefitsFragment.class,
                        args,
                        null,
                        false);
            } else if (position == mTermsRow) {
                // Terms opens without arguments; TermsFragment fetches its own text.
                GenericFragmentWrapperActivity.startWithFragment(mContext,
                        TermsFragment.class,
                        null,
                        null,
                        false);
            }
        }

    }

    /**
     * Button to cancel your subscription
     */
    public class CancelSection extends Section {
        public CancelSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // mCurrentPurchase is only ever replaced by a non-null value, so once this button is
            // shown its click handler can read the purchase id.
            if(mCurrentPurchase!=null && mCurrentPurchase.isValid())
                return 1;
            else
                return 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            return mFactory.getButtonListViewItem(convertView,
                    getString(R.string.cancel_membership),
                    R.layout.listview_item_negative_button,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            // The confirm screen gets only the purchase id, read when the button
                            // is tapped rather than when the row was bound.
                            b.putString("purchase_id_arg", mCurrentPurchase.getId());
                            GenericFragmentWrapperActivity.startWithFragment(mContext,
                                    CancelConfirmFragment.class,
                                    b,
                                    null,
                                    false);
                        }
                    });
        }

        @Override
        public String[] getRowViewTypes() {
            // Type key for the negative-button row, matching the listview_item_negative_button
            // layout passed in getRowView.
            return new String[]{"ButtonListViewItem-Negative"};
        }

        @Override
        public String getRowViewType(int i) {
            return "ButtonListViewItem-Negative";
        }

    }

    public class RenewSection extends Section {
        public RenewSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            // Renew appears only for an expired purchase; a cancelled purchase that has not yet
            // expired gets no renew button.
            if(mCurrentPurchase!=null && mCurrentPurchase.isExpired())
                return 1;
            else
                return 0;
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            return mFactory.getButtonListViewItem(convertView, getString(R.string.renew_membership),
                    R.layout.listview_item_action_button, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Bundle b = new Bundle();
                            b.putInt("extra_entrance_animation",
                                    R.anim.slide_in_bottom);
                            // Renewal reuses the sign-up payment screen, which slides in from the
                            // bottom and is titled with the membership string through the
                            // four-argument startWithFragment.
                            GenericFragmentWrapperActivity.startWithFragment(getActivity(),
                                    SignUpPaymentFragment.class,
                                    b,
                                    getString(R.string.wink_plus_membership));
                        }
                    });
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Action"};
        }

        @Override
        public String getRowViewType(int i) {
            return "ButtonListViewItem-Action";
        }

    }
}
