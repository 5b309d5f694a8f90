/*
 * Builds a list screen of one-button rows for one hub, loaded from the fragment arguments, where
 * each row sends a Z-Wave command or a pairing-mode state change to that hub. Every request
 * reports to the one shared response handler. The inclusion row sets mShowPairingDialog before its
 * request, so a successful reply opens a waiting dialog instead of a toast. That dialog keeps the
 * screen on, and after a delay it refreshes the stored device list and closes itself whether the
 * fetch succeeds or fails.
 */
package com.ralrevik.android.wink.core.devices.hub.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.sectionallist.Section;
import com.ralrevik.android.wink.core.sectionallist.SectionalListFragment;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * Shows settings specific to Z-Wave hubs
 */
public class ZWaveFragment extends SectionalListFragment {

    /**
     * Stays null when the arguments lack "object_id". The rows check it before they send anything;
     * the exclusion row instead leaves the screen.
     */
    public Hub mHub = null;
    /**
     * Only the inclusion row sets this to true. The shared handler reads it to choose between the
     * pairing dialog and a toast, and clears it after use.
     */
    public boolean mShowPairingDialog = false;
    /**
     * Kept as a field so the delayed callback in showPairingDialog can dismiss the dialog later.
     */
    public MaterialDialog mPairingDialog;

    /**
     * Default constructor. Required.
     */
    public ZWaveFragment() {
    }

