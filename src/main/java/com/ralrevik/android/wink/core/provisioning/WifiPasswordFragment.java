/*
 * Collects Wi‑Fi credentials for a hub and drives a BLE provisioning exchange through
 * BLEProvisionService, then reflects the provisioning status on screen. onCreate reads the
 * fragment arguments and binds the service. The connection callback stores the service in
 * mBLEProvisionService, and sending credentials waits on that. A join tap is validated, passed
 * through a whitespace check, and sent with sendWifiData. BLEStatusEvent objects delivered on the
 * main thread then switch between the scan, progress, error and unplug layouts. Outcomes that end
 * the flow pop two back‑stack entries. Handler tickers advance the horizontal bar by one step per
 * second, up to 90, while the app waits for a result.
 */
package com.ralrevik.android.wink.core.provisioning;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.ProductHelpFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.hub.BLEProvisionService;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.provisioning_one_page.ProvisioningEvents;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.EditTextWithButtonView;
import com.ralrevik.android.wink.core.ui.PasswordEditTextView;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WifiPasswordFragment extends BaseFragment {

    public EditTextWithButtonView mNetworkEditTextView;
    public PasswordEditTextView   mPasswordEditText;
    public Button                 mJoinButton;
    public Button                 mCancelButton;
    public Button                 mUnplugButton;
    public ViewGroup              mInProgressLayout;
    public ViewGroup              mCredentialsLayout;
    public ViewGroup              mUnplugLayout;
    public ViewGroup              mMainLayout;
    public ProgressBar            mProgressBar;
    public ProgressBar            mProgressBarHorizontal;
    public ViewGroup              mErrorLayout;
    public TextView               mErrorTextView;
    public TextView               mInProgressTextView;
    public ImageView              mProgressCompleteImage;
    /**
     * Network name taken from the "ssid_extra" argument; it may be null, and is then filled from
     * the name field when credentials are sent.
     */
    public String                 mSSID;
    /**
     * When true the user types the network name, so the name field stays editable and an empty
     * name is rejected.
     */
    public boolean                mOtherMode;
    /**
     * Stays null until onServiceConnected runs; a join tap before then does nothing.
     */
    public BLEProvisionService    mBLEProvisionService;
    public Handler                mHandler;
    /**
     * Progress value shared by both tickers; they stop once it reaches 90, and VERIFY and the two
     * failure events reset it to 0.
     */
    public int                    mProgress;
    public boolean                mFromUpdateWifi;
    /**
     * Open networks skip the credentials form, show progress at once, and send the SSID with an
     * empty password as soon as the service is bound.
     */
    public boolean                mOpenNetwork;

    /**
     * Last status event handled; an event equal to it is dropped, so a repeated status does not
     * rerun its layout changes.
     */
    public ProvisioningEvents.BLEStatusEvent mBleStatusEvent;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wifi_other_prov, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mNetworkEditTextView = (EditTextWithButtonView) view.findViewById(R.id.network);
        mPasswordEditText = (PasswordEditTextView) view.findViewById(R.id.password);
        mJoinButton = (Button) view.findViewById(R.id.share_wifi_button);
        mJoinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ssid = mNetworkEditTextView.getText().toString();
                String password = mPasswordEditText.getText().toString();

                // Checked before the password, so in other mode an empty name is reported even
                // when the password is also empty.
                if (mOtherMode && ssid.isEmpty()) {
                    Utils.showToast(getContext(), R.string.wifi_network_name_error, false);
                    return;
                }

                // Passwords of 1 to 4 characters get the length error: "abcd" (4) is rejected,
                // "abcde" (5) goes on to the whitespace check.
                if (password.isEmpty()) {
                    if (mOtherMode) {
                        showNoPasswordDialog();
                    } else {
                        Utils.showToast(getContext(), R.string.wifi_password_missing_error, false);
                    }
                } else if (password.length() < 5) {
                    Utils.showToast(getContext(), R.string.wifi_password_length_error, false);
                } else if (mBLEProvisionService != null) {
                    warnWhitespaceIfNeeded();
                }
            }
        });

        mCancelButton = (Button) view.findViewById(R.id.cancel_button);
        mCancelButton.setOnClickListener(mCancelJoinOnClickListener);

        mUnplugButton = (Button) view.findViewById(R.id.unplug_next_button);
        mInProgressLayout = (ViewGroup) view.findViewById(R.id.in_progress_layout);
        mCredentialsLayout = (ViewGroup) view.findViewById(R.id.wifi_creds_layout);
        mUnplugLayout = (ViewGroup) view.findViewById(R.id.unplug_layout);
        mMainLayout = (ViewGroup) view.findViewById(R.id.wifi_main_layout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.in_progress_bar);
        mProgressBarHorizontal = (ProgressBar) view.findViewById(R.id.in_progress_bar_horizontal);
        mErrorLayout = (ViewGroup) view.findViewById(R.id.network_error_layout);
        mErrorTextView = (TextView) view.findViewById(R.id.error_title);
        mInProgressTextView = (TextView) view.findViewById(R.id.in_progress_textview);
        mProgressCompleteImage = (ImageView) view.findViewById(R.id.progress_complete_image);

        // Returning true consumes touches that reach this layout itself, so they go no further.
        mCredentialsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });

        mInProgressLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });

        ConfigurableActionBar bar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        bar.setTitle(getString(R.string.wink_hub2));
        bar.setSubTitle(getString(R.string.connect_to_wifi));
        bar.setRightText(R.string.help);
        bar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {

            @Override
            public void onCancel() {
                if (isPresent()) {
                    // Unlike hidePasswordFragment, the action bar's cancel pops only this one
                    // entry.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }

            @Override
            public void onDone() {
                Bundle bundle = new Bundle();
                // Help is opened for the first hub 2 UPC in the list.
                bundle.putString("upc_extra", Product.WINK_HUB2_UPCS[0]);
                bundle.putBoolean("show_action_bar", true);
                ProductHelpFragment helpFragment = new ProductHelpFragment();
                helpFragment.setArguments(bundle);
                ((BaseActivity) getActivity()).showFragment(helpFragment);
            }

            @Override
            public void onEdit() {}
        });


        // Three start states: other mode gets an editable name field, an open network goes
        // straight to progress with no form, and otherwise the given SSID is shown as a read-only
        // hint.
        if (mOtherMode) {
            mNetworkEditTextView.setHint(R.string.network_name);
        } else if (mOpenNetwork) {
            displayProgress();
        } else {
            mNetworkEditTextView.setHint(mSSID);
            mNetworkEditTextView.setReadOnly();
        }
    }

    public final void displayProgress() {
        // The cancel button shown here still carries the join-cancel dialog listener unless a SCAN
        // event has swapped it out.
        mInProgressLayout.setVisibility(View.VISIBLE);
        mCancelButton.setVisibility(View.VISIBLE);
        mMainLayout.setVisibility(View.GONE);
        mCredentialsLayout.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // getArguments() is dereferenced directly, so the fragment must be created with an
        // arguments Bundle.
        mSSID = getArguments().getString("ssid_extra");
        mOtherMode = getArguments().getBoolean("other_extra", false);
        mHandler = new Handler();

        mFromUpdateWifi = getArguments().getBoolean("update_wifi_arg", false);
        mOpenNetwork = getArguments().getBoolean("open_network_extra", false);

        Intent intent = new Intent(getActivity(), BLEProvisionService.class);
        // BIND_AUTO_CREATE creates the service if it is not running; the binding stays open until
        // onDestroy.
        getActivity().bindService(intent, mBLEServiceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinding is done only once the connection callback has set the service reference.
        if (mBLEProvisionService != null) {
            getActivity().unbindService(mBLEServiceConnection);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ProvisioningEvents.BLEStatusEvent event) {
        // mBleStatusEvent is updated at the end for every event, including those that fall to
        // default.
        if (event.equals(mBleStatusEvent)) return;

        switch (event) {
            case SCAN:
                mInProgressLayout.setVisibility(View.VISIBLE);
                mProgressBarHorizontal.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.VISIBLE);
                mProgressCompleteImage.setVisibility(View.INVISIBLE);
                mInProgressTextView.setText(R.string.ble_scan_hub);
                mMainLayout.setVisibility(View.GONE);
                mUnplugLayout.setVisibility(View.GONE);
                mCancelButton.setVisibility(View.VISIBLE);
                // While scanning, cancel stops the scan instead of opening the cancel-join dialog.
                mCancelButton.setOnClickListener(mCancelScanOnClickListener);
                break;
            case DISCOVERED:
                mProgressBarHorizontal.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                mProgressCompleteImage.setVisibility(View.VISIBLE);
                mCancelButton.setVisibility(View.GONE);
                mInProgressTextView.setText(R.string.ble_scan_hub_found);
                // The "hub found" message with its check image stays for 3000 ms, then the
                // progress layout is hidden.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mInProgressLayout.setVisibility(View.GONE);
                    }
                }, 3000);
                break;
            case VERIFY:
                mProgress = 0;
                mProgressBarHorizontal.setProgress(mProgress);
                // Starting from 0 and adding 1 each second, the bar reaches 90 after 90 ticks,
                // about 90 seconds, and then stays there until a result event changes the layout.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgress < 90) {
                            mProgress += 1;
                            mProgressBarHorizontal.setProgress(mProgress);
                            mHandler.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
                break;
            case VERIFY_SUCCESS:
                mProgressBarHorizontal.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.INVISIBLE);
                mProgressCompleteImage.setVisibility(View.VISIBLE);
                mInProgressTextView.setText(R.string.joined_wifi);
                // Posting runs the back-stack pops after this handler returns, once the success
                // text and image have been set.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hidePasswordFragment();
                    }
                });
                break;
            case VERIFY_INVALID:
                // On a wrong password the form comes back with the error shown above it, so the
                // user can retry.
                mErrorTextView.setText(R.string.wifi_pwd_incorrect);
                mErrorLayout.setVisibility(View.VISIBLE);
                mInProgressLayout.setVisibility(View.GONE);
                mMainLayout.setVisibility(View.VISIBLE);
                mCredentialsLayout.setVisibility(View.VISIBLE);
                mProgress = 0;
                mProgressBarHorizontal.setProgress(mProgress);
                break;
            case VERIFY_ERROR:
                mErrorTextView.setText(R.string.wifi_network_error);
                mErrorLayout.setVisibility(View.VISIBLE);
                mInProgressLayout.setVisibility(View.GONE);
                mMainLayout.setVisibility(View.VISIBLE);
                mCredentialsLayout.setVisibility(View.VISIBLE);
                mProgress = 0;
                mProgressBarHorizontal.setProgress(mProgress);
                break;
            case UNPLUGGED:
            // These three statuses end the flow and leave this screen and the one before it.
            case CANCELED_SCAN:
            case DISCONNECTED:
                hidePasswordFragment();
                break;
            default:
                break;
        }

        mBleStatusEvent = event;
    }

    public final void hideSoftInput() {
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // The token comes from the password field; any view in the same window would serve to
            // dismiss the keyboard.
            IBinder windowToken = mPasswordEditText.getWindowToken();
            imm.hideSoftInputFromWindow(windowToken, 0);

        }
    }

    public final void hidePasswordFragment() {
        if (getActivity() != null) {
            // Two pops remove this fragment and the entry beneath it; when the fragment is
            // detached, nothing happens.
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Asks for confirmation; Dismiss does nothing, and Continue swaps the progress view for the
     * unplug instructions.
     */
    public View.OnClickListener mCancelJoinOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
            builder.setTitle(R.string.cancel_join_wifi_title);
            builder.setMessage(R.string.cancel_join_wifi_message);
            builder.setNegativeButton(R.string.dismiss, null);
            builder.setPositiveButton(R.string.continue_title, new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    mInProgressLayout.setVisibility(View.GONE);
                    mMainLayout.setVisibility(View.VISIBLE);
                    mUnplugLayout.setVisibility(View.VISIBLE);
                    mUnplugButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Disconnecting and then rescanning starts over; the resulting SCAN
                            // event shows the progress layout again.
                            mBLEProvisionService.disconnect();
                            mBLEProvisionService.startScan(false);
                        }
                    });
                }
            });
            builder.create().show();
        }
    };

    public View.OnClickListener mCancelScanOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The scan is stopped before leaving, so it does not keep running after the screen is
            // gone.
            mBLEProvisionService.stopScan();
            hidePasswordFragment();
        }
    };

    public ServiceConnection mBLEServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            BLEProvisionService.LocalBinder binder = (BLEProvisionService.LocalBinder) service;
            // The binder is cast to the service's LocalBinder, so this only works for an
            // in-process binding to BLEProvisionService.
            mBLEProvisionService = binder.getService();

            // Open networks need no password, so the SSID is sent as soon as the service is bound.
            if (mOpenNetwork) {
                mBLEProvisionService.sendWifiData(mSSID, "", null);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public void showNoPasswordDialog() {
        WinkDialogBuilder dialog = new WinkDialogBuilder(getContext());

        dialog.setTitle(R.string.wink_core_slideshow_no_password);
        dialog.setMessage(R.string.wink_core_slideshow_no_password_explanation);
        // Continuing sends the credentials with an empty password through the same whitespace path
        // as a normal join.
        dialog.setPositiveButton(R.string.continue_title, new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                warnWhitespaceIfNeeded();
            }
        });

        dialog.setNegativeButton(R.string.cancel, null);

        dialog.show();
    }

    public void warnWhitespaceIfNeeded() {
        final String password = mPasswordEditText.getText().toString();
        // Utils decides whether to warn about whitespace and calls trimmedInput with the value to
        // use; the dialog label is the "password" string.
        Utils.warnWhitespaceIfNeeded(getContext(), password, getContext().getString(R.string.password_lc), new Utils.WarnWhitespaceCallback() {
            @Override
            public void trimmedInput(String password) {
                // The callback's value is written back into the field, and the field's text is
                // what gets sent below.
                mPasswordEditText.setText(password);

                // Filled from the name field while no SSID is set, and on every attempt in other
                // mode, where the name is typed.
                if (mSSID == null || mOtherMode) {
                    mSSID = mNetworkEditTextView.getText().toString();
                }
                mBLEProvisionService.sendWifiData(mSSID, mPasswordEditText.getText().toString(), null);
                displayProgress();
                // Same one-step-per-second ticker as VERIFY, capped at 90, but it also stops when
                // the fragment is no longer present.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isPresent() && (mProgress < 90)) {
                            mProgress += 1;
                            mProgressBarHorizontal.setProgress(mProgress);
                            mHandler.postDelayed(this, 1000);
                        }
                    }
                }, 1000);
                // Focus is cleared and the keyboard hidden after sending, because the form is now
                // covered by the progress view.
                mNetworkEditTextView.clearFocus();
                mPasswordEditText.clearFocus();
                hideSoftInput();
            }
        });
    }
}
