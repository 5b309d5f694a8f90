/*
 * Shows the account's hubs with their connection and firmware status, optionally the newest
 * firmware version per hub model and channel, and the critical release notes that apply to device
 * models the user owns. createSections adds the hub list, the optional version section and the
 * critical devices section, then loadContent fills the last two from mVersionsMap. onResume calls
 * fetchVersions, which requests version lists for hubs and reloads once every pending request has
 * ended. Object update events and Philips data changes also trigger a reload. setSelectable must
 * be called before setHubs, and setDisplayVersionInfoSection before the sections are built,
 * because both flags are read at those points.
 */
package com.ralrevik.android.wink.core.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.Version;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.HubReleaseDetailFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.external.philips.PhilipsHub;
import com.ralrevik.android.wink.core.external.philips.PhilipsManager;
import com.ralrevik.android.wink.core.listviewitem.VersionListViewItem;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.util.HubUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MultipleHubFragment extends SectionalListFragment {

    // Hubs
    public List<Hub> mHubs = new ArrayList<>();
    /**
     * Read only in createSections, so changing it after the sections exist has no effect.
     */
    public boolean mDisplayVersionInfoSection;
    /**
     * Stays null when the version section is disabled; loadContent checks for that.
     */
    public VersionInfoSection mVersionInfoSection;
    public CriticalDevicesSection mCriticalDevicesSection;
    /**
     * Built on first use from the cached device list and never reset, so devices added later are
     * not seen while this fragment lives.
     */
    public Set<String> mAllManufacturerModels;
    /**
     * Maps a hub key to that hub's version list as returned by the API; loadContent treats the
     * last entry as the hub's current version.
     */
    public HashMap<String, List<Version>> mVersionsMap = new HashMap<String, List<Version>>();
    /**
     * Number of version requests started but not yet finished; the action bar spinner is shown
     * while it is above zero.
     */
    public int mNumRequests = 0;

    /**
     * Index into mHubs; it marks the checked row and is the hub reported on Done.
     */
    public int mSelectedIndex;
    public String mTitle;
    public boolean mSelectable;

    public HubChoiceListener mHubChoiceListener;
    /**
     * Passed through to persistAsLastUsedHub when a hub is chosen.
     */
    public List<String> mAllowedModels;

    public ConfigurableActionBar mActionBar;
    /**
     * Records whether the host's action bar was showing at attach time, so onPause shows it again
     * only in that case.
     */
    public boolean mRestoreActionBar;

    // build sections
    @Override
    public void createSections() {
        // The order of the addSection calls is the order of the sections on screen.
        addSection(new HubsSection(getActivity()));
        if (mDisplayVersionInfoSection) {
            mVersionInfoSection = new VersionInfoSection(getActivity());
            addSection(mVersionInfoSection);
        }
        // Must exist before loadContent runs, because loadContent calls setNotes on it without a
        // null check.
        mCriticalDevicesSection = new CriticalDevicesSection(getActivity());
        addSection(mCriticalDevicesSection);
        // Fills the sections from whatever versions are already in the map; fetched results arrive
        // later through fetchVersions.
        loadContent();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Also pops the back stack, so the fragment is removed from its host.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Philips hubs get no version request; if every hub is a Philips hub no request starts and the
     * spinner is never shown.
     */
    public final void fetchVersions() {
        for (final Hub hub : mHubs) {
            if (!hub.isPhilipsHub()) {
                hub.fetchVersions(getActivity(), new CacheableApiElement.ListResponseHandler() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        // The spinner is turned on only by the first request; later ones just
                        // raise the count.
                        if (mNumRequests == 0) {
                            mActionBar.showProgress(true);
                        }

                        mNumRequests++;
                    }

                    @Override
                    public void onSuccess(CacheableApiElement[] response) {
                        // Replaces any earlier list for this hub; the raw cast treats the response
                        // array as a list of Version.
                        mVersionsMap.put(hub.getKey(), (List) Arrays.asList(response));
                        mNumRequests--;
                        if (mNumRequests == 0) {
                            onFinalSuccess();
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String errorResponse) {
                        // A failure still lowers the count so the spinner clears, and the hub
                        // keeps whatever list it had before.
                        mNumRequests--;
                        if (mNumRequests == 0) {
                            onFinalSuccess();
                        }
                    }

                    // Runs on success and failure alike, each time the count drops back to zero;
                    // with two hubs, the count goes 1, 2, 1, 0 and the reload happens once.
                    public final void onFinalSuccess() {
                        mActionBar.showProgress(false);
                        loadContent();
                    }
                });
            }
        }
    }

    /**
     * The double cast through a raw List reads the cached device elements as WinkDevice.
     */
    public final Set<String> getAllManufacturerModels() {

        if (mAllManufacturerModels == null) {
            mAllManufacturerModels = new HashSet<>();

            for (WinkDevice winkDevice : (List<WinkDevice>) (List) CacheableApiElement.retrieveList(WinkDevice.DEVICE_TYPES)) {
                mAllManufacturerModels.add(winkDevice.getModel());
            }
        }

        return mAllManufacturerModels;
    }

    /**
     * Walks every version of the hub and joins the long descriptions of notes whose model the user
     * owns, separated by a blank line. Returns null when there are none, which tells the caller to
     * skip the warning dialog.
     */
    public final String getCriticalNotes(Hub hub) {
        String criticalNotes = null;

        List<Version> hubVersions = mVersionsMap.get(hub.getKey());

        if (hubVersions != null) {
            for (Version hubVersion : hubVersions) {

                if (hubVersion != null && hubVersion.notes != null && hubVersion.notes.critical_manufacturer_device_models != null) {
                    List<Version.Notes> notes = hubVersion.notes.critical_manufacturer_device_models;

                    for (Version.Notes note : notes) {
                        if (getAllManufacturerModels().contains(note.manufacturer_device_model)) {
                            if (criticalNotes == null) {
                                criticalNotes = note.long_description;
                            } else {
                                criticalNotes += "\n\n" + note.long_description;
                            }
                        }
                    }
                }
            }
        }

        return criticalNotes;
    }

    /**
     * Rebuilds both derived sections from mHubs and mVersionsMap, then refreshes the list.
     */
    public final void loadContent() {

        HashMap<String, Version.Notes> notesMap = new HashMap<>();

        Set<String> uniqueManufacturerModelAndChannel = new HashSet<>();
        ArrayList<String> hubKeys = new ArrayList<>();
        ArrayList<Version> versions = new ArrayList<>();

        for (Hub hub : mHubs) {
            List<Version> hubVersions = mVersionsMap.get(hub.getKey());

            if (hubVersions != null && hubVersions.size() > 0) {
                // The last element of the hub's list is taken as its current version.
                Version hubVersion = hubVersions.get(hubVersions.size() - 1);
                if (hubVersion != null) {
                    // Rows are unique per model and channel: two hubs of the same model on the
                    // same channel give one row, linked to the first of them in mHubs order.
                    String manufacturerModelAndChannel = hubVersion.manufacturer_device_model + ":" + hubVersion.channel;
                    if (!uniqueManufacturerModelAndChannel.contains(manufacturerModelAndChannel)) {
                        uniqueManufacturerModelAndChannel.add(manufacturerModelAndChannel);
                        hubKeys.add(hub.getKey());
                        versions.add(hubVersion);
                    }
                }

                for (Version version : hubVersions) {
                    if (version != null && version.notes != null && version.notes.critical_manufacturer_device_models != null) {
                        List<Version.Notes> notes = version.notes.critical_manufacturer_device_models;

                        for (Version.Notes note : notes) {
                            if (getAllManufacturerModels().contains(note.manufacturer_device_model)) {
                                // Keyed by model, so a note seen later overwrites an earlier one
                                // and each owned model appears at most once across all hubs.
                                notesMap.put(note.manufacturer_device_model, note);
                            }
                        }
                    }
                }
            }
        }

        if (mVersionInfoSection != null) {
            mVersionInfoSection.setHubsAndVersions(hubKeys, versions);
        }

        // HashMap values come out in no fixed order, so the row order of this section is not
        // stable.
        mCriticalDevicesSection.setNotes(new ArrayList<>(notesMap.values()));

        notifyDataSetChanged();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity == null) {
            return;
        }

        // Assumes the host is a BaseActivity.
        ActionBar actionBar = ((BaseActivity) activity).getSupportActionBar();
        if (actionBar != null) {
            mRestoreActionBar = actionBar.isShowing();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ObjectUpdateEvent event) {
        // Relies on Hub equality, so an event for any element not in mHubs gives -1 and is
        // ignored.
        int index = mHubs.indexOf(event.getElement());

        if (index != -1) {
            Hub hub = (Hub) event.getElement();
            // Philips hubs are wrapped the same way setHubs wraps them, so the list keeps one kind
            // of object per hub.
            if (hub.isPhilipsHub()) {
                hub = PhilipsHub.getPhilipsHub(hub);
            }
            mHubs.set(index, hub);
            loadContent();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mRestoreActionBar) {
            Utils.showActionBar(getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The fragment draws its own action bar, so the host's bar is hidden while it is in front.
        Utils.hideActionBar(getActivity());
        PhilipsManager.getManager(getActivity()).start(new PhilipsManager.PhilipsConnectionListener() {
            @Override
            public BaseActivity getActivityContext() {
                return (BaseActivity) getActivity();
            }

            @Override
            public void onPhilipsDataSetChanged() {
                // The callback can arrive after the fragment is gone, so the reload only runs
                // while it is present.
                if (isPresent()) {
                    loadContent();
                }
            }

            @Override
            public void onConnectionStateChanged(PhilipsManager.ConnectionState state) {

            }

        }, false);

        // Versions are requested again on every resume.
        fetchVersions();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The layout must contain custom_action_bar; it is assigned here, before onResume, so
        // fetchVersions can drive its spinner.
        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        mActionBar.setVisibility(View.VISIBLE);
        mActionBar.setTitle(mTitle);
        // In selectable mode the bar offers Cancel and Done; otherwise it shows only Close on the
        // right.
        if (mSelectable) {
            mActionBar.setLeftVisible(true);
            mActionBar.setLeftText(R.string.cancel);
            mActionBar.setRightText(R.string.done);
        } else {
            mActionBar.setLeftVisible(false);
            mActionBar.setRightText(R.string.close);
        }
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {

            @Override
            public void onCancel() {
                dismiss();
            }

            @Override
            public void onDone() {
                // Needs a valid mSelectedIndex and a listener set whenever the fragment is
                // selectable.
                if (mSelectable) {
                    mHubs.get(mSelectedIndex).persistAsLastUsedHub(getContext(), mAllowedModels);
                    mHubChoiceListener.selectHub(mHubs.get(mSelectedIndex));
                }
                dismiss();
            }

            @Override
            public void onEdit() {

            }
        });
        Utils.hideActionBar(getActivity());
    }

    public void setAllowedModel(List<String> allowedModels) {
        mAllowedModels = allowedModels;
    }

    public void setDisplayVersionInfoSection(boolean displayVersionInfoSection) {
        mDisplayVersionInfoSection = displayVersionInfoSection;
    }

    public void setHubChoiceListener(HubChoiceListener l) {
        mHubChoiceListener = l;
    }

    /**
     * Null entries are skipped. When not selectable, only relays, Wink hubs, Wink Hub 2 units and
     * Philips hubs are kept. In selectable mode every type is kept.
     */
    public void setHubs(Collection<Hub> hubs) {
        mHubs.clear();
        for (Hub hub : hubs) {
            if (hub != null && (mSelectable || hub.isRelay() || hub.isWinkHub() || hub.isWinkHub2() || hub.isPhilipsHub())) {
                if (hub.isPhilipsHub()) {
                    mHubs.add(PhilipsHub.getPhilipsHub(hub));
                } else {
                    mHubs.add(hub);
                }
            }
        }
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public void setSelectedIndex(int selectedIndex) {
        mSelectedIndex = selectedIndex;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public interface HubChoiceListener {
        void selectHub(Hub hub);
    }

    /**
     * One row per critical note, showing the model name and short description.
     */
    public class CriticalDevicesSection extends Section {
        public List<Version.Notes> mNotes = new ArrayList<>();

        public CriticalDevicesSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View recycledHeaderView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(recycledHeaderView);
        }

        @Override
        public int getRowCount() {
            return mNotes.size();
        }

        @Override
        public View getRowView(int position, View recycledView, ViewGroup parent) {
            VersionListViewItem view = (VersionListViewItem) recycledView;

            if (view == null) {
                view = new VersionListViewItem(getContext());
            }

            Version.Notes notes = mNotes.get(position);
            view.setTitle(notes.model_name);

            String description = notes.short_description;
            if (description == null) {
                // Falls back to the generic update text when the note has no short description.
                description = getString(R.string.default_hub_update_text);
            }

            view.setDescription(description);
            view.showWhatsNews(false);

            return view;
        }

        @Override
        public String getRowViewType(int position) {
            // Uses the same view type string as VersionInfoSection; both sections build
            // VersionListViewItem rows, so recycled views fit either one.
            return "hub.version.listview";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"hub.version.listview"};
        }

        public void setNotes(List<Version.Notes> notes) {
            mNotes = notes;
        }
    }

    /**
     * Clears the spinner once a firmware update request ends; on failure it also shows a toast
     * that names the hub.
     */
    public class FirmwareHandler extends CacheableApiElement.ResponseHandler {

        public Hub mHub;

        public FirmwareHandler(Hub hub) {
            mHub = hub;
        }

        @Override
        public void onSuccess(CacheableApiElement response) {
            // The response can arrive after the fragment is gone, so the UI is touched only while
            // it is present.
            if (isPresent()) {
                mActionBar.showProgress(false);
            }
        }

        @Override
        public void onFailure(Throwable e, String errorResponse) {
            if (isPresent()) {
                mActionBar.showProgress(false);
                String hubString = getString(HubUtil.getAbbrDisplayRes(mHub));
                String format = getString(R.string.update_failed_format);
                String message = String.format(format, hubString);
                Utils.showToast(getContext(), message, false);
            }
        }
    }

    public class HubsSection extends Section {

        public HubsSection(Context context) {
            super(context);
        }

        @Override
        public int getChoiceMode() {
            return ListView.CHOICE_MODE_SINGLE;
        }

        @Override
        public View getHeaderView(View recycledHeaderView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(recycledHeaderView);
        }

        @Override
        public int getRowCount() {
            return mHubs.size();
        }

        @Override
        public View getRowView(int position, View recycledView, ViewGroup parent) {
            HubUpdateListViewItem view = (HubUpdateListViewItem) recycledView;
            if (view == null) {
                view = new HubUpdateListViewItem(getActivity());
            }
            final Hub hub = mHubs.get(position);
            view.setTitle(hub.getName());

            // Order decides the status: offline applies only when the hub is not updating, then
            // updating, then update needed, and the up-to-date state otherwise.
            if (!hub.hasConnection(getActivity()) && !hub.getUpdating(getActivity())) {
                view.setSubTitle(getString(R.string.offline));
                view.setIconRes(R.drawable.ic_wifi_offline, R.color.wink_red);
                view.setButtonTextAndListener(null, null);
            } else if (hub.getUpdating(getActivity())) {
                if (hub.getUpdatingDevices(getActivity())) {
                    view.setSubTitle(getString(R.string.updating_devices));
                } else {
                    view.setSubTitle(getString(R.string.updating));
                }
                view.setIconRes(R.drawable.ic_update, R.color.wink_blue);
                view.setButtonTextAndListener(null, null);
            } else if (hub.getUpdateNeeded(getActivity())) {
                view.setSubTitle(getString(R.string.firmware_update_required));
                view.setIconRes(0, 0);
                view.setButtonTextAndListener(getString(R.string.update), new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // If any critical notes apply, the user must confirm them in a dialog
                        // before the update starts.
                        String criticalNotes = getCriticalNotes(hub);

                        if (criticalNotes != null) {
                            showCriticalNotesDialog(criticalNotes, v, hub);
                        } else {
                            updateFirmware(v, hub);
                        }
                    }
                });
            } else {
                view.setSubTitle(null);
                view.setCheckable(mSelectable);

                if (mSelectable) {
                    // Only the row at mSelectedIndex is checked.
                    setItemChecked(position, (position == mSelectedIndex));
                    view.setIconRes(0, 0);
                } else {
                    view.setIconRes(R.drawable.ic_check_mark, R.color.wink_green);
                }
                view.setButtonTextAndListener(null, null);
            }
            return view;
        }

        @Override
        public String getRowViewType(int position) {
            return HubUpdateListViewItem.class.getSimpleName();
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{HubUpdateListViewItem.class.getSimpleName()};
        }

        @Override
        public boolean isRowEnabled(int position) {
            final Hub hub = mHubs.get(position);
            // A row can be picked only in selectable mode, and only for a connected hub that is
            // neither updating nor waiting for an update.
            return mSelectable && hub.hasConnection(getActivity()) && !hub.getUpdateNeeded(getActivity()) && !hub.getUpdating(getActivity());
        }

        @Override
        public void onItemClick(boolean header, int position) {
            // Stores the tapped row so Done reports that hub.
            mSelectedIndex = position;
            setItemChecked(position, true);
        }

        public final void showCriticalNotesDialog(String criticalNotes, final View view, final Hub hub) {
            WinkDialogBuilder dialogBuilder = new WinkDialogBuilder(getActivity());

            dialogBuilder.setTitle(R.string.important);
            dialogBuilder.setMessage(criticalNotes);
            // A null callback means Cancel just closes the dialog.
            dialogBuilder.setNegativeButton(R.string.cancel, null);
            dialogBuilder.setPositiveButton(R.string.update_now, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    updateFirmware(view, hub);
                }
            });

            MaterialDialog dialog = dialogBuilder.create();

            dialog.show();
        }

        public final void updateFirmware(View view, final Hub hub) {
            // Hides the tapped update button so it cannot be pressed twice; the spinner runs until
            // FirmwareHandler gets the response.
            view.setVisibility(View.INVISIBLE);
            mActionBar.showProgress(true);
            hub.updateFirmware(getActivity(), new FirmwareHandler(hub));
        }
    }

    /**
     * mAssociatedHubKeys and mVersions are parallel: the key at index i is the hub whose list
     * supplied the version at index i.
     */
    public class VersionInfoSection extends Section {
        public List<Version> mVersions = new ArrayList<>();
        public List<String> mAssociatedHubKeys = new ArrayList<>();

        public VersionInfoSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View recycledHeaderView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(recycledHeaderView);
        }

        @Override
        public int getRowCount() {
            return mVersions.size();
        }

        @Override
        public View getRowView(int position, View recycledView, ViewGroup parent) {
            VersionListViewItem view = (VersionListViewItem) recycledView;

            if (view == null) {
                view = new VersionListViewItem(getContext());
            }

            Version version = mVersions.get(position);
            String hubKey = mAssociatedHubKeys.get(position);
            // A result of 0 means no display name for this model, so the generic hub label is
            // used.
            int modelName = HubUtil.getDisplayRes(version.manufacturer_device_model);

            if (modelName == 0) {
                modelName = R.string.hub;
            }

            view.setTitle(getString(modelName));

            String description = version.notes != null ? version.notes.short_description : null;
            if (description == null) {
                description = getString(R.string.default_hub_update_text);
            }

            view.setDescription(description);

            // Reads all versions for the row's hub; only those with a long description are turned
            // into JSON for the release detail screen.
            List<Version> hubVersions = mVersionsMap.get(hubKey);
            final ArrayList<String> versionsAsJson = new ArrayList<>();
            for (Version v : hubVersions) {
                if (v.notes != null && v.notes.long_description != null) {
                    versionsAsJson.add(v.toJSON());
                }
            }
            // The "what's new" link appears only when at least one version has a long description.
            view.showWhatsNews(versionsAsJson.size() > 0);
            view.setWhatsNewClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle args = new Bundle();
                    // The detail screen receives the JSON strings under the "version" key.
                    args.putStringArrayList("version", versionsAsJson);

                    GenericFragmentWrapperActivity.startWithFragment(getContext(), HubReleaseDetailFragment.class, args);
                }
            });

            return view;
        }

        @Override
        public String getRowViewType(int position) {
            return "hub.version.listview";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"hub.version.listview"};
        }

        /**
         * Both lists must have the same length, since rows index into them together.
         */
        public void setHubsAndVersions(List<String> hubKeys, List<Version> versions) {
            mAssociatedHubKeys = hubKeys;
            mVersions = versions;
        }
    }
}
