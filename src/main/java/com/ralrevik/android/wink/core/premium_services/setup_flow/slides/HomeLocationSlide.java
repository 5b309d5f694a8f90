/*
 * Lets the user pick which geofence is their home location during setup, and saves it to the
 * authenticated user on submit. The slide reads the user's current home_geofence_id as its initial
 * selection. It loads all non-auto geofences into LocationSection, which lists them followed by
 * one extra row for adding a new location. Any geofence ListUpdateEvent or ObjectUpdateEvent
 * received while attached reloads the list. Choosing a row, or creating a location through
 * EditLocationFragment, updates mHomeGeofenceId and asks the flow listener to re-validate the
 * slide. Submit sends the id to the server and finishes the slide only from the success callback.
 */
package com.ralrevik.android.wink.core.premium_services.setup_flow.slides;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.RadioButtonDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalAdapter;
import com.ralrevik.android.wink.core.util.location.EditLocationFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeLocationSlide extends SetupSlide {

    /**
     * Selected home geofence id. It starts as the user's saved value, so a user who already has a
     * home location can submit without tapping a row.
     */
    public String mHomeGeofenceId;
    public User mUser;
    public List<WinkGeofence> mGeofences = new ArrayList<WinkGeofence>();

    public HomeLocationSlide(Context context, SetupSlideListener setupSlideListener) {
        super(context, setupSlideListener);
        mUser = User.retrieveAuthUser();
        mHomeGeofenceId = mUser.getDisplayStringValue("home_geofence_id", null);
        // loadGeofences calls getListAdapter, so the adapter has to exist already at this point in
        // construction or the call fails.
        loadGeofences();
    }

    @Override
    public String getDefaultSlideTag() {
        return "location";
    }

    @Override
    public InnerContentType getInnerContentType() {
        return InnerContentType.SECTION_LIST;
    }

    @Override
    public boolean canSubmit() {
        // Only null blocks submit; any non-null id, including one set from the saved user value,
        // is accepted.
        return mHomeGeofenceId != null;
    }

    @Override
    public void submit() {
        // The local user state is set before the server request. finishSlide is called only from
        // onSuccess, so the slide stays open until the update succeeds.
        mUser.setState("home_geofence_id", mHomeGeofenceId);
        mUser.updateDesiredState(getContext(), "home_geofence_id",
                mHomeGeofenceId, new User.ResponseHandler(getContext()) {
                    @Override
                    public void onSuccess(User user) {
                        // Refreshes the home location held by Geppetto so it reflects the new
                        // geofence before the slide closes.
                        Geppetto.getInstance().refreshHomeLocation();
                        finishSlide();
                    }
                });
    }

    @Override
    public SectionalAdapter initListAdapter() {
        SectionalAdapter listAdapter = new SectionalAdapter(getListView());
        Section locationSection = new LocationSection(getContext());
        listAdapter.addSection(locationSection, null);
        listAdapter.setStyle(SectionedListViewItem.Style.PLAIN);
        listAdapter.onAdapterAttached();

        return listAdapter;
    }

    @Override
    public String getDefaultTitleText() {
        return getResources().getString(R.string.location);
    }

    public final void loadGeofences() {
        // Replaces the list with the non-auto geofences and redraws; mHomeGeofenceId is kept even
        // if that geofence is no longer listed.
        mGeofences = WinkGeofence.retrieveAllNonAuto();
        getListAdapter().notifyDataSetChanged();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent listUpdateEvent) {
        // Both list updates and single-object updates for geofences trigger a full reload, not a
        // targeted row update.
        if (listUpdateEvent.hasType("geofence")) {
            loadGeofences();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent objectUpdateEvent) {
        if (objectUpdateEvent.isType("geofence")) {
            loadGeofences();
        }
    }

    /**
     * An internal section object used to display the list of locations in this list view.
     */
    public class LocationSection extends Section {

        public LocationSection(Context context) {
            super(context);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"RadioButtonListViewItem",
                    "IconTextDetailListViewItem-Vert"};
        }

        @Override
        public String getRowViewType(int position) {
            // Positions past the geofences map to the add-location item. With 3 geofences,
            // positions 0 to 2 are radio rows and position 3 is the add row.
            return mGeofences != null && position < mGeofences.size() ? "RadioButtonListViewItem"
                    : "IconTextDetailListViewItem-Vert";
        }

        @Override
        public int getRowCount() {
            // One extra row for adding a location; when mGeofences is null, only that row is
            // shown.
            return mGeofences != null ? mGeofences.size() + 1 : 1;
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean enabled, int position) {
            // The add row opens EditLocationFragment in place of the current content, and its
            // listener hides it again on either outcome.
            if (mGeofences == null || position >= mGeofences.size()) {
                EditLocationFragment editLocationFragment = new EditLocationFragment();
                editLocationFragment.setActionBackgroundColorRes(R.color.wink_blue_premium);
                editLocationFragment.setSelectionListener(new EditLocationFragment.WinkGeofenceListener() {
                    @Override
                    public void onGeofenceSelected(WinkGeofence geofence) {
                        hideFragment();
                        // A newly chosen or created geofence becomes the selection, and the list
                        // is reloaded so it can appear as a row.
                        mHomeGeofenceId = geofence.getId();
                        loadGeofences();
                        getSetupSlideListener().validateCurrentSlide();
                    }

                    @Override
                    public void onCancel() {
                        hideFragment();
                    }
                });
                ((BaseActivity) getContext()).showFragment(editLocationFragment, editLocationFragment.getTag(),
                        true, BaseActivity.FragmentTransactionType.REPLACE, false);

            } else {
                setItemChecked(position, true);
                mHomeGeofenceId = mGeofences.get(position).getId();
                getSetupSlideListener().validateCurrentSlide();
            }
        }

        @Override
        public View getRowView(int rowPosition, View recycledView, ViewGroup parent) {
            if (mGeofences != null && rowPosition < mGeofences.size()) {
                WinkGeofence geofence = mGeofences.get(rowPosition);
                RadioButtonDetailListViewItem listViewItem = mFactory.getRadioButtonDetailListViewItem(recycledView, geofence.getName(), geofence.getLocation());

                // Marks the saved selection as checked when its row is bound, including the
                // initial value read from the user.
                if (mHomeGeofenceId != null && mHomeGeofenceId.equals(geofence.getId())) {
                    setItemChecked(rowPosition, true);
                }

                return listViewItem;
            } else {
                // The trailing row uses a different view type from the geofence rows, matching the
                // second entry in getRowViewTypes.
                return mFactory.getIconTextListViewItem(recycledView, getContext().getString(R.string.add_new_location),
                        R.drawable.ic_add_filled, R.color.wink_blue, R.color.wink_blue, R.dimen.regular_text_size);
            }
        }

        @Override
        public View getHeaderView(View recycledView, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(recycledView);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

    }

    /**
     * Casts the context to BaseActivity, so the slide has to be hosted in one for both showing and
     * hiding the location fragment.
     */
    public void hideFragment() {
        ((BaseActivity) getContext()).hideFragment();
    }

}
