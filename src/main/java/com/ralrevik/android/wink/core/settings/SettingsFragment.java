/*
 * Builds the settings screen for one device as a list of sections, fills them from the device, its
 * product, its hub and its user list, and handles deleting the device. createSections adds the
 * sections in display order. createAdapter, which runs only when mDevice is non-null, starts a UPC
 * lookup, a user-list fetch, a cached user load and a hub update request. The answers come back
 * through callbacks and ObjectUpdateEvent and are stored in shared fields (mProduct, mHub, the
 * user fields, mLocation). loadContent or notifyDataSetChanged then lets the sections redraw from
 * those fields. Delete goes through a confirmation dialog into deleteDevice, which chooses between
 * Z-Wave failed-node removal, a deprovisioning flow, removing only the current user's share, or a
 * full delete.
 */
package com.ralrevik.android.wink.core.settings;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.Upc;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.WinkDeviceUser;
import com.ralrevik.android.wink.api.WinkObjectReference;
import com.ralrevik.android.wink.api.events.ObjectUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestObjectUpdateEvent;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.api.winkmicroapi.base.WinkMicroAPI;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.EditNameSection;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;
import com.ralrevik.android.wink.core.WinkCoreApplication;
import com.ralrevik.android.wink.core.listviewitem.DeviceHeaderView;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning_one_page.lookout_bundle.LookoutBundle;
import com.ralrevik.android.wink.core.sectionallist.HelpSection;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.TemperatureUnitSection;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;
import com.ralrevik.android.wink.core.util.location.EditLocationActivity;

