/*
 * Detail screen for one linked service, built entirely from fragment arguments, showing its
 * devices, an optional explanation, an optional relink button and an unlink button. onCreate reads
 * the arguments and filters all stored devices down to this service's top-level devices, and
 * createSections then chooses sections from the invalidated flag, the relink method and the
 * service type. While the service is valid, each device row is a switch that un-hides the device
 * or deletes it; when the service is invalidated, the rows show a danger icon instead. Unlinking
 * asks for confirmation, deletes the service on the server, removes it from the persisted list,
 * fetches all devices again and finishes the activity.
 */
package com.ralrevik.android.wink.core.engine.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.speaker.Speaker;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.provisioning.WebviewAuthFragment;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LinkedDeviceDetailFragment extends SectionalListFragment {
    public static final Logger log = LoggerFactory.getLogger(LinkedDeviceDetailFragment.class);
    /**
     * Devices are matched against this id, and unlinking looks up and deletes the cached service
     * with it.
     */
    public String mLinkedServiceId;
    /**
     * Decides whether the explanation is shown and which service the relink flow opens.
     */
    public String mLinkedServiceType;
    public String mLinkedServiceTitle;
    public String mLinkedServiceEmail;
    /**
     * When true, device rows become read-only warnings, and together with an "oauth" relink method
     * it also brings the relink button.
     */
    public boolean mIsLinkedServiceInvalidated;
    public String mLinkedServiceRelinkMethod;
    /**
     * Devices of this service that passed the filter in onCreate; it is null before then, and the
     * row count is 0.
     */
    public List<WinkDevice> mDeviceList;
    /**
     * Set only when the filter kept no devices; it replaces the "missing devices" explanation with
     * the "no devices" text.
     */
    public boolean mHasNoDevices;

    public LinkedDeviceDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set; a missing string key yields null, and mLinkedServiceId and
        // mLinkedServiceType are used with equals below, so both must be supplied.
        mLinkedServiceId = getArguments().getString("linked_service_id_extra");
        mLinkedServiceType = getArguments().getString("linked_service_type_extra");
        mLinkedServiceTitle = getArguments().getString("linked_service_title_extra");
        mLinkedServiceEmail = getArguments().getString("linked_service_email_extra");
        mIsLinkedServiceInvalidated = getArguments().getBoolean("linked_service_invalidated_extra");
        mLinkedServiceRelinkMethod = getArguments().getString("linked_service_relink_method_extra");
        Utils.setActionBarTitle(getActivity(), mLinkedServiceTitle, mLinkedServiceEmail);

        List<WinkDevice> winkDeviceList = WinkDevice.retrieveAllDevices();
        mDeviceList = new ArrayList<>();
        for (WinkDevice device : winkDeviceList) {
            // Non-speaker devices always pass this check, and speakers that are not group
            // coordinators are left out.
            boolean useSpeaker = true;
            if (device instanceof Speaker) {
                useSpeaker = ((Speaker) device).isGroupCoordinator();
            }
            // Keeps devices of this service that are not "sonos_household" and are either
            // ungrouped or are a gang themselves; for example, a light with a gang id is dropped,
            // while its gang (type "gang") is kept.
            if (useSpeaker &&
                    mLinkedServiceId.equals(device.getLinkedServiceId()) &&
                    !"sonos_household".equals(device.getType()) &&
                    (device.getGangId() == null || ( device.getGangId() != null &&
                            "gang".equals(device.getType()))))  { //add all top-level gangs
                mDeviceList.add(device);
            }
        }

        if (mDeviceList.size() == 0) {
            mHasNoDevices = true;
        }

        // The device list was built after the sections may already exist, so the adapter is told
        // to refresh.
        notifyDataSetChanged();
    }

    @Override
    public void createSections() {
        addSection(new LinkedDeviceSection(getActivity()));

        // An invalidated oauth service gets its explanation plus a relink button; otherwise, every
        // type except sonos, google_home and amazon_alexa gets an explanation. The unlink section
        // is always added last.
        if ("oauth".equals(mLinkedServiceRelinkMethod) && mIsLinkedServiceInvalidated) {
            String explanation = String.format(getString(R.string.invalidated_linked_devices_text),mLinkedServiceTitle);
            addSection(new ExplanationSection(getActivity(), explanation));
            //the linked service has been auth invalidated so show a relink button
            addSection(new EditLinkedServiceSection(getActivity()));
        } else if (!mLinkedServiceType.equals("sonos") && !mLinkedServiceType.equals("google_home") && !mLinkedServiceType.equals("amazon_alexa")) {
            String explanation = String.format(getString(R.string.missing_linked_devices_text),mLinkedServiceTitle);
            // With no matching devices, the generic "no devices" text replaces the formatted
            // "missing devices" text.
            if (mHasNoDevices) {
                explanation = getString(R.string.no_devices_for_linked_service_text);
            }
            addSection(new ExplanationSection(getActivity(), explanation));
        }
        addSection(new UnlinkLinkedServiceSection(getActivity()));
    }

    public class LinkedDeviceSection extends Section {

        public LinkedDeviceSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, R.string.show_linked_devices);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{
                    "IconTextDetailListViewItem-Horiz",
                    "SwitchListViewItem",
            };
        }

        @Override
        public String getRowViewType(int row) {
            // Every row uses the same type, chosen only by whether the service is invalidated.
            if (mIsLinkedServiceInvalidated) {
                return "IconTextDetailListViewItem-Horiz";
            } else {
                return "SwitchListViewItem";
            }
        }

        @Override
        public int getRowCount() {
            return mDeviceList != null ? mDeviceList.size() : 0;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            final WinkDevice winkDevice = mDeviceList.get(row);
            String title = winkDevice.name;
            if (mIsLinkedServiceInvalidated) {
                // Invalidated rows show only the name with a red danger icon and offer no switch.
                return mFactory.getIconTextIconListViewItem(convertView, 0,0, title,null, R.drawable.ic_danger, R.color.wink_red, null);
            } else {
                // The switch starts on when the device has no hidden-at value, meaning it is not
                // hidden.
                boolean enabled = winkDevice.getHiddenAt() == null;
                return mFactory.getSwitchListViewItem(convertView, title, enabled, new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Turning the switch on clears hiddenAt and sends the device without
                        // desired state; turning it off deletes the device on the server. Failure
                        // in either case only shows the same toast.
                        if(isChecked) {
                            winkDevice.setHiddenAt(null);
                            winkDevice.updateWithoutDesiredState(getContext(), new WinkDevice.ResponseHandler() {
                                @Override
                                public void onFailure(Throwable error, String serverResponse) {
                                    Utils.showToast(LinkedDeviceSection.this.getContext(), R.string.device_delete_network_failure);
                                }
                            });
                        } else {
                            winkDevice.delete(getContext(), new CacheableApiElement.DeleteResponseHandler() {
                                @Override
                                public void onFailure(Throwable error, String serverResponse){
                                    Utils.showToast(LinkedDeviceSection.this.getContext(), R.string.device_delete_network_failure);
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    public class UnlinkLinkedServiceSection extends Section {

        public UnlinkLinkedServiceSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Negative"};
        }

        @Override
        public String getRowViewType(int row) {
            return "ButtonListViewItem-Negative";
        }

        @Override
        public int getRowCount() {
            // A single row holds the unlink button.
            return 1;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            return mFactory.getButtonListViewItem(convertView, mContext.getString(R.string.unlink_linked_service), R.layout.listview_item_negative_button,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            WinkDialogBuilder dialogBuilder = new WinkDialogBuilder(getActivity());
                            dialogBuilder.setTitle(String.format(getString(R.string.unlink_linked_service_question), mLinkedServiceTitle));
                            dialogBuilder.setMessage(String.format(getString(R.string.unlink_linked_service_text), mLinkedServiceTitle));
                            dialogBuilder.setPositiveButton(R.string.unlink, new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    // The service is read from the cache; if it is not found,
                                    // confirming the dialog does nothing.
                                    final LinkedService linkedService = (LinkedService) CacheableApiElement.retrieve("linked_service", mLinkedServiceId);
                                    if (linkedService != null) {
                                        linkedService.delete(getContext(), new CacheableApiElement.DeleteResponseHandler() {
                                            @Override
                                            public void onSuccess() {
                                                // Calls the base handler first, then removes the
                                                // service from the persisted list so cached data
                                                // stops listing it.
                                                super.onSuccess();
                                                log.debug("deleted linked service from API");
                                                List<LinkedService> linkedServices = LinkedService.retrieveAll();
                                                linkedServices.remove(linkedService);
                                                LinkedService.persistAll(linkedServices, null);
                                                // Fetches all devices again so the cache reflects
                                                // the unlink; the activity finishes on both success
                                                // and failure, but only while isPresent() is true.
                                                WinkDevice.fetchAndPersistAll(UnlinkLinkedServiceSection.this.getContext(), new WinkDevice.ListResponseHandler() {
                                                    @Override
                                                    public void onFailure(Throwable error, String serverResponse) {
                                                        if (isPresent()) {
                                                            getActivity().finish();
                                                        }
                                                    }

                                                    @Override
                                                    public void onSuccess(WinkDevice[] winkDevices) {
                                                        if (isPresent()) {
                                                            getActivity().finish();
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(Throwable error, String serverResponse) {
                                                // On failure the service stays linked, the error is
                                                // logged and a toast is shown, and the screen stays
                                                // open.
                                                super.onFailure(error, serverResponse);
                                                log.error("failed to delete linked service from API", error);
                                                Utils.showToast(UnlinkLinkedServiceSection.this.getContext(), R.string.service_delete_network_failure);
                                            }
                                        });
                                    }
                                }
                            });
                            // The cancel button is given no callback.
                            dialogBuilder.setNegativeButton(R.string.cancel, null);
                            dialogBuilder.show();

                        }
                    });
        }
    }

    public class EditLinkedServiceSection extends Section {

        public EditLinkedServiceSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"ButtonListViewItem-Action"};
        }

        @Override
        public String getRowViewType(int row) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public int getRowCount() {
            // A single row holds the relink button.
            return 1;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            return mFactory.getButtonListViewItem(convertView, mContext.getString(R.string.relink_linked_service), R.layout.listview_item_action_button,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            // Starts web-based authorization for this service's type, with no
                            // extra callback.
                            WebviewAuthFragment.showWithLinkedServiceType(getActivity(), mLinkedServiceType, null);
                        }
                    });
        }
    }

    public class ExplanationSection extends Section {
        /**
         * Text shown as the single row, chosen by createSections before the section is added.
         */
        public String mText;
        public ExplanationSection(Context context, String text) {
            super(context);
            mText = text;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[]{"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public String getRowViewType(int row) {
            return "IconTextDetailListViewItem-Horiz";
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getRowView(int row, View convertView, ViewGroup parent) {
            IconTextDetailListViewItem item = mFactory.getTextListViewItem(convertView, mText);
            // Centered text on a transparent background, so the row reads as a note rather than a
            // tappable item.
            item.setTitleGravity(Gravity.CENTER_HORIZONTAL);
            item.setBackground(R.color.transparent);
            return item;
        }
    }
}
