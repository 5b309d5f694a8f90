/*
 * Builds the edit screen for one geofence as a stack of list sections: a name editor, a read-only
 * location row, a wear-availability switch, the robots that reference this geofence, and a delete
 * row. The geofence is loaded by id through getElement and read everywhere through getGeofence.
 * onViewCreated looks up the robots and sets mLoadedRobots, and the delete row depends on both.
 * Name edits change only the in-memory object; onPause sends it to the server and persists it
 * locally unless a delete has started, which sets mDeleted first.
 */
package com.ralrevik.android.wink.core.engine.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Favoriteable;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.api.winkmicroapi.base.Callback;
import com.ralrevik.android.wink.api.winkmicroapi.base.ErrorCallback;
import com.ralrevik.android.wink.api.winkmicroapi.base.WinkMicroAPI;
import com.ralrevik.android.wink.api.winkmicroapi.geppetto.Geppetto;
import com.ralrevik.android.wink.core.BaseEditElementFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.engine.robot.RobotActivity;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.SwitchListViewItem;
import com.ralrevik.android.wink.core.sectionallist.DeleteElementSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.wearable.WinkQueryService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * A SectionFragment that allows for editing information about a WinkGeofence object.  Also references a robot object
 * to see if the geofence is being used by a robot.
 */
public class GeofenceEditFragment extends BaseEditElementFragment {
    /**
     * Robots whose geofence is this one; supplies RobotSection's rows and decides whether deletion
     * is offered. It starts empty so sections can count rows before onViewCreated fills it.
     */
    public List<Robot> mRobots = new ArrayList<>();
    /**
     * Until this is true DeleteLocationSection reports zero rows, so delete cannot be offered
     * before the robot lookup has run.
     */
    public boolean mLoadedRobots = false;
    /**
     * Set at the start of deleteElement so a pause during or after the delete request does not
     * update or persist the geofence being removed.
     */
    public boolean mDeleted = false;
    /**
     * Set only on API level 19 (KitKat) or higher; WearSection shows its single row only when this
     * is true.
     */
    public boolean mCanRunWear;

    /**
     * Added after the base class's sections, in display order: location, wear switch, robots,
     * delete.
     */
    @Override
    public void createSections() {
        super.createSections();
        addSection(new LocationSection(getActivity()));
        addSection(new WearSection(getActivity()));
        addSection(new RobotSection(getActivity()));
        addSection(new DeleteLocationSection(getActivity()));
    }

    @Override
    public EditTextSection getEditTextSection() {
        // Anonymous section that binds the base name editor to the geofence: it reads the name,
        // falling back to "" when the geofence or its name is null, and writes through
        // updateGeofenceName.
        return new EditTextSection(getActivity()) {

            @Override
            public int getIconRes() {
                return R.drawable.ic_location;
            }

            @Override
            public String getText() {
                return getGeofence() != null && getGeofence().name != null ? getGeofence().name : "";
            }

            @Override
            public void setText(String text) {
                updateGeofenceName(text);
            }

            @Override
            public int getHeaderTitleRes() {
                // A header title resource of 0 means this section gets no title.
                return 0;
            }
        };
    }

    @Override
    public CacheableApiElement getElement(String id) {
        // getGeofence casts mElement, so the element loaded here must be a WinkGeofence.
        return WinkGeofence.retrieve(id);
    }

    @Override
    public Class<? extends CacheableApiElement> getElementClass() {
        return WinkGeofence.class;
    }

    public WinkGeofence getGeofence() {
        return (WinkGeofence) mElement;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!mDeleted) {
            getGeofence().update(getActivity(), new WinkGeofence.ResponseHandler());
            getGeofence().persistNewGeofence(getActivity(), null);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mCanRunWear = true;
        }
        // The robot lookup below runs synchronously, so the flag and the list are both in place
        // when this method returns.
        mLoadedRobots = true;

        mRobots = Robot.robotsWithGeofence(getGeofence().getId());