import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.client.HttpResponseException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingsFragment extends DeviceSettingsFragment {
    public static final Logger log = LoggerFactory.getLogger(SettingsFragment.class);
    /**
     * Passed to startActivityForResult by startEditLocation. onActivityResult does not compare it;
     * it acts on any result whose data carries a "location" extra.
     */
    public static final int LOCATION_PICKER_REQUEST_CODE = 0;
    public UsersSection mUsersSection = null;
    public HelpSection mHelpSection;
    /**
     * Filled by loadUsers with the users who cannot manage sharing.
     */
    public List<WinkDeviceUser> mCurrentUsers;
    /**
     * After loadUsers this holds every user: those who can manage sharing first, then the rest
     * from mCurrentUsers.
     */
    public List<WinkDeviceUser> mCurrentOwners;
    /**
     * Set by loadUsers to the entry whose user_id matches the authenticated user, or null if no
     * entry matches. deleteDevice treats null as a failure for any type other than "group".
     */
    public WinkDeviceUser mCurrentUser;
    /**
     * Copy of mCurrentUser.canManageSharing(), or false when the user was not found. It picks the
     * delete confirmation text and is required for the Z-Wave path in deleteDevice.
     */
    public boolean mCurrentUserCanManageSharing;
    public ControllerSection mControllerSection = null;
    public DeleteSection mDeleteSection = null;
    public String mObjectType;
    public DeviceHeaderSection mDeviceHeaderSection;
    public EditNameSection mEditNameSection;
    public LocationSection mLocationSection;
    public NotificationSection mNotificationSection;
    public SettingsSection mSettingsSection;
    public TemperatureUnitSection mUnitSection;
    public VersionSection mVersionSection;
    public ZWaveReplaceSection mZwaveReplaceSection;
    public ZWaveRemoveSection mZwaveRemoveSection;
    /**
     * Text shown by LocationSection. It can come from the device's location, the hub's location,
     * reverse geocoding, the location picker result, or the "unknown" string.
     */
    public String mLocation = null;
    /**
     * Null until fetchUPC finds a matching product, so every use in the help and delete logic
     * checks it first.
     */
    public Product mProduct;
    /**
     * Set only by onEventMainThread when an update for this device's hub arrives. deleteDevice
     * needs it for the Z-Wave path.
     */
    public Hub mHub;
    /**
     * Shared with the users section through getUsersSection, so a list fetched from either place
     * ends up in loadUsers. The isPresent checks drop answers that arrive after the fragment is
     * gone.
     */
    public WinkDeviceUser.ListResponseHandler mUserListResponseHandler = new WinkDeviceUser.ListResponseHandler() {
        @Override
        public void onSuccess(List<WinkDeviceUser> responseElement) {
            if (isPresent()) {
                loadUsers(responseElement);
            }
        }

        @Override
        public void onFailure(Throwable e, String error_message) {
            if (isPresent()) {
                // A 404 means the device no longer exists, so the host activity is closed. The
                // failure toast is still shown after the finish call.
                if (e instanceof HttpResponseException &&
                        ((HttpResponseException) e).getStatusCode() == HttpStatus.SC_NOT_FOUND) {
                    SettingsFragment.this.getActivity().finish();
                }
                Utils.showToast(SettingsFragment.this.getContext(), R.string.failure_general, false);
            }
        }
    };


    /**
     * Given to the delete section by getDeleteSection. It shows a confirmation dialog and only
     * calls deleteDevice on the positive button.
     */
    public DeleteSection.DeleteDeviceListener mDeleteDeviceListener = new DeleteSection.DeleteDeviceListener() {
        @Override
        public void handleDelete() {
            WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
            String objectName = mDevice.getDisplayName(getActivity());
            builder.setTitle(String.format(getString(R.string.device_settings_delete_action), objectName));
            // The linked service is looked up in the cache only when the device has a linked
            // service id. Finding one selects the linked-service confirmation message instead of
            // deleteConfirmRes.
            LinkedService linkedService = mDevice.getLinkedServiceId() == null ? null :
                    (LinkedService) CacheableApiElement.retrieve("linked_service", mDevice.getLinkedServiceId());
            if (linkedService == null) {
                builder.setMessage(String.format(getString(deleteConfirmRes()), objectName));
            } else {
                builder.setMessage(String.format(getString(R.string.device_delete_confirmation_message_linked_service), objectName));
            }
            builder.setPositiveButton(R.string.device_delete_confirmation_positive_action, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // Checked again at click time because deleteDevice dereferences mDevice
                    // throughout.
                    if (mDevice != null) {
                        deleteDevice();
                    }
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.show();
        }
    };

    /**
     * Adds name, model and status first, then version, then the controller section, in that
     * display order.
     */
    public void addDeviceInfoSections() {
        addNameModelAndStatusSections();
        addVersionSection();
        mControllerSection = getControllerSection();
        addSection(mControllerSection);
    }

    public void addHeaderSection() {
        mDeviceHeaderSection = new DeviceHeaderSection(getActivity());
        addSection(mDeviceHeaderSection);
    }

    public void addLocationSection() {
        mLocationSection = new LocationSection(getActivity());
        addSection(mLocationSection);
    }

    public void addNameModelAndStatusSections() {
        mEditNameSection = new EditNameSection(getActivity());
        addSection(mEditNameSection);

        ModelSection modelSection = getModelSection();
        if (modelSection != null) {
            addSection(modelSection);
        }

        // The status section is left out for devices that have a remote control. getStatusSection
        // may be overridden to return null, which also skips it.
        if (!mDevice.hasRemoteControl(getActivity())) {
            StatusSection statusSection = getStatusSection();
            if (statusSection != null) {
                addSection(statusSection);
            }
        }
    }

    public void addNotificationSection() {
        mNotificationSection = new NotificationSection(getActivity());
        addSection(mNotificationSection);
    }

    public void addSettingsSection() {
        mSettingsSection = new SettingsSection(getActivity());
        addSection(mSettingsSection);
    }

    /**
     * getDeleteSection may return null to leave the delete row out. The two Z-Wave sections are
     * added here empty and receive the device later through setDevice in loadContent.
     */
    public void addUsersHelpAndDeleteSections() {
        mUsersSection = getUsersSection();
        addSection(mUsersSection);
        mHelpSection = getHelpSection();
        addSection(mHelpSection);
        mDeleteSection = getDeleteSection();
        if (mDeleteSection != null) {
            addSection(mDeleteSection);
        }
        mZwaveReplaceSection = new ZWaveReplaceSection(getActivity());
        addSection(mZwaveReplaceSection);
        mZwaveRemoveSection = new ZWaveRemoveSection(getActivity());
        addSection(mZwaveRemoveSection);
    }

    public void addVersionSection() {
        mVersionSection = new VersionSection(getActivity());
        addSection(mVersionSection);
    }

    /**
     * Does nothing without a device. fetchUsersList asks the server through
     * mUserListResponseHandler, while retrieveUsersList loads
     * WinkDeviceUser.retrieveAllUsersForDevice straight into loadUsers. The hub is requested by
     * event, and the reply arrives as an ObjectUpdateEvent in onEventMainThread. A device with no
     * hub id shows "unknown" as its location.
     */
    @Override
    public void createAdapter() {
        if (mDevice != null) {
            super.createAdapter();
            fetchUPC();
            fetchUsersList();
            retrieveUsersList();
            if (mDevice.getHubId() != null) {
                WinkObjectReference objectReference = new WinkObjectReference("hub", mDevice.getHubId());
                EventBus.getDefault().post(new RequestObjectUpdateEvent(objectReference));
            } else {
                mLocation = getString(R.string.unknown);
            }
        }
    }

    /**
     * The call order here is the order the sections appear on screen.
     */
    @Override
    public void createSections() {
        addHeaderSection();
        addDeviceInfoSections();
        addNotificationSection();
        addSettingsSection();
        addLocationSection();

        addUsersHelpAndDeleteSections();
    }

    /**
     * Users who can manage sharing get the "all" confirmation text; everyone else gets the plain
     * one.
     */
    public int deleteConfirmRes() {
        if (mCurrentUserCanManageSharing) {
            return R.string.device_delete_confirmation_message_all;
        }

        return R.string.device_delete_confirmation_message;
    }

    /**
     * Picks one delete path. Take a Z-Wave device with a hub id, a loaded hub and a user who
     * manages sharing. If it is disconnected, a remove_failed_node command with its local id is
     * sent and the method returns. If it is connected and the product has a deprovisioning
     * version, or the type has a generic flow UPC, a deprovisioning activity opens instead. Every
     * other case falls through to the API delete below.
     */
    public void deleteDevice() {
        boolean openDeprovisioning = false;
        // All four conditions must hold. Otherwise, for example for a user without sharing rights,
        // the device goes straight to the API delete.
        if ("zwave".equalsIgnoreCase(mDevice.radio_type) && mDevice.getHubId() != null && mHub != null && mCurrentUserCanManageSharing) {
            // A disconnected Z-Wave device is removed from the hub as a failed node
            if (!mDevice.getDisplayBooleanValue("connection", true)) {
                if (mHub != null) {
                    mHub.sendZWaveCommand(getContext(), Hub.ZwaveCommands.remove_failed_node, mDevice.getLocalId(), new BaseResponseHandler() {
                        @Override
                        public void onSuccess(String element) {
                            Utils.showToast(getContext(), R.string.zwave_command_sent);
                        }

                        @Override
                        public void onFailure(Throwable e, String error_message) {
                            Utils.showToast(getContext(), R.string.zwave_command_failure);
                        }
                    });
                }
                // Returns whatever the command's outcome. The toast reports the result, and no API
                // delete follows.
                return;
            }

            // The product's own provisioning UPC is preferred. The generic flow UPC for the device
            // type is only the fallback.
            if (mDevice.upc_id != null && mProduct != null && mProduct.getDeprovisioningVersion() != null) {
                openDeprovisioning = true;
                String provisioningUpc = mProduct.getProvisioningUpc();
                openDeprovisioningFlow(provisioningUpc);
            } else if (Product.getGenericFlowUpc(mDevice.getType()) != null) {
                openDeprovisioning = true;
                String provisioningUpc = Product.getGenericFlowUpc(mDevice.getType());
                openDeprovisioningFlow(provisioningUpc);
            }
        }

        if (!openDeprovisioning) {
            // A null current user means the user list is missing or does not include the
            // authenticated user. Groups are exempt because fetchUsersList never fetches users for
            // them.
            if (mCurrentUser == null && !"group".equals(mDevice.getType())) {
                if (isPresent()) {
                    Utils.showToast(getContext(), R.string.device_delete_network_failure);
                }
                return;
            }

            // On success: clear the micro API caches, clear the local device, then prompt for a
            // reset if the product is sleepy, otherwise close the screen. Nothing happens if the
            // fragment is no longer present.
            CacheableApiElement.DeleteResponseHandler responseHandler = new CacheableApiElement.DeleteResponseHandler() {
                @Override
                public void onSuccess() {
                    if (isPresent()) {
                        WinkMicroAPI.clearCaches();
                        if (mDevice != null) {
                            mDevice.clear(getActivity());
                        } else {
                            log.warn("mDevice was null!");
                        }
                        if (mProduct != null && mProduct.isSleepy()) {
                            promptToResetDevice();
                        } else {
                            getActivity().finish();
                        }
                    }
                }

                @Override
                public void onFailure(Throwable error, String message) {
                    Utils.showToast(getContext(), R.string.device_delete_network_failure);
                }
            };

            // Users who cannot manage sharing only remove their own access
            if (mDevice.canBeShared(getActivity()) && !mCurrentUser.canManageSharing()) {
                WinkDeviceUser.deleteShareControl(getActivity(), mDevice, "me", responseHandler);
            } else {
                mDevice.delete(getActivity(), responseHandler);
            }
        }
    }

    /**
     * Walks the UPC codes of the supported device and takes the first product whose locale is null
     * or equals the current configuration locale. It then stops after refreshing the content. For
     * example, codes [A, B] where A has another locale and B has none give B. If no code matches,
     * mProduct stays null and nothing is redrawn.
     */
    public final void fetchUPC() {
        Upc.fetch(getActivity(), mDevice.upc_id, new CacheableApiElement.ResponseHandler() {
            @Override
            public void onSuccess(CacheableApiElement responseElement) {
                if (isPresent()) {
                    Upc upc = (Upc) responseElement;
                    if (upc != null && upc.getSupportedDevice() != null) {
                        String[] upcCodes = upc.getSupportedDevice().getUpcCodes();
                        if (upcCodes != null) {
                            for (String upcCode : upcCodes) {
                                Product product = Product.getProduct(getActivity().getApplicationContext(), upcCode);
                                if (product != null && (product.getLocale() == null || product.getLocale().equals(getResources().getConfiguration().locale))) {
                                    mProduct = product;
                                    loadContent();
                                    notifyDataSetChanged();
                                    return;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    public final void fetchUsersList() {
        // Groups have no user list, so none is requested for them.
        if (mDevice != null && !"group".equals(mDevice.getType())) {
            WinkDeviceUser.fetchUsers(getActivity(), mDevice, mUserListResponseHandler);
        }
    }

    /**
     * The anonymous section reads mDevice from the fragment on each call, so it always sees the
     * current device object.
     */
    public ControllerSection getControllerSection() {
        ControllerSection section = new ControllerSection(getActivity()) {
            @Override
            public WinkDevice getDevice() {
                return SettingsFragment.this.mDevice;
            }
        };
        return section;
    }

    public DeleteSection getDeleteSection() {
        DeleteSection section = new DeleteSection(getActivity()) {
            @Override
            public String getDisplayType() {
                // Outlink devices get the outlink label. All others get the label from
                // getDisplayType.
                if (SettingsFragment.this.mDevice != null && SettingsFragment.this.mDevice.isOutlinkDevice()) {
                    return getString(R.string.outlink);
                }
                return SettingsFragment.this.getDisplayType();
            }

            @Override
            public DeleteSection.DeleteDeviceListener getDeleteDeviceListener() {
                return mDeleteDeviceListener;
            }
        };
        return section;
    }

    /**
     * Depends on mObjectType, which onResume reads from the fragment arguments.
     */
    public String getDisplayType() {
        return getString(ObjectUtil.getStringRes(mObjectType));
    }

    public HelpSection getHelpSection() {
        HelpSection helpSection = new HelpSection(getActivity()) {
            @Override
            public boolean hasTutorial() {
                return SettingsFragment.this.hasTutorial();
            }

            @Override
            public boolean hasFAQ() {
                return mProduct != null && mProduct.getFaqUrl() != null;
            }

            @Override
            public boolean hasUserManual() {
                return mProduct != null && mProduct.getUserManual() != null;
            }

            @Override
            public boolean hasInstallationTips() {
                // Installation tips are offered only when the product's primary UPC equals the
                // first entry of one of these three UPC arrays.
                return mProduct != null && (Product.WINK_MOTION_SENSOR[0].equals(mProduct.getPrimaryUpc()) ||
                        Product.WINK_DOOR_WINDOW[0].equals(mProduct.getPrimaryUpc()) ||
                        Product.WINK_SIREN[0].equals(mProduct.getPrimaryUpc()));
            }

            @Override
            public void onItemClick(boolean sectionIsExpanded, int itemPosition) {
                // The row index fields belong to HelpSection and are compared in this order. A
                // position that matches none of them does nothing.
                if (itemPosition == mUserManualRow) {
                    showUserManual();
                } else if (itemPosition == mProductFAQRow) {
                    showFAQ();
                } else if (itemPosition == mTutorialRow) {
                    showTutorial();
                } else if (itemPosition == mInstallationTipsRow) {
                    LookoutBundle.showInstallationTips(getContext(), SettingsFragment.this.mDevice);
                }
            }
        };

        return helpSection;
    }

    public ModelSection getModelSection() {
        return new ModelSection(getActivity(), mDevice);
    }

    public StatusSection getStatusSection() {
        StatusSection section = new StatusSection(getActivity()) {
            @Override
            public WinkDevice getDevice() {
                return SettingsFragment.this.mDevice;
            }
        };

        return section;
    }

    public UsersSection getUsersSection() {
        UsersSection section = new UsersSection(getActivity()) {
            @Override
            public String getDisplayType() {
                return SettingsFragment.this.getDisplayType();
            }

            @Override
            public WinkDevice getDevice() {
                return SettingsFragment.this.mDevice;
            }

            @Override
            public WinkDeviceUser.ListResponseHandler getResponseHandler() {
                return mUserListResponseHandler;
            }
        };

        return section;
    }

    /**
     * Checks for an onboarding dialog class registered for mObjectType with the application. The
     * cast assumes the application is a WinkCoreApplication.
     */
    public boolean hasTutorial() {
        WinkCoreApplication application = (WinkCoreApplication) getActivity().getApplication();
        return application.getOnboardingDialogClass(mObjectType) != null;
    }

    @Override
    public void loadContent() {
        if (isAdded()) {
            // The title is only set while the fragment is attached, since it needs the activity
            // and string resources.
            setActionBarName(mDevice.getDisplayName(getActivity()), getString(ObjectUtil.getStringRes(mDevice)));
        }

        // Each section is null-checked because it exists only if createSections, or an override,
        // created it.
        if (mEditNameSection != null) {
            mEditNameSection.setElement(mDevice, mProduct);
        }

        if (mZwaveReplaceSection != null) {
            mZwaveReplaceSection.setDevice(mDevice);
        }

        if (mZwaveRemoveSection != null) {
            mZwaveRemoveSection.setDevice(mDevice);
        }

        if(mDeleteSection != null) {
            mDeleteSection.setDevice(mDevice);
        }
        if(mUnitSection != null) {
            mUnitSection.setDevice(mDevice);
        }

        if (mVersionSection != null) {
            if (mDevice != null && mDevice instanceof WinkDevice) {
                mVersionSection.setDevice(mDevice);
            }
        }
        if (mNotificationSection != null) {
            mNotificationSection.setDevice(mDevice);
        }
        if (mSettingsSection != null) {
            mSettingsSection.setDevice(mDevice);
        }
        // Only a non-hub device with a non-empty location overrides mLocation. Otherwise the value
        // taken from the hub, from reverse geocoding or the "unknown" default is kept.
        if (mLocationSection != null && !(mDevice instanceof Hub) && (mDevice.location != null && !mDevice.location.isEmpty())) {
            mLocation = mDevice.location;
        }

        // The parent's loadContent runs last, after every section has been given the device.
        super.loadContent();
    }

    /**
     * Rebuilds all user state from scratch. Example: [U1 manager, me non-manager, U3 manager]
     * gives owners [U1, U3], then [U1, U3, me]; mCurrentUser becomes me and
     * mCurrentUserCanManageSharing becomes false. An empty list leaves mCurrentUser null and both
     * lists empty.
     */
    public final void loadUsers(List<WinkDeviceUser> deviceUsers) {
        mCurrentUser = null;
        mCurrentUserCanManageSharing = false;
        mCurrentUsers = new ArrayList<>();
        mCurrentOwners = new ArrayList<>();
        for (WinkDeviceUser deviceUser : deviceUsers) {
            // Relies on User.retrieveAuthUser returning a user. Entries with a null user_id are
            // never taken as the current user.
            if (deviceUser.user_id != null && deviceUser.user_id.equals(User.retrieveAuthUser().getId())) {
                mCurrentUser = deviceUser;
                mCurrentUserCanManageSharing = deviceUser.canManageSharing();
            }
            if (deviceUser.canManageSharing()) {
                mCurrentOwners.add(deviceUser);
            } else {
                mCurrentUsers.add(deviceUser);
            }
        }

        // Owners come first, followed by the remaining users
        for (WinkDeviceUser user : mCurrentUsers) {
            mCurrentOwners.add(user);
        }

        if (mUsersSection != null) {
            // The first entry of the ordered list, a manager when one exists, is passed
            // separately. It is null when the list is empty.
            mUsersSection.setCurrentUsers(mCurrentUserCanManageSharing, mCurrentOwners.size() > 0 ? mCurrentOwners.get(0) : null, mCurrentOwners);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returned intent with a "location" extra is applied, regardless of the request code
        // or the result code.
        if (data != null && mDevice != null) {
            if (data.hasExtra("location")) {
                Bundle bundle = data.getExtras();
                mDevice.location = bundle.getString("location");
                mLocation = mDevice.location;
                // Bundle.getDouble returns 0.0 when the key is absent, so a missing coordinate
                // becomes 0.0.
                mDevice.lat_lng = new Double[] {bundle.getDouble("latitude"), bundle.getDouble("longitude")};
                // The change is sent to the server with no response handler and also persisted
                // locally, then the list is redrawn.
                mDevice.update(getActivity(), null);
                mDevice.persist(getActivity());
                notifyDataSetChanged();
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final ObjectUpdateEvent event) {
        super.onEventMainThread(event);
        CacheableApiElement element = event.getElement();
        // Updates whose source is LOCAL_PUBNUB are ignored. Only the hub whose id equals this
        // device's hub id is used.
        if (!APIService.Source.LOCAL_PUBNUB.equals(event.getSource())) {
            if (element instanceof Hub) {
                if (mDevice != null && element.getId().equals(mDevice.getHubId())) {
                    mHub = (Hub) element;
                    mLocation = mHub.location;
                    // An empty or null hub location starts reverse geocoding from the device's
                    // coordinates. mLocation may change again when that finishes.
                    if (mLocation == null || mLocation.length() == 0) {
                        reverseGeo();
                    }
                    loadContent();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Needs arguments containing "object_type". It is read on every resume, so getDisplayType
        // and hasTutorial only work after the first resume.
        mObjectType = getArguments().getString("object_type");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((BaseActivity)getActivity()).getSupportActionBar().show();
        setActionBarName(getString(R.string.settings), null);
    }

    public final void openDeprovisioningFlow(String upc) {
        // The provisioning activity class is chosen from the authenticated user and the UPC. The
        // deprovision flag, the device key and the UPC tell that activity which device to remove.
        Intent intent = new Intent(getActivity(), Product.getProvisioningActivityClass(User.retrieveAuthUser(), upc));
        intent.putExtra("com.ralrevik.android.wink.core.deprovision", true);
        intent.putExtra("object_key", mDevice.getKey());
        intent.putExtra("upc", upc);

        startActivity(intent);
    }

    /**
     * Both buttons close the host activity. The positive one first opens the product's reset
     * instructions, so mProduct must be non-null, as it is when this is called from the delete
     * success path.
     */
    public final void promptToResetDevice() {
        WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
        builder.setTitle(R.string.reset_device);
        builder.setMessage(R.string.prompt_reset_device_description);
        builder.setPositiveButton(R.string.reset_now, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                WebviewActivity.open(getActivity(), mProduct.getResetInstructions());
                getActivity().finish();
            }
        });

        builder.setNegativeButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                getActivity().finish();
            }
        });

        builder.create().show();
    }

    public final void retrieveUsersList() {
        // Loads users from retrieveAllUsersForDevice straight into loadUsers, without waiting for
        // a network reply.
        loadUsers(WinkDeviceUser.retrieveAllUsersForDevice(mDevice));
    }

    /**
     * Runs on the thread pool. It first sets mLocation to "unknown" and replaces it with the
     * geocoded string only when lat_lng has at least two non-null values. The list is redrawn in
     * onPostExecute.
     */
    public final void reverseGeo() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(final Void... params) {
                if (isPresent()) {
                    mLocation = getString(R.string.unknown);
                    if (mDevice.lat_lng != null && mDevice.lat_lng.length >= 2 && mDevice.lat_lng[0] != null && mDevice.lat_lng[1] != null) {
                        mLocation = Utils.getLocationStringFromLatLong(getContext(), mDevice.lat_lng);
                    }
                }
                return null;
            }

            @Override
            public void onPostExecute(final Void result) {
                super.onPostExecute(result);
                notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public final void setActionBarName(String name, String subTitle) {
        Utils.setActionBarTitle(getActivity(), name, subTitle);
    }

    /**
     * Dereferences mProduct, so it must only run once fetchUPC has set a product.
     */
    public void showFAQ() {
        Bundle args = new Bundle();
        args.putString("upc_extra", mProduct.getPrimaryUpc());
        Fragment f = new ProductHelpFragment();
        f.setArguments(args);
        pushFragment(f);
    }

    /**
     * Looks up a dialog class for the device's navigation type, creates it reflectively and shows
     * it with the device key in "provisioned_keys". It returns the dialog, or null when no class
     * is registered or instantiation throws.
     */
    public DialogFragment showTutorial() {
        WinkCoreApplication application = (WinkCoreApplication) getActivity().getApplication();
        Class dialogClass = application.getOnboardingDialogClass(mDevice.getNavigationType());
        if (dialogClass != null) {
            try {
                DialogFragment dialog = (DialogFragment) dialogClass.newInstance();
                Bundle args = new Bundle();
                args.putStringArrayList("provisioned_keys", new ArrayList<>(Arrays.asList(mDevice.getKey())));
                dialog.setArguments(args);
                dialog.show(getChildFragmentManager(), "onboard");
                return dialog;
            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public void showUserManual() {
        // Dereferences mProduct, so it needs a product loaded by fetchUPC.
        WebviewActivity.open(getActivity(), mProduct.getUserManual());
    }

    /**
     * Coordinates are passed only when the array has exactly two entries, and the location text
     * only when it is non-null. The picker's result is handled in onActivityResult.
     */
    public void startEditLocation() {
        Intent intent = new Intent(getActivity(), EditLocationActivity.class);
        Double[] latLng = mDevice.lat_lng;
        if (latLng != null && latLng.length == 2) {
            intent.putExtra("latitude", latLng[0]);
            intent.putExtra("longitude", latLng[1]);
        }
        String location = mDevice.location;
        if (location != null) {
            intent.putExtra("location", location);
        }
        startActivityForResult(intent, LOCATION_PICKER_REQUEST_CODE);
    }

    /**
     * One clickable row that shows mLocation. Clicking it opens the location picker through
     * startEditLocation.
     */
    public class LocationSection extends Section {
        public LocationSection(Context context) {
            super(context);
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getHeaderListViewItem(convertView, getString(R.string.location));
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            return mFactory.getTextListViewItem(convertView, SettingsFragment.this.mLocation);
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
            return new String[] {"IconTextDetailListViewItem-Horiz"};
        }

        @Override
        public boolean isRowEnabled(int position) {
            return true;
        }

        @Override
        public void onItemClick(boolean sectionIsExpanded, int itemPosition) {
            startEditLocation();
        }
    }

    /**
     * One row showing the device header. Its single row view type lets a recycled convertView be
     * cast back to DeviceHeaderView, which is reconfigured from the current mDevice on every bind.
     */
    public class DeviceHeaderSection extends Section {
        public DeviceHeaderSection(Context context) {
            super(context);
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View convertView, ViewGroup parent) {
            return mFactory.getShortHeaderListViewItem(convertView);
        }

        @Override
        public View getRowView(int position, View convertView, ViewGroup parent) {
            DeviceHeaderView view = convertView == null ? new DeviceHeaderView(getContext()) : (DeviceHeaderView) convertView;
            view.configureFromDevice(SettingsFragment.this.mDevice);
            return view;
        }

        @Override
        public String getRowViewType(int position) {
            return "DeviceHeaderView";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] {"DeviceHeaderView"};
        }
    }
}
