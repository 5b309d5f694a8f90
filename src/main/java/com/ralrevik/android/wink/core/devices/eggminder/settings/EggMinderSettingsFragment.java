/*
 * Settings screen for an eggtray. It adds the shared device sections plus two eggtray-specific
 * ones: the notification rows from NotificationsSection and a freshness period row followed by its
 * explanation. The two sections are kept in fields so loadContent can hand them the device as an
 * Eggtray before the base load runs. Choosing a freshness period writes it to the eggtray, sends
 * an update, and on success persists the returned device and redraws.
 */
package com.ralrevik.android.wink.core.devices.eggminder.settings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.eggminder.Eggtray;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.action.ValuePickerFragment;
import com.ralrevik.android.wink.core.sectionallist.ExplanationSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.settings.SettingsFragment;
import com.ralrevik.android.wink.core.util.Range;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.List;

public class EggMinderSettingsFragment extends SettingsFragment {

    public NotificationsSection mNotificationSection;
    public FreshnessPeriodSection mFreshnessSection;

    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();
        addNotificationSection();
        // Assigned inline so loadContent can reach these sections. loadContent would fail if it
        // ran before createSections.
        addSection(mNotificationSection = new NotificationsSection(getActivity()));
        addSection(mFreshnessSection = new FreshnessPeriodSection(getActivity()));
        addSection(new ExplanationSection(getActivity(), R.string.em_settings_freshness_period_description));
        addLocationSection();
        addUsersHelpAndDeleteSections();
    }

    @Override
    public void loadContent() {
        // Gives the sections the eggtray before the base load. Until setEggTray runs, the
        // freshness section reports zero rows.
        mNotificationSection.setEggtray((Eggtray) mDevice);
        mFreshnessSection.setEggTray((Eggtray) mDevice);

        super.loadContent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on every resume, so the rows are rebuilt when the user comes back from a pushed
        // screen, such as an alert screen opened from NotificationsSection.
        notifyDataSetChanged();
    }

    // FreshnessPeriod setting
    public class FreshnessPeriodSection extends Section {

        /**
         * Null until setEggTray is called, and while it is null no row is shown.
         */
        public Eggtray mEggtray;

        public FreshnessPeriodSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.settings);
        }

        @Override
        public int getRowCount() {
            return mEggtray != null ? 1 : 0;
        }

        @Override
        public View getRowView(int rowPosition, View convertView, ViewGroup parent) {
            // freshness_period is in seconds, and 604800 is one week. Integer division truncates,
            // so 1,209,600 gives 2 weeks and 1,000,000 gives 1 week.
            long weeksInSeconds = 604800L;
            int weeks = (int) (mEggtray.freshness_period / weeksInSeconds);
            String title = getString(R.string.em_settings_freshness_period_event_title);
            String secondary = mContext.getResources().getQuantityString(R.plurals.em_settings_freshness_period_unit, weeks, weeks);
            return mFactory.getIconDetailTextListViewItem(convertView, title, secondary, R.color.wink_dark_slate, 0, 0);
        }

        @Override
        public boolean isRowEnabled(int rowPosition) {
            return true;
        }

        @Override
        public void onItemClick(boolean isStackedItem, int rowPosition) {

            ValuePickerFragment dialog = new ValuePickerFragment();
            dialog.setTitle(getString(R.string.em_settings_freshness_period_event_title));
            // The picker offers week counts built by Range.ofInt(2, 8), and each is labelled with
            // the same plural as the row.
            dialog.setValues((List) Range.ofInt(2, 8));
            dialog.setQuantityStringRes(R.plurals.em_settings_freshness_period_unit);
            long weeksInSeconds = 604800L;
            dialog.setSelectedValue((int) (mEggtray.freshness_period / weeksInSeconds));
            dialog.setOnValueSelectedListener(new ValuePickerFragment.OnValueSelectedListener() {
                @Override
                public void onValueSelected(int value) {
                    // Converts weeks back to seconds, for example 3 becomes 1,814,400. The
                    // in-memory eggtray is changed before the request is sent.
                    mEggtray.freshness_period = value * 604800;

                    mEggtray.update(mContext, new WinkDevice.ResponseHandler() {
                        @Override
                        public void onSuccess(WinkDevice winkDevice) {
                            // On success the server's copy replaces the local object, is stored
                            // locally, and the row is redrawn.
                            mEggtray = (Eggtray) winkDevice;
                            mEggtray.persist(mContext);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            // On failure only a toast is shown, and the request is not retried.
                            Utils.showToast(getContext(), R.string.em_freshness_period_network_failure);
                        }
                    });

                }
            });
            dialog.show(getChildFragmentManager(), "ValuePickerFragment");
        }

        public void setEggTray(Eggtray eggtray) {
            mEggtray = eggtray;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

    }

}
