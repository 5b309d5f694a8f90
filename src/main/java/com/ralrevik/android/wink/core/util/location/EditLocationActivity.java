/*
 * A screen for choosing a location: it lists stored geofences that have coordinates as
 * single-choice radio rows, plus a row that opens EditLocationFragment to create a new one, and
 * returns the choice to the caller as intent extras. onCreate reads the incoming location,
 * latitude, longitude, is_robot and background_res extras, then initGeofences loads and filters
 * geofences and searchGeofences preselects the matching one before the adapter is built.
 * mSelectedGeofence and mSelectedRow are shared by the row views, the click handlers, the
 * new-location callback and returnResult. Done calls returnResult, which prefers the selected
 * geofence, then the incoming coordinates, and otherwise fetches the device location and retries.
 */
package com.ralrevik.android.wink.core.util.location;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.location.LocationListener;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.SectionedListView;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class EditLocationActivity extends BaseActivity {

    public ConfigurableActionBar mActionBar;
    public String mLocation;
    /**
     * Either null or a two-element {latitude, longitude} array, set from the extras or the device
     * location.
     */
    public Double[] mLatLng;
    public boolean mIsRobot;
    /**
     * A color resource id; 0 means none was passed, and the default color is picked from mIsRobot.
     */
    public int mActionBackgroundColor;

    public SectionedListView mListView;
    public SectionalAdapter mAdapter;
    public StoredLocationsSection mStoredLocationsSection;
    public List<WinkGeofence> mGeofences;
    /**
     * Index in mGeofences of the checked row, kept in step with mSelectedGeofence by
     * searchGeofences, the click handler and the new-location callback.
     */
    public int mSelectedRow;
    public WinkGeofence mSelectedGeofence;

    public EditLocationActivity() {
        mIsRobot = false;
        mActionBackgroundColor = 0;
        mSelectedRow = 0;
    }

    public class StoredLocationsSection extends Section {

        public StoredLocationsSection(Context context) {
            super(context);
        }

        @Override
        public boolean isRowEnabled(int index) {
            return true;
        }

        @Override
        public int getRowCount() {
            // With no geofences a single placeholder "current location" row is shown, so the count
            // is never 0.
            return mGeofences != null && mGeofences.size() > 0 ? mGeofences.size() : 1;
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"RadioButtonListViewItem"};
        }

        @Override
        public String getRowViewType(int row) {
            return "RadioButtonListViewItem";
        }

        @Override
        public View getHeaderView(View reusableView, ViewGroup parent) {
            View view = mFactory.getShortHeaderListViewItem(reusableView);
            return view;
        }

        @Override
        public View getRowView(int row, View reusableView, ViewGroup parent) {
            RadioButtonListViewItem view = null;
            // The placeholder row is always checked, and clicking it sets no geofence, so with
            // none stored returnResult falls back to mLatLng.
            if (mGeofences == null || mGeofences.size() == 0) {
                view = mFactory.getRadioButtonListViewItem(reusableView, getString(R.string.location_current_location), null, true, 0, 0, null);
                setItemChecked(row, true);
                view.setChecked(true);
            } else {
                String title = null;
                String subtitle = null;
                WinkGeofence geofence = mGeofences.get(row);
                if (geofence != null) {
                    title = geofence.getName();
                    subtitle = geofence.getLocation();
                }
                view = mFactory.getRadioButtonListViewItem(reusableView, title, subtitle, true, 0, 0, null);
                // Checked state is taken from mSelectedRow on every bind, so recycled views show
                // the correct radio.
                setItemChecked(row, mSelectedRow == row);
                view.setChecked(mSelectedRow == row);
            }
            return view;
        }

        @Override
        public void onItemClick(boolean heading, int row) {
            mSelectedRow = row;
            setItemChecked(row, true);
            // Guards the placeholder row, which has no geofence behind it.
            if (mGeofences != null && !mGeofences.isEmpty()) {
                mSelectedGeofence = mGeofences.get(row);
            }
        }
    }

    /**
     * A single row that opens the fragment for creating a new geofence.
     */
    public class NewLocationSection extends Section {

        public NewLocationSection(Context context) {
            super(context);
        }

        @Override
        public boolean isRowEnabled(int index) {
            return true;
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"ICON_ICON"};
        }

        @Override
        public String getRowViewType(int row) {
            return "ICON_ICON";
        }

        @Override
        public View getHeaderView(View reusableView, ViewGroup parent) {
            View view = mFactory.getShortHeaderListViewItem(reusableView);
            return view;
        }

        @Override
        public View getRowView(int row, View reusableView, ViewGroup parent) {
            View view = mFactory.getIconTextIconListViewItem(reusableView, 0, 0, getString(R.string.new_location), R.drawable.ic_chevron_right, R.color.wink_light_slate);
            return view;
        }

        @Override
        public void onItemClick(boolean heading, int row) {
            openNewLocationFragment();
        }
    }

    public final void setLocationForLatLng() {
        mLocation = Utils.getLocationStringFromLatLong(EditLocationActivity.this, mLatLng);
    }

    /**
     * Keeps only geofences whose latitude and longitude are both present and nonzero; e.g. lat 0,
     * lng 5 is dropped. Always returns a list, never null, so mGeofences is non-null after
     * initGeofences.
     */
    public final List<WinkGeofence> filterGeofences(List<WinkGeofence> geofences) {
        List<WinkGeofence> filtered = new ArrayList<WinkGeofence>();
        if (geofences != null && !geofences.isEmpty()) {
            for (WinkGeofence geofence : geofences) {
                if (geofence.getLng() != null && geofence.getLng() != 0 && geofence.getLat() != null && geofence.getLat() != 0) {
                    filtered.add(geofence);
                }
            }
        }
        return filtered;
    }

    /**
     * Must run after mStoredLocationsSection exists, because it notifies that section.
     */
    public final void initGeofences() {
        mGeofences = filterGeofences(WinkGeofence.retrieveAllNonAuto());
        searchGeofences();
        mStoredLocationsSection.notifyDataSetChanged();
    }

    /**
     * Six decimals with grouping, e.g. 1234.5 gives "1,234.500000"; both sides of the comparison
     * in searchGeofences use this format, so 37.7749291 and 37.7749289 both become "37.774929" and
     * match.
     */
    public String getDoubleAsString(double d) {
        return String.format("%1$,.6f", d);
    }

    /**
     * Preselects the stored geofence whose address text or six-decimal coordinates match the
     * incoming location. If there are no coordinates or nothing matches, the first geofence and
     * row 0 are the default. With no stored geofences, it fetches the device location to fill mLatLng
     * and mLocation instead.
     */
    public final void searchGeofences() {
        if (mGeofences != null && mGeofences.size() > 0) {
            mSelectedGeofence = mGeofences.get(0);
            if (mLatLng != null && mLatLng.length == 2) {
                Double[] latlng = mLatLng;
                Double lat = latlng[0];
                Double lng = latlng[1];
                String strLat = getDoubleAsString(lat);
                String strLong = getDoubleAsString(lng) ;
                for (int i = 0; i < mGeofences.size(); i++) {
                    WinkGeofence geofence = mGeofences.get(i);
                    String geofenceLat = getDoubleAsString(geofence.getLat());
                    String geofenceLong = getDoubleAsString(geofence.getLng());
                    // A match on address text or on six-decimal coordinates selects the geofence,
                    // and the first match wins.
                    if ((geofence.getLocation() != null && geofence.getLocation().equals(mLocation))
                            ||
                            (geofenceLat.equals(strLat) && geofenceLong.equals(strLong))) {
                        mSelectedGeofence = geofence;
                        mSelectedRow = i;
                        break;
                    }
                }
            }
        } else {
            // The listener runs later, so this fills mLatLng and mLocation for returnResult
            // without changing the row selection.
            getCurrentLocation(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location != null) {
                        mLatLng = new Double[] {location.getLatitude(), location.getLongitude()};
                        setLocationForLatLng();
                    }
                }
            });
        }
    }

    /**
     * Precedence is the selected geofence, then mLatLng with mLocation, then a device-location
     * fetch; only the geofence branch sends a non-null name. Missing text or coordinates show a
     * toast and keep the screen open.
     */
    public final void returnResult() {
        Double[] latlng = null;
        String location = null;
        String name = null;
        if (mSelectedGeofence != null) {
            latlng = mSelectedGeofence.getLatLng();
            location = mSelectedGeofence.getLocation();
            name = mSelectedGeofence.getName();
        } else if (mLatLng == null) {
            // The listener calls returnResult again with mLatLng set, so the second pass takes the
            // mLatLng branch. A null location shows a toast and stops.
            getCurrentLocation(new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    if (location == null) {
                        Utils.showToast(getContext(), R.string.location_not_found, false);
                    } else {
                        mLatLng = new Double[] {location.getLatitude(), location.getLongitude() };
                        setLocationForLatLng();
                        returnResult();
                    }
                }
            });
            return;
        } else {
            latlng = mLatLng;
            location = mLocation;
        }
        if (location == null || latlng == null || latlng.length != 2) {
            Utils.showToast(this, R.string.location_not_found, false);
        } else {
            double latitue = latlng[0];
            double longitude = latlng[1];
            Intent intent = new Intent();
            intent.putExtra("location", location);
            intent.putExtra("latitude", latitue);
            intent.putExtra("longitude", longitude);
            intent.putExtra("name", name);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_layout);

        mActionBar = (ConfigurableActionBar)findViewById(R.id.custom_action_bar);
        mActionBar.setTitle(getString(R.string.location));
        mActionBar.setVisibility(View.VISIBLE);

        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                finish();
            }

            @Override
            public void onDone() {
                returnResult();
            }

            @Override
            public void onEdit() {

            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("location")) {
                mLocation = extras.getString("location");
            }
            // Both keys are required, so a lone latitude or longitude is ignored.
            if (extras.containsKey("latitude") && extras.containsKey("longitude")) {
                double lat = extras.getDouble("latitude");
                double lng = extras.getDouble("longitude");
                mLatLng = new Double[] {lat, lng};
            }
            // Address text is derived only when coordinates came without text.
            if (mLatLng != null && mLocation == null) {
                setLocationForLatLng();
            }
            mIsRobot = extras.getBoolean("is_robot", false);
            mActionBackgroundColor = extras.getInt("background_res", 0);
        }
        // Makes mLocation non-null before searchGeofences compares against it and before
        // returnResult checks it.
        if (mLocation == null) {
            mLocation = "";
        }

        if (mActionBackgroundColor == 0) {
            // With no background passed, the bar is robot green or blue depending on is_robot.
            mActionBar.setBackgroundColor(getResources().getColor(mIsRobot ? R.color.wink_robot_green : R.color.wink_blue));
        } else {
            mActionBar.setBackgroundColor(getResources().getColor(mActionBackgroundColor));
        }

        // Created before initGeofences, which notifies this section, and before addSections
        // registers it with the adapter.
        mStoredLocationsSection = new StoredLocationsSection(this);
        initGeofences();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        mListView = (SectionedListView)findViewById(R.id.listview);
        mAdapter = new SectionalAdapter(mListView);
        addSections();
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mAdapter);
        mAdapter.setStyle(SectionedListViewItem.Style.GROUPED);
        mAdapter.onAdapterAttached();
    }

    public void addSections() {
        mAdapter.addSection(mStoredLocationsSection, null);
        mAdapter.addSection(new NewLocationSection(this), null);
    }

    public void displayFragment(Fragment fragment, boolean isForward, boolean useAnimation) {
        displayFragment(fragment, isForward, false, useAnimation);
    }

    /**
     * The fragment is added over the activity content, not replacing it, under the tag "SLIDER"
     * that hideFragment looks up. Without animation no custom transitions are set.
     */
    public void displayFragment(Fragment fragment, boolean isForward, boolean isVertical, boolean useAnimation) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();

        if (useAnimation) {
            if (isForward) {
                if (isVertical) {
                    trans.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
                } else {
                    trans.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            } else {
                trans.setCustomAnimations(R.anim.slide_in_bottom, R.anim.no_animation);
            }
        }

        trans.add(android.R.id.content, fragment, "SLIDER");
        trans.commit();
    }

    @Override
    public void hideFragment() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        trans.setCustomAnimations(R.anim.no_animation, R.anim.slide_out_bottom);
        Fragment fragment = fm.findFragmentByTag("SLIDER");
        if (fragment != null) {
            trans.remove(fragment);
            trans.commit();
        }
    }

    /**
     * Opens the fragment with no geofence, i.e. creating a new one. On selection the new geofence
     * is appended, the fragment hidden and the list refreshed, and it becomes the checked row;
     * e.g. with 3 stored geofences it becomes row 3.
     */
    public final void openNewLocationFragment() {
        EditLocationFragment fragment = new EditLocationFragment();
        fragment.setGeofence(null);
        fragment.setIsRobot(mIsRobot);
        fragment.setActionBackgroundColorRes(mActionBackgroundColor);
        fragment.setSelectionListener(new EditLocationFragment.WinkGeofenceListener() {
            @Override
            public void onGeofenceSelected(WinkGeofence geofence) {
                mGeofences.add(geofence);
                hideFragment();
                mStoredLocationsSection.notifyDataSetChanged();
                mSelectedGeofence = geofence;
                mSelectedRow = mGeofences.indexOf(geofence);
            }

            @Override
            public void onCancel() {
                hideFragment();
            }
        });
        displayFragment(fragment, true, true);
    }
}