        Utils.setActionBarTitle(getActivity(), getGeofence().getName());
    }

    /** On a name change, update the name in the local and in memory version.  On pause, the name will be server side too */
    public final void updateGeofenceName(String name) {
        // If the geofence is not loaded the new name is dropped without error.
        if (getGeofence() != null) {
            getGeofence().name = name;
        }
    }

    /**
     * One switch row that saves or removes this geofence's key in the favorites made available on
     * the watch. It has zero rows below KitKat. The switch is disabled when no watch is connected
     * but still shows the saved state.
     */
    public class WearSection extends Section {

        public WearSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View previous, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(previous);
        }

        @Override
        public int getRowCount() {
            return mCanRunWear ? 1 : 0;
        }

        @Override
        public View getRowView(int position, View previous, ViewGroup parent) {
            // Both values are read on every bind, so the notifyDataSetChanged after a toggle
            // redraws from the saved favorite and the current connection.
            boolean isFavorite = Favoriteable.isFavorite(mContext, getGeofence().getKey());
            boolean isConnected = WinkQueryService.isConnected();
            // Title is make_available_on_wear formatted with the location string; the subtitle
            // reports whether a watch is connected.
            SwitchListViewItem switchListViewItem =  mFactory.getSwitchListViewItem(previous,
                    String.format(getString(R.string.make_available_on_wear), getString(R.string.location)),
                    getString(isConnected ? R.string.watch_connected: R.string.watch_not_connected),
                    isFavorite, new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                            Favoriteable.saveFavorites(GeofenceEditFragment.this.getActivity(), getGeofence().getKey(), b);
                            notifyDataSetChanged();
                        }
                    });
            switchListViewItem.setEnabled(isConnected);
            return switchListViewItem;
        }

        @Override
        public String getRowViewType(int position) {
            return "SwitchListViewItem";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"SwitchListViewItem"};
        }
    }

    /** Robot Section displays the robots that are making use of this geofence */
    public class RobotSection extends Section {

        public RobotSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View previous, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(previous, R.string.geofence_robots);
        }

        @Override
        public int getRowCount() {
            return mRobots.size();
        }

        @Override
        public boolean isRowEnabled(int position) {
            // Robots with an automation_mode are shown but not clickable; only plain robots open
            // RobotActivity.
            return mRobots.get(position).automation_mode == null;
        }

        @Override
        public View getRowView(int position, View previous, ViewGroup parent) {
            Robot r = mRobots.get(position);
            String text = r.getName();
            int iconRes = R.drawable.ic_robot;

            // Automated robots get a smart label: "smart_away_arriving" shows the arriving text,
            // and any other non-null mode shows the leaving text.
            if (r.automation_mode != null) {
                text= (r.automation_mode.equals("smart_away_arriving")) ? getString(R.string.smart_away_arriving) : getString(R.string.smart_away_leaving);

                iconRes = R.drawable.ic_smart;
            }

            // The icon tint follows the robot's "enabled" flag: blue when enabled, light slate
            // otherwise.
            return mFactory.getIconTextListViewItem(previous, text, iconRes, (r.getDisplayBooleanValue("enabled")) ? R.color.wink_blue : R.color.wink_light_slate);
        }

        @Override
        public void onItemClick(boolean isHeader, int position) {
            // The header flag is ignored; the clicked robot is passed to RobotActivity by its key
            // under "object_key".
            Intent intent = new Intent(mContext, RobotActivity.class);
            intent.putExtra("object_key", mRobots.get(position).getKey());
            mContext.startActivity(intent);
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

    /**
     * A single non-interactive row showing the geofence's location string on a light gray
     * background.
     */
    public class LocationSection extends Section {

        public LocationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View previous, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(previous);
        }

        @Override
        public View getRowView(final int position, View previous, ViewGroup parent) {
            IconTextDetailListViewItem r = mFactory.getTextListViewItem(previous, getGeofence().getLocation());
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

    /**
     * Delete row whose confirmation and request flow come from DeleteElementSection; this subclass
     * supplies the geofence, the activity and the follow-up after a successful delete.
     */
    public class DeleteLocationSection extends DeleteElementSection {

        public DeleteLocationSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            // For example, a geofence used by two robots yields 0 rows, and so does one whose
            // robots have not been looked up yet; otherwise the base row count applies.
            return mLoadedRobots && mRobots.size() == 0 ? super.getRowCount() : 0;
        }

        @Override
        public void deleteElement() {
            // Set before the request so onPause cannot re-save the geofence while the delete is in
            // flight.
            mDeleted = true;
            getElement().delete(getActivity(), new CacheableApiElement.DeleteResponseHandler() {
                @Override
                public void onSuccess() {
                    // The callback may arrive after the fragment is detached; with no activity
                    // nothing is done, including the local clear.
                    if (getActivity() != null) {
                        final String homeGeofenceId = User.retrieveAuthUser().getDisplayStringValue("home_geofence_id", null);
                        // Home status is checked against the user's stored home_geofence_id before
                        // the local copy is cleared.
                        final boolean isDeletingHomeLocation = homeGeofenceId != null && homeGeofenceId.equals(getGeofence().getId());

                        getElement().clear(getActivity());
                        if (isDeletingHomeLocation) {

                            // If we're removing the current home location, make sure to let the API know that there isn't one
                            // any longer, and force a refresh of that data
                            User user = User.retrieveAuthUser();
                            // The cleared home id is saved on the cached auth user before the
                            // server refresh, so the app has no home location even if the refresh
                            // fails.
                            user.setState("home_geofence_id", null);
                            user.persistAsAuthUser();
                            Geppetto.getInstance().refreshHomeLocation(new Callback() {
                                @Override
                                public void update(Object response) {
                                    // On success the screen closes only if the fragment is still
                                    // present.
                                    if (GeofenceEditFragment.this.isPresent()) {
                                        getActivity().finish();
                                    }
                                }
                            }, new ErrorCallback() {
                                @Override
                                public void error(Response response, Throwable error) {
                                    // When there is no response or no error body, nothing happens
                                    // and the screen stays open.
                                    if (response != null && response.errorBody() != null) {
                                        try {
                                            String errorBody = response.errorBody().string();
                                            JsonElement json = new JsonParser().parse(errorBody);
                                            JsonObject errorJson = json.getAsJsonObject();

                                            String message = "";
                                            // getAsJsonArray returns null when "errors" is absent,
                                            // giving an empty message. It throws if "errors" is
                                            // not an array, which lands in the catch below. For
                                            // example, {"errors":["Name taken","x"]} yields "Name
                                            // taken".
                                            if (errorJson.getAsJsonArray("errors") != null && errorJson.getAsJsonArray("errors").size() > 0) {
                                                message = errorJson.getAsJsonArray("errors").get(0).getAsString();
                                            }

                                            // Report the first error returned by the API to the user

                                            new WinkDialogBuilder(getContext())
                                                    .setMessage(message)
                                                    .setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                                                        @Override
                                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                            dialog.dismiss();
                                                            // Closing the dialog also closes the edit screen,
                                                            // because the geofence is already deleted.
                                                            getActivity().finish();
                                                        }
                                                    })
                                                    .build().show();
                                        } catch (IOException | RuntimeException e) {
                                            // If the body cannot be read or parsed, no dialog is shown and
                                            // the screen is not finished.
                                            e.printStackTrace();
                                        }
                                        // Runs after the try/catch, so caches are cleared whenever
                                        // an error body exists, even if it could not be parsed.
                                        WinkMicroAPI.clearCaches();
                                    }
                                }
                            });
                        } else {
                            // Deleting a location that is not home needs no user update, so the
                            // screen closes at once.
                            getActivity().finish();
                        }
                    }
                }
            });
        }

        @Override
        public Activity getActivity() {
            return GeofenceEditFragment.this.getActivity();
        }

        @Override
        public CacheableApiElement getElement() {
            return getGeofence();
        }

        @Override
        public String getDisplayType() {
            return getString(R.string.location);
        }
    }
}
