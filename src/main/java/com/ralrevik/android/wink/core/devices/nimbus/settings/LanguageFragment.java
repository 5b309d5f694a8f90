/*
 * Lets the user pick a cloud clock's display language from two radio rows, English and French. The
 * device is looked up from the "object_key" argument and cast to CloudClock when the section is
 * built. Choosing a row writes a lowercase locale string to the clock, checks that row and sends
 * update; on success the returned device is persisted. French is detected by comparing the locale
 * with Locale.FRANCE ignoring case, and any other value counts as English.
 */
package com.ralrevik.android.wink.core.devices.nimbus.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.nimbus.CloudClock;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

import java.util.Locale;

public class LanguageFragment extends SectionalListFragment {

    public WinkDevice mDevice;

    @Override
    public void createSections() {
        LanguageSection languageSection = new LanguageSection(getActivity());
        // If this runs before onViewCreated's lookup, the section gets a null clock and shows no
        // rows.
        languageSection.setCloudClock((CloudClock) mDevice);
        addSection(languageSection);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDevice = WinkDevice.retrieve(getArguments().getString("object_key"));

        initActionBar();
    }

    public final void initActionBar() {
        ActionBar ab = ((BaseActivity) getActivity()).getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(mDevice.getName());
        mActionBar.setSubTitle(getString(R.string.display_labels));
        mActionBar.setLeftVisible(false);

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {
                // no-op
            }

            @Override
            public void onCancel() {
                getActivity().finish();
            }

            @Override
            public void onDone() {
                getActivity().finish();
            }
        });
    }

    public class LanguageSection extends Section {

        public CloudClock mCloudClock;

        public LanguageSection(Context context) {
            super(context);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public String getRowViewType(int pos) {
            return "RadioButtonListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"RadioButtonListViewItem"};
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.display_language);
        }

        @Override
        public View getRowView(int pos, View convertView, ViewGroup parent) {
            RadioButtonListViewItem radioButtonListViewItem = null;

            // Each row sets the list's check state as it is drawn, so the single choice follows
            // the clock's current locale.
            if (pos == 0) {
                radioButtonListViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.english);
                radioButtonListViewItem.setChecked(!isFrench());
                this.setItemChecked(pos, !isFrench());
            } else if (pos == 1) {
                radioButtonListViewItem = mFactory.getRadioButtonListViewItem(convertView, R.string.french);
                radioButtonListViewItem.setChecked(isFrench());
                this.setItemChecked(pos, isFrench());
            }

            return radioButtonListViewItem;
        }

        @Override
        public int getRowCount() {
            // Exactly two rows appear once a clock is set, with 0 for English and 1 for French.
            return mCloudClock != null ? 2 : 0;
        }

        public final boolean isFrench() {
            // Locale.FRANCE.toString() is "fr_FR", while onItemClick stores "fr_fr", so case must
            // be ignored. A null locale counts as English.
            return mCloudClock != null && mCloudClock.locale != null && mCloudClock.locale.equalsIgnoreCase(Locale.FRANCE.toString());
        }

        @Override
        public void onItemClick(boolean isSelected, int position) {
            if(position == 0) {
                // Locale.US becomes "en_us" and Locale.FRANCE becomes "fr_fr".
                mCloudClock.locale = Locale.US.toString().toLowerCase();
            } else if(position == 1) {
                mCloudClock.locale = Locale.FRANCE.toString().toLowerCase();
            }
            // The row is checked and the locale changed right away, whatever the outcome of the
            // update.
            this.setItemChecked(position, true);

            mCloudClock.update(mContext, new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice device) {
                    // Only a successful update persists the returned device.
                    device.persist(mContext);
                }
            });
        }

        @Override
        public void onAdapterAttached() {
            // The initial check comes from the current locale: row 1 for French, otherwise row 0.
            this.setItemChecked(isFrench() ? 1 : 0, true);
        }

        @Override
        public boolean isRowEnabled(int section) {
            return true;
        }

        public void setCloudClock(CloudClock cloudClock) {
            mCloudClock = cloudClock;
        }
    }
}
