/*
 * Lets the user pick which of their non-automatic geofences is "home", shown as a single-choice
 * radio list followed by one "new location" row. onCreate reads the authenticated user and their
 * current home_geofence_id, and LocationSection uses that id to pre-check the matching row.
 * Tapping a geofence saves its id on the user and sends it to the server; on success it refreshes
 * the home location through Geppetto and finishes the activity. Tapping the last row opens
 * EditLocationFragment, with the action bar hidden while it is shown, and reloads the geofences
 * when a location is chosen.
 */
package com.ralrevik.android.wink.core.engine.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.location.EditLocationFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeGeofenceSettingsFragment extends SectionalListFragment {
    /**
     * Authenticated user loaded in onCreate; stays null when there is none, and geofence taps are
     * then ignored.
     */
    public User mUser;
    /**
     * Home geofence id read once in onCreate and used only to pre-check a row; picking a new home
     * does not update it.
     */
    public String mHomeGeofenceId;

    public HomeGeofenceSettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public void createSections() {
        addSection(new LocationSection(getActivity()));
    }

    public class LocationSection extends Section {
        /**
         * Starts empty so the row count is valid before loading; loadGeofences replaces the whole
         * list rather than adding to it.
         */
        public List<WinkGeofence> mGeofences = new ArrayList<>();

        public LocationSection(Context context) {
            super(context);
            // Loading in the constructor means the rows are ready the first time the section is
            // drawn.
            loadGeofences();
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {
                    "RadioButtonListViewItem",
                    "IconTextDetailListViewItem-Vert"
            };
        }

        @Override
        public String getRowViewType(int row) {
            // Rows 0 to size-1 are geofences and the row at index size is the add row; with 3
            // geofences, rows 0-2 are radio buttons and row 3 is "new location".
            if (mGeofences != null && row < mGeofences.size()) {
                return "RadioButtonListViewItem";
            } else {
                return "IconTextDetailListViewItem-Vert";
            }
        }

        @Override
        public int getRowCount() {
            // The extra 1 is the trailing "new location" row, so a null list still shows that
            // single row.
            return mGeofences != null ? mGeofences.size() + 1 : 1;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            if (mGeofences != null && row < mGeofences.size()) {
                WinkGeofence geofence = mGeofences.get(row);
                RadioButtonListViewItem item = mFactory.getRadioButtonListViewItem(convertView, geofence.name);
                item.setSubtitle(geofence.getLocation());

                // A row is only ever checked here, never unchecked, and nothing is checked when
                // the user has no home id.
                if (mHomeGeofenceId != null && mHomeGeofenceId.equals(geofence.getId())) {
                    // set checked state if the current geofence is the home geofence
                    setItemChecked(row, true);
                }

                return item;
            } else {
                return mFactory.getTextListViewItem(convertView, R.string.new_location, R.color.wink_light_slate);
            }
        }

        @Override
        public boolean isRowEnabled(int row) {
            return true;
        }

        @Override
        public int getChoiceMode() {
            // ListView's single choice mode keeps at most one row checked, so only one geofence
            // can appear as home.
            return ListView.CHOICE_MODE_SINGLE;
        }

        public final void loadGeofences() {
            mGeofences = WinkGeofence.retrieveAllNonAuto();
            // The list was replaced, so the adapter must re-read the row count and views.
            notifyDataSetChanged();
        }

        @Override
        public void onItemClick(boolean isHeader, final int position) {
            // Uses the same index split as getRowViewType: positions below the list size are
            // geofences and any other position is the add row.
            if (mGeofences != null && position < mGeofences.size()) {
                if (mUser == null) {
                    return;
                }
                // check the selected geofence
                setItemChecked(position, true);

                // Updates the local user before the server request; only success triggers more
                // work, so a failed request leaves the screen open.
                mUser.setState("home_geofence_id", mGeofences.get(position).getId());
                mUser.updateDesiredState(mContext, "home_geofence_id", mGeofences.get(position).getId(),
                        new User.ResponseHandler(mContext) {
                            @Override
                            public void onSuccess(User object) {
                                Geppetto.getInstance().refreshHomeLocation();
                                // The screen is finished only when isPresent() is still true at
                                // the time the response arrives.
                                if (isPresent()) {
                                    getActivity().finish();
                                }
                            }
                        });
            } else {
                // display the New/Edit location fragment
                EditLocationFragment newLocationFragment = new EditLocationFragment();
                // Passes no existing geofence, so the child fragment starts with nothing filled
                // in.
                newLocationFragment.setGeofence(null);
                newLocationFragment.setIsRobot(false);
                newLocationFragment.setSelectionListener(new EditLocationFragment.WinkGeofenceListener() {
                    @Override
                    public void onGeofenceSelected(WinkGeofence geofence) {
                        hideFragment();
                        // Reloads after hiding the child so the newly chosen location appears as a
                        // row.
                        loadGeofences();
                    }

                    @Override
                    public void onCancel() {
                        hideFragment();
                    }

                });
                // Keeps this list showing underneath and adds the child to the back stack.
                displayFragment(newLocationFragment, false, true);
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.base_settings;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getActivity() != null) {
          Utils.setActionBarTitle(getActivity(), getActivity().getResources().getString(R.string.home_location));
        }

        // The user may be null, in which case no home id is read and no row is pre-checked.
        mUser = User.retrieveAuthUser();
        if (mUser != null) {
            mHomeGeofenceId = mUser.getDisplayStringValue("home_geofence_id");
        }
    }

    /*** FRAGMENT STACK ***/

    /**
     * Override to hide the action bar while a child fragment is displayed
     */
    @Override
    public void displayFragment(Fragment fragment, boolean hideCurrentFragment, boolean addToBackStack) {
        // Casts the host activity to BaseActivity, so this fragment must be hosted by one; the bar
        // is hidden before the child is shown.
        ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        super.displayFragment(fragment, hideCurrentFragment, addToBackStack);
    }

    /**
     * Override to show the action bar again when the child fragment is hidden
     */
    @Override
    public void hideFragment() {
        // The child is removed first and the action bar is shown afterwards, reversing the order
        // used in displayFragment.
        super.hideFragment();
        ActionBar actionBar = ((BaseActivity)getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }
    }

    /*** EVENT BUS SUBSCRIPTIONS ***/

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        // Only geofence events matter; this redraws rows from the list already held rather than
        // querying the geofences again.
        if (event.isType("geofence")) {
            notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent event) {
        // Same as the single-object handler, but for list updates that include the geofence type.
        if (event.hasType("geofence")) {
            notifyDataSetChanged();
        }
    }
}
