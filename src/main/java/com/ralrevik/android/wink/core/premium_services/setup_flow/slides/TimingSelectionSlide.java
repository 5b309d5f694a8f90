/*
 * Setup slide that lets the user choose one option from AutomationService.MOONLIGHT_RECURRENCES in
 * a single-choice list and submit it as a recurrence string. The inner TimingSection draws each
 * option, stores a tapped option in mSelectedRecurrenceOption and asks the listener to validate
 * the slide; canSubmit is true once an option is stored. submit turns the option into a string
 * using the authenticated user's home geofence, then hands it to the listener.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow.slides;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.ObjectWithState;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.model.AutomationService;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.CheckBoxListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.util.Utils;

public class TimingSelectionSlide extends SetupSlide {

    public final TimingSelectionListener mTimingSelectionListener;
    /**
     * Shared by the outer slide and TimingSection: rows compare against it when drawn, and taps or
     * setSelectedRecurrenceOption replace it.
     */
    public AutomationService.RecurrenceOption mSelectedRecurrenceOption;

    public interface TimingSelectionListener extends SetupSlide.SetupSlideListener {
        void submitTiming(String string);
    }

    public TimingSelectionSlide(Context context, TimingSelectionListener timingSelectionListener) {
        super(context, timingSelectionListener);
        mTimingSelectionListener = timingSelectionListener;
    }

    @Override
    public String getDefaultTitleText() {
        return getContext().getString(R.string.timing);
    }

    @Override
    public String getDefaultBodyText() {
        return getContext().getString(R.string.choose_timing);
    }

    @Override
    public InnerContentType getInnerContentType() {
        return InnerContentType.SECTION_LIST;
    }

    @Override
    public SectionalAdapter initListAdapter() {
        // A single TimingSection holds every row, and the plain style is set before
        // onAdapterAttached is called.
        SectionalAdapter adapter = new SectionalAdapter(getListView());
        adapter.addSection(new TimingSection(getContext()), null);
        adapter.setStyle(SectionedListViewItem.Style.PLAIN);
        adapter.onAdapterAttached();
        return adapter;
    }

    public void setSelectedRecurrenceOption(AutomationService.RecurrenceOption selectedRecurrenceOption) {
        mSelectedRecurrenceOption = selectedRecurrenceOption;
    }

    @Override
    public String getDefaultSlideTag() {
        return "timing";
    }

    @Override
    public boolean canSubmit() {
        // True only after a row tap or setSelectedRecurrenceOption has stored a non-null option.
        return mSelectedRecurrenceOption != null;
    }

    @Override
    public void submit() {
        // With no authenticated user nothing happens. With a user but no geofence for the
        // home_geofence_id value, a toast asks for a location and the listener is not called. Only
        // when both exist is the option converted and passed to submitTiming.
        ObjectWithState user = User.retrieveAuthUser();
        if (user != null) {
            String geofenceId = user.getDisplayStringValue("home_geofence_id");
            WinkGeofence geofence = WinkGeofence.retrieve(geofenceId);
            if (geofence == null) {
                Utils.showToast(getContext(), R.string.moonlight_location_required_for_timing_error, false);
            }
            else {
                String recurrenceString = AutomationService.getRecurrenceStringFromRecurrenceOption(mSelectedRecurrenceOption, geofence);
                mTimingSelectionListener.submitTiming(recurrenceString);
            }
        }
    }

    public class TimingSection extends Section {

        public TimingSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public int getRowCount() {
            return AutomationService.MOONLIGHT_RECURRENCES.size();
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            AutomationService.RecurrenceOption recurrenceOption = AutomationService.MOONLIGHT_RECURRENCES.get(position);
            // The row label is the option's displayString prefixed with the fixed text Sunset to.
            String displayString = "Sunset to " + recurrenceOption.displayString;
            CheckBoxListViewItem rowView = mFactory.getCheckBoxListViewItem(convertView, displayString);

            // The check compares references, so only the same list instance as the stored option
            // is marked. Each drawn row updates the list's checked state for its position.
            boolean isChecked = recurrenceOption == mSelectedRecurrenceOption;
            setItemChecked(position, isChecked);

            return rowView;
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            // After storing the option, the listener is asked to validate the slide, which now
            // passes canSubmit.
            mSelectedRecurrenceOption = AutomationService.MOONLIGHT_RECURRENCES.get(position);
            getSetupSlideListener().validateCurrentSlide();
        }

        @Override
        public int getChoiceMode() {
            // Single choice keeps at most one row checked, matching the single stored option.
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public String getRowViewType(int position) {
            return "CheckBoxListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"CheckBoxListViewItem"};
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }
    }
}