    @Override
    public void createSections() {
        // The order of these calls sets the order of rows on screen: rediscovery comes first and
        // exclusion last.
        addSection(new ZWaveNetworkRediscoverySection(getActivity()));
        addSection(new ZWaveResetSection(getActivity()));
        addSection(new ZWaveLearningSection(getActivity()));
        addSection(new ZWaveShiftSection(getActivity()));
        addSection(new ZWaveInclusionSection(getActivity()));
        addSection(new ZWaveExclusionSection(getActivity()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, or without the key, mHub stays null and every row's action is skipped
        // or leaves the screen.
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("object_id")) {
            mHub = Hub.retrieve(bundle.getString("object_id"));
        }

        Utils.setActionBarTitle(getActivity(), getString(R.string.zwave_controls));
    }

    /**
     * Shared by all six rows, so a reply cannot tell which row sent the request apart from the
     * mShowPairingDialog flag.
     */
    public WinkDevice.ResponseHandler mResponseHandler = new WinkDevice.ResponseHandler() {
        @Override
        public void onFailure(Throwable error, String response) {
            // Cleared on failure so that a later, unrelated success does not open the pairing
            // dialog.
            mShowPairingDialog = false;
            Utils.showToast(getContext(), R.string.zwave_command_failure);
        }

        @Override
        public void onSuccess(String response) {
            // The reply can arrive after the activity is gone or no longer present. Returning here
            // avoids building a dialog or toast on a screen that no longer exists. The cast
            // assumes the host is a BaseActivity.
            if (getActivity() == null || !((BaseActivity) getActivity()).isPresent()) {
                return;
            }
            if (mShowPairingDialog) {
                // The dialog is shown first and the flag is cleared afterwards. Later replies,
                // such as those from reset or exclusion, then fall through to the toast.
                showPairingDialog();
                mShowPairingDialog = false;
            } else {
                Utils.showToast(getContext(), R.string.zwave_command_sent);
            }
        }
    };

    /**
     * One-row section whose button asks for confirmation before sending controller_reset to the
     * hub.
     */
    public class ZWaveResetSection extends Section {

        public ZWaveResetSection(Context context) {
            super(context);
        }

        @Override
        public String getRowViewType(int rowNumber) {
            // With a single row there is only one view type, and it must match the one listed in
            // getRowViewTypes.
            return "ButtonListViewItem-Action";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "ButtonListViewItem-Action" };
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View v, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(v);
        }

        @Override
        public View getRowView(int rowNumber, View v, ViewGroup parent) {
            return mFactory.getButtonListViewItem(v, getString(R.string.zwave_reset),
                    R.layout.listview_item_action_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new WinkDialogBuilder(getActivity())
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.reset_zwave_warning))
                            .setPositiveButton(R.string.continue_confirmation, new
                                    MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog,
                                                    DialogAction which) {
                                    // The hub is checked when the dialog is confirmed, not when
                                    // the button is tapped, so a missing hub only shows the
                                    // warning.
                                    if (mHub != null) {
                                        mHub.sendZWaveCommand(getActivity(),
                                                Hub.ZwaveCommands.controller_reset, null, mResponseHandler);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            });
        }
    }


    /**
     * One-row section that puts the hub into network rediscovery without a confirmation dialog.
     */
    public class ZWaveNetworkRediscoverySection extends Section {

        public ZWaveNetworkRediscoverySection(Context context) {
            super(context);
        }

        @Override
        public String getRowViewType(int rowNumber) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "ButtonListViewItem-Action" };
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View v, ViewGroup parent) {
            // Unlike the other sections, this one builds a titled header, using the empty-string
            // resource as its text.
            return mFactory.getHeaderListViewItem(v, R.string.empty_string);
        }

        @Override
        public View getRowView(int rowNumber, View v, ViewGroup parent) {
            return mFactory.getButtonListViewItem(v, getString(R.string.zwave_network_rediscovery),
                    R.layout.listview_item_action_button, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mHub == null) {
                                return;
                            }

                            // The value is written to the local hub object first and then sent as
                            // the desired state. mShowPairingDialog is not set, so a success shows
                            // the "command sent" toast.
                            mHub.setState("pairing_mode", "zwave_network_rediscovery");
                            mHub.updateDesiredState(getActivity(), "pairing_mode", "zwave_network_rediscovery", mResponseHandler);
                        }
                    });
        }
    }

    /**
     * One-row section that sends learn_mode after the same advanced-feature warning that the shift
     * section uses.
     */
    public class ZWaveLearningSection extends Section {

        public ZWaveLearningSection(Context context) {
            super(context);
        }

        @Override
        public String getRowViewType(int rowNumber) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "ButtonListViewItem-Action" };
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View v, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(v);
        }

        @Override
        public View getRowView(int rowNumber, View v, ViewGroup parent) {
            return mFactory.getButtonListViewItem(v, getString(R.string.zwave_learning_mode),
                    R.layout.listview_item_action_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new WinkDialogBuilder(getActivity())
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.advanced_zwave_warning))
                            .setPositiveButton(R.string.continue_confirmation, new
                                    MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(MaterialDialog dialog,
                                                    DialogAction which) {

                                    if (mHub != null) {
                                        // The command is sent with a null argument, as are reset
                                        // and shift.
                                        mHub.sendZWaveCommand(getActivity(),
                                                Hub.ZwaveCommands.learn_mode, null, mResponseHandler);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            });
        }
    }

    /**
     * One-row section that sends controller_shift after confirmation.
     */
    public class ZWaveShiftSection extends Section {

        public ZWaveShiftSection(Context context) {
            super(context);
        }

        @Override
        public String getRowViewType(int rowNumber) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "ButtonListViewItem-Action" };
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View v, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(v);
        }

        @Override
        public View getRowView(int rowNumber, View v, ViewGroup parent) {
            return mFactory.getButtonListViewItem(v, getString(R.string.zwave_shift_controller),
                    R.layout.listview_item_action_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    new WinkDialogBuilder(getActivity())
                            .setTitle(getString(R.string.warning))
                            .setMessage(getString(R.string.advanced_zwave_warning))
                            .setPositiveButton(R.string.continue_confirmation, new
                                    MaterialDialog.SingleButtonCallback() {

                                @Override
                                public void onClick(MaterialDialog dialog,
                                                    DialogAction which) {

                                    if (mHub != null) {
                                        mHub.sendZWaveCommand(getActivity(),
                                                Hub.ZwaveCommands.controller_shift, null, mResponseHandler);
                                    }
                                }
                            })
                            .setNegativeButton(R.string.cancel, null)
                            .show();
                }
            });
        }
    }

    /**
     * One-row section that starts inclusion pairing. Its successful reply is the only path that
     * opens the waiting dialog.
     */
    public class ZWaveInclusionSection extends Section {

        public ZWaveInclusionSection(Context context) {
            super(context);
        }

        @Override
        public String getRowViewType(int rowNumber) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "ButtonListViewItem-Action" };
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View v, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(v);
        }

        @Override
        public View getRowView(int rowNumber, View v, ViewGroup container) {
            return mFactory.getButtonListViewItem(v, getString(R.string.zwave_inclusion_mode),
                    R.layout.listview_item_action_button, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mHub == null) {
                                return;
                            }
                            // The state is set before update() so that the update carries
                            // pairing_mode "zwave". The flag must be raised before the request,
                            // because the reply reads it.
                            mHub.setState("pairing_mode", "zwave");
                            mShowPairingDialog = true;
                            mHub.update(getActivity(), mResponseHandler);
                        }
                    });
        }
    }

    /**
     * One-row section that puts the hub into exclusion pairing and reports the result with a
     * toast.
     */
    public class ZWaveExclusionSection extends Section {

        public ZWaveExclusionSection(Context context) {
            super(context);
        }

        @Override
        public String getRowViewType(int rowNumber) {
            return "ButtonListViewItem-Action";
        }

        @Override
        public String[] getRowViewTypes() {
            return new String[] { "ButtonListViewItem-Action" };
        }

        @Override
        public int getRowCount() {
            return 1;
        }

        @Override
        public View getHeaderView(View v, ViewGroup parent) {
            return mFactory.getEmptyHeaderListViewItem(v);
        }

        @Override
        public View getRowView(int rowNumber, View v, ViewGroup container) {
            return mFactory.getButtonListViewItem(v, getString(R.string.zwave_exclusion_mode),
                    R.layout.listview_item_action_button, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mHub != null) {
                        mHub.setState("pairing_mode", "zwave_exclusion");
                        mHub.update(getActivity(), mResponseHandler);
                    } else {
                        // With no hub loaded, the button leaves this screen instead of doing
                        // nothing, as the other rows do.
                        getActivity().onBackPressed();
                    }
                }
            });
        }
    }

    /**
     * Called from the response handler on a successful inclusion request. It assumes the activity
     * and view still exist, which the handler's presence check supports.
     */
    public final void showPairingDialog() {

        // The application context is captured for the delayed fetch, because that fetch runs after
        // the delay, when the activity may be gone.
        final Context context = getActivity().getApplicationContext();
        // The dialog is non-cancelable, so it stays until clearDialog dismisses it after the
        // delay.
        mPairingDialog = new WinkDialogBuilder(getActivity())
                .setTitle(R.string.zwave_inclusion_mode)
                .setMessage(getString(R.string.zwave_inclusion_mode_waiting_text))
                .setCancelable(false)
                .show();

        // Keeps the display awake for the whole waiting period; clearDialog turns this off again.
        getView().setKeepScreenOn(true);

        // After 30s, refresh the device list and close the inclusion dialog.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Fetching and storing every device after the delay is meant to make the list
                // include anything paired during the wait.
                WinkDevice.fetchAndPersistAll(context, new WinkDevice.ListResponseHandler() {

                    // Shared by both callbacks, so the dialog closes whether the fetch succeeds or
                    // fails. It checks isShowing and getView() because the fragment's view may
                    // have been destroyed during the wait.
                    public final void clearDialog() {
                        if (mPairingDialog != null && mPairingDialog.isShowing()) {
                            mPairingDialog.dismiss();
                        }

                        if (getView() != null) {
                            getView().setKeepScreenOn(false);
                        }
                    }

                    @Override
                    public void onSuccess(WinkDevice[] devices) {
                        // Returns without touching any views when isPresent() reports false.
                        if (!isPresent()) {
                            return;
                        }

                        clearDialog();
                    }

                    @Override
                    public void onFailure(Throwable error, String response) {
                        // Failure is handled the same way as success: the dialog is closed, with
                        // no error message shown.
                        if (!isPresent()) {
                            return;
                        }

                        clearDialog();
                    }
                });
            }
        }, 30000);
    }
}
