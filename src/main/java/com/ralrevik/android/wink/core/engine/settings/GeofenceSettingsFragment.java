/*
 * Lists the user's locations in three sections: the home location, the saved non-automatic
 * geofences followed by an "add" row, and an explanation row whose text depends on wear support.
 * Each data section loads in its constructor, and reloadSections re-reads both when a geofence
 * object-update or list-update event arrives on the main thread. Adding a location shows
 * EditLocationFragment inside this fragment with the action bar hidden. Tapping an existing
 * geofence or the home row starts GenericFragmentWrapperActivity with the edit fragment or the
 * home settings fragment.
 */
package com.ralrevik.android.wink.core.engine.settings;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.location.EditLocationFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The geofence settings fragment shows a list of the geofences owned by the user and allows the user to add new geofences.
 */
public class GeofenceSettingsFragment extends SectionalListFragment {
    /**
     * Set in onCreate only on KitKat or higher; selects the wear variant of the explanation text.
     */
    public boolean mCanRunWear;

    /**
     * Kept so reloadSections can reach the section; it is null until createSections runs.
     */
    private HomeLocationSection mHomeLocationSection;
    private LocationSection mLocationSection;

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mCanRunWear = true;
        }
    }

    @Override
    public void createSections() {
        mHomeLocationSection = new HomeLocationSection(getActivity());
        mLocationSection = new LocationSection(getActivity());
        addSection(mHomeLocationSection);
        addSection(mLocationSection);
        addSection(new ExplanationSection(getActivity()));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.base_settings;
    }

    /** Hides the ActionBar while a child fragment is displayed. */
    @Override
    public void displayFragment(Fragment fragment, boolean fromBackStack, boolean withAnimation) {

        // The cast requires the host activity to be a BaseActivity; the bar is hidden before the
        // child fragment is shown.
        ActionBar supportActionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }
        super.displayFragment(fragment, fromBackStack, withAnimation);
    }

    /** Brings the ActionBar back once the child fragment is hidden. */
    @Override
    public void hideFragment() {
        super.hideFragment();
        // Mirrors displayFragment, showing the bar after the base class hides the child.
        ActionBar supportActionBar = ((BaseActivity) getActivity()).getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent e) {
        // Re-fetches the sections' loaded geofences, then redraws.
        if (e.isType("geofence")) {
            // Data is reloaded before the redraw, so the list reflects the changed geofence.
            reloadSections();
            notifyDataSetChanged();
        }
    }

    private void reloadSections() {
        // Null checks cover events that arrive before createSections has built the sections.
        if (mHomeLocationSection != null) {
            mHomeLocationSection.loadHomeGeofence();
        }
        if (mLocationSection != null) {
            mLocationSection.loadGeofences();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Guards against the fragment being detached when resumed.
        if (getActivity() != null) {
            Utils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.saved_locations));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent l) {
        // List events are filtered with hasType, object events with isType; both react only to
        // "geofence".
        if (l.hasType("geofence")) {
            reloadSections();
            notifyDataSetChanged();
        }
    }

    /** This explains to the user what the benefit of the places are, and perhaps offers something about geofence being able
     * to be used by wearables. */
    public class ExplanationSection extends Section {

        public ExplanationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View previous, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(previous);
        }

        @Override
        public View getRowView(final int position, View previous, ViewGroup parent) {
            // Uses the wear explanation when mCanRunWear is set, and the plain explanation
            // otherwise.
            IconTextDetailListViewItem r = mFactory.getTextListViewItem(previous, (mCanRunWear) ? R.string.location_explanation_wear : R.string.location_explanation);
            r.setBackground(R.color.light_gray);
            return r;
        }

        @Override
        public int getRowCount() {
            return 1;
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

    /** This section will show the saved locations for the user. */
    public class LocationSection extends Section {
        /**
         * Every method treats null as an empty list, so then only the add row appears.
         */
        public List<WinkGeofence> mGeofences = new ArrayList<>();


        public LocationSection(Context context) {
            super(context);
            // Loading in the constructor means rows exist before any update event arrives.
            loadGeofences();
        }

        @Override
        public View getHeaderView(View previous, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(previous, R.string.saved_locations);
        }

        @Override
        public View getRowView(int position, View previous, ViewGroup parent) {
            // Positions 0 to size-1 are geofences and position size is the add row. For example,
            // with 3 geofences rows 0 to 2 are locations and row 3 adds one.
            if (mGeofences == null || position >= mGeofences.size()) {
                return mFactory.getTextListViewItem(previous, R.string.new_location, R.color.wink_light_slate);
            } else {
                WinkGeofence g = mGeofences.get(position);
                return mFactory.getIconDetailTextListViewItem(previous, g.getName(), g.getLocation(), null, 0, 0, false);
            }
        }

        @Override
        public int getRowCount() {
            if (mGeofences == null) {
                return 1;
            }
            // One extra row for "new location".
            return 1 + mGeofences.size();
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public String[] getRowViewTypes() {
            // Geofence rows use the vertical layout and the add row the horizontal one;
            // getRowViewType must return only these two names.
            return new String[]{"IconTextDetailListViewItem-Vert", "IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int position) {
            if (mGeofences == null || position >= mGeofences.size()) {
                return "IconTextDetailListViewItem-Horiz";
            }
            return "IconTextDetailListViewItem-Vert";
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            // The add row opens EditLocationFragment for a new, non-robot geofence. Selecting one
            // hides it and reloads the list; cancelling only hides it. displayFragment also hides
            // the action bar.
            if (mGeofences == null || position >= mGeofences.size()) {
                EditLocationFragment editLocationFragment = new EditLocationFragment();
                editLocationFragment.setGeofence(null);
                editLocationFragment.setIsRobot(false);

                editLocationFragment.setSelectionListener(new EditLocationFragment.WinkGeofenceListener() {
                    @Override
                    public void onCancel() {
                        hideFragment();
                    }

                    @Override
                    public void onGeofenceSelected(WinkGeofence geofence) {
                        hideFragment();
                        loadGeofences();
                    }
                });

                displayFragment(editLocationFragment, false, true);

            } else {
                WinkGeofence gf = mGeofences.get(position);
                Bundle args = new Bundle();
                // The edit screen receives the geofence id under "object_id".
                args.putString("object_id", gf.getId());
                GenericFragmentWrapperActivity.startWithFragment(GeofenceSettingsFragment.this.getActivity(), GeofenceEditFragment.class, args);
            }
        }

        /** Loads the non-automatic geofences and refreshes the list. */
        public final void loadGeofences() {
            // Re-reads all non-automatic geofences and redraws; also called after a new location
            // is selected.
            mGeofences = WinkGeofence.retrieveAllNonAuto();
            notifyDataSetChanged();
        }
    }

    /** This handles showing the home location.  Clicking it opens the home location settings. */
    public class HomeLocationSection extends Section {
        /**
         * While null the row invites the user to add a home location.
         */
        public WinkGeofence homeGeofence;


        public HomeLocationSection(Context context) {
            super(context);
            loadHomeGeofence();
        }

        @Override
        public View getHeaderView(View previous, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(previous, R.string.home_location);
        }

        @Override
        public View getRowView(int position, View previous, ViewGroup parent) {
            if (homeGeofence == null) {
                return mFactory.getTextListViewItem(previous, R.string.add_home_location, R.color.wink_light_slate);
            } else {
                return mFactory.getIconDetailTextListViewItem(previous, homeGeofence.getName(), homeGeofence.getLocation(), null, 0, 0, false);
            }
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public String getRowViewType(int position) {
            return "IconTextDetailListViewItem-Vert";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Vert"};
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            // Always opens the home settings screen with no arguments, whether or not a home is
            // set.
            GenericFragmentWrapperActivity.startWithFragment(GeofenceSettingsFragment.this.getActivity(), HomeGeofenceSettingsFragment.class, null);
        }

        public final void loadHomeGeofence() {
            // With no signed-in user nothing is loaded.
            if (User.retrieveAuthUser() == null) {
                return;
            }

            String geofenceId = User.retrieveAuthUser().getDisplayStringValue("home_geofence_id", null);
            // The geofence is looked up and the list redrawn only when the user has a
            // home_geofence_id.
            if (geofenceId != null) {
                homeGeofence = WinkGeofence.retrieve(geofenceId);
                notifyDataSetChanged();
            }
        }
    }
}
