/*
 * Drives a one-page hub setup screen. It inflates one layout holding several sub-layouts (add, hub
 * detected, in progress, success, error) and shows or hides them as setViewState receives
 * provisioning states. User taps become action events posted on the default EventBus, and results
 * come back as new states through setViewState, so the view holds no provisioning logic itself. A
 * shared Handler runs a slow progress-bar ticker and the delayed follow-ups of the FOUND and
 * NAME_HUB states, and each real state change cancels those pending steps. The Wi-Fi choice and
 * the last applied state are kept in fields so retries and repeated states behave the same way
 * each time.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * The public fields hold references to child views that the constructor finds once, so they are
 * usable only after the layout has been inflated there.
 */
public class AddHubView extends AddHubViewStateEventListenerView {
    public ViewGroup mAddHubLayout;
    public ViewGroup mHubDetectedLayout;
    public ViewGroup mInProgressLayout;
    public ViewGroup mSuccessLayout;
    public ViewGroup mErrorLayout;

    public Button mHubDetectedAddLaterButton;
    public Button mHubDetectedAddButton;
    public Button mNextButton;
    public Button mConnectWifiButton;
    public Button mGotItButton;
    public Button mCancelScanButton;
    public Button mErrorRetryButton;

    public ImageView mPlugInImageView;
    public ImageView mConnectImageView;
    public ImageView mProgressCompleteImage;
    public TextView mPlugTextView;
    public TextView mConnectTextView;
    public TextView mInProgressTextView;
    public TextView mAddTextView;
    public TextView mErrorTitleTextView;
    public TextView mErrorDescriptionTextView;
    public ProgressBar mProgressBar;
    public ProgressBar mProgressBarHorizontal;

    /**
     * Created on the first setViewState call and bound to that thread's Looper; it is null until
     * then, so setInProgressView and the delayed posts depend on setViewState having run first.
     */
    public Handler mHandler;
    /**
     * Gate for the progress ticker: setViewState clears it on every state change and
     * setInProgressView sets it, so a ticker left from an earlier state stops at its next tick.
     */
    public boolean mInProgress;
    /**
     * Ticker position on the horizontal bar, from 0 up to a cap of 90.
     */
    public int mProgress;
    /**
     * Set only by the Wi-Fi button, and nothing in this class sets it back to false, so after one
     * Wi-Fi attempt every retry sends START_WIFI_SCAN.
     */
    public boolean mConnectUsingWifi;

    public EventBus mEventBus;

    /**
     * Last state applied by setViewState, null until the first call; used to skip a state that
     * repeats the current one.
     */
    public ProvisioningEvents.AddHubViewStateEvent mAddHubViewStateEvent;

    /**
     * Shared by every error banner except the server-down one: it hides the banner, returns to the
     * searching view and restarts the scan over the transport the user picked.
     */
    public View.OnClickListener mRetryOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setViewState(ProvisioningEvents.AddHubViewStateEvent.SEARCHING);
            mErrorLayout.setVisibility(GONE);
            if (mConnectUsingWifi) {
                mEventBus.post(ProvisioningEvents.AddHubActionEvent.START_WIFI_SCAN);
            } else {
                mEventBus.post(ProvisioningEvents.AddHubActionEvent.START_SCAN);
            }
        }
    };

    /**
     * Used only for SERVER_DOWN_ERROR, where the banner opens a status page in a web view instead
     * of restarting a scan.
     */
    public View.OnClickListener mCheckStatusOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebviewActivity.open(getContext(), "http://status.vendor.example/",
                    getContext().getString(R.string.status), false);
        }
    };

    public AddHubView(Context context) {
        super(context);
        // Attaching the inflated tree to this view (third argument true) is what lets every
        // findViewById below find its child, so inflation must come first.
        LayoutInflater.from(context).inflate(R.layout.add_hub_layout, this, true);

        mHubDetectedLayout = findViewById(R.id.hub_detected_layout);
        mInProgressLayout = findViewById(R.id.in_progress_hub_layout);
        mAddHubLayout = findViewById(R.id.add_hub_layout);
        mSuccessLayout = findViewById(R.id.success_hub_layout);
        mErrorLayout = findViewById(R.id.error_layout);

        mNextButton = findViewById(R.id.next_button);
        mHubDetectedAddButton = findViewById(R.id.hub_detected_add_button);
        mHubDetectedAddLaterButton = findViewById(R.id.hub_detected_add_later_button);
        mConnectWifiButton = findViewById(R.id.connect_wifi_button);
        mGotItButton = findViewById(R.id.got_it_button);
        mCancelScanButton = findViewById(R.id.cancel_scan_button);
        mErrorRetryButton = findViewById(R.id.error_button_retry);

        mPlugInImageView = findViewById(R.id.plug_in_image);
        mConnectImageView = findViewById(R.id.connect_image);
        mProgressCompleteImage = findViewById(R.id.progress_complete_image);
        mPlugTextView = findViewById(R.id.plug_in_subtitle);
        mConnectTextView = findViewById(R.id.connect_subtitle);
        mInProgressTextView = findViewById(R.id.in_progress_textview);
        mAddTextView = findViewById(R.id.next_text);
        mErrorTitleTextView = findViewById(R.id.error_title);
        mErrorDescriptionTextView = findViewById(R.id.error_explanation_text);
        mProgressBar = findViewById(R.id.in_progress_bar);
        mProgressBarHorizontal = findViewById(R.id.in_progress_bar_horizontal);

        // These listeners read mEventBus only when clicked, which is after the constructor has
        // assigned it at its end.
        mHubDetectedAddButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventBus.post(ProvisioningEvents.AddHubActionEvent.ADD_HUB);
            }
        });

        mHubDetectedAddLaterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventBus.post(ProvisioningEvents.AddHubActionEvent.ADD_HUB_LATER);
            }
        });

        // Initial Next action; the delayed FOUND step later replaces this listener with one that
        // sends credentials.
        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewState(ProvisioningEvents.AddHubViewStateEvent.SEARCHING);
                mEventBus.post(ProvisioningEvents.AddHubActionEvent.START_SCAN);
            }
        });

        // Records the Wi-Fi choice before scanning so later retries from the error banner reuse
        // it.
        mConnectWifiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mConnectUsingWifi = true;
                setViewState(ProvisioningEvents.AddHubViewStateEvent.SEARCHING);
                mEventBus.post(ProvisioningEvents.AddHubActionEvent.START_WIFI_SCAN);
            }
        });

        mGotItButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEventBus.post(ProvisioningEvents.AddHubActionEvent.SUCCESS);
            }
        });

        // The view switches back before the action is posted, so the add layout reappears whatever
        // the scan handler then does.
        mCancelScanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewState(ProvisioningEvents.AddHubViewStateEvent.CANCEL_SCAN);
                mEventBus.post(ProvisioningEvents.AddHubActionEvent.CANCEL_SCAN);
            }
        });

        // Consuming every touch keeps taps on the progress overlay from reaching the controls
        // behind it; the success overlay below does the same.
        mInProgressLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mSuccessLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mEventBus = EventBus.getDefault();
    }

    /**
     * Shows the add layout with an error banner in place of the progress view. Title, description
     * and button text are string resource ids. Each call replaces the retry button's listener, and
     * showSearchingComplete also marks the plug-in step as done in green.
     */
    public final void configureErrorBanner(int title, int description, int buttonText,
                                           View.OnClickListener errorOnClickListener,
                                           boolean showSearchingComplete) {
        mAddHubLayout.setVisibility(VISIBLE);
        mInProgressLayout.setVisibility(GONE);
        mErrorLayout.setVisibility(VISIBLE);
        mAddTextView.setVisibility(GONE);
        // setText with an int treats it as a string resource id, so each argument must be a valid
        // id.
        mErrorTitleTextView.setText(title);
        mErrorDescriptionTextView.setText(description);
        mErrorRetryButton.setText(buttonText);
        mErrorRetryButton.setOnClickListener(errorOnClickListener);
        if (showSearchingComplete) {
            mPlugInImageView.setImageResource(R.drawable.prov_success);
            mPlugTextView.setText(R.string.done_exclamation);
            mPlugTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_green));
        }
    }

    /**
     * Only called from setViewState, after it has cleared mHandler and mInProgress;
     * setting mInProgress to true here restarts the ticker.
     */
    public final void setInProgressView(int resString, boolean showCancelButton) {
        mInProgress = true;
        // Each in-progress view starts the bar from zero; moving from SEARCHING to ADDING, for
        // example, restarts it rather than continuing.
        mProgress = 0;
        mProgressBarHorizontal.setProgress(0);
        mProgressBarHorizontal.setVisibility(VISIBLE);
        mProgressBar.setVisibility(VISIBLE);
        mAddHubLayout.setVisibility(GONE);
        mHubDetectedLayout.setVisibility(GONE);
        mInProgressLayout.setVisibility(VISIBLE);
        mInProgressTextView.setText(resString);
        mProgressCompleteImage.setVisibility(GONE);
        mErrorLayout.setVisibility(GONE);
        if (showCancelButton) {
            mCancelScanButton.setVisibility(VISIBLE);
        } else {
            mCancelScanButton.setVisibility(GONE);
        }

        // Tick interval in milliseconds. At one percent per tick, reaching 90 takes 90 × 666 =
        // 59,940 ms, about one minute, after which the bar holds at 90 until a state change.
        final int delay = 666;

        mHandler.postDelayed(new Runnable() {
            public void run() {
                // The runnable re-posts itself and stops once mInProgress goes false or the cap of
                // 90 is reached.
                if (mInProgress && mProgress < 90) {
                    mProgress += 1;
                    mProgressBarHorizontal.setProgress(mProgress);
                    mHandler.postDelayed(this, delay);
                }
            }
        }, delay);
    }

    /**
     * Applies a provisioning state to the screen. A state equal to the current one is ignored, so
     * duplicates do not restart timers or the ticker. The argument must not be null, since equals
     * is called on it. The first call creates the Handler, so it must run on a thread with a
     * Looper, such as the main thread.
     */
    @Override
    public void setViewState(ProvisioningEvents.AddHubViewStateEvent addHubEvent) {
        if (!addHubEvent.equals(mAddHubViewStateEvent)) {
            // Drops the delayed steps of the state before, but for the hub-found step: the hub's
            // networks follow it, and it must still switch Next to sending credentials.
            if (mHandler == null) {
                mHandler = new Handler();
            } else if (addHubEvent != ProvisioningEvents.AddHubViewStateEvent.GOT_NETWORKS) {
                mHandler.removeCallbacksAndMessages(null);
            }
            // Stops any running ticker at its next tick; SEARCHING and ADDING set it again through
            // setInProgressView.
            mInProgress = false;
            switch (addHubEvent) {
                // Returns to the initial add layout and pre-sets the progress view's text and bar
                // so they are ready when that view is shown again.
                case DEFAULT:
                    mAddHubLayout.setVisibility(VISIBLE);
                    mInProgressLayout.setVisibility(GONE);
                    mErrorLayout.setVisibility(GONE);

                    mProgressBar.setVisibility(VISIBLE);
                    mProgress = 0;
                    mProgressBarHorizontal.setProgress(0);
                    mProgressBarHorizontal.setVisibility(VISIBLE);
                    mInProgressTextView.setText(R.string.searching_for_hub);
                    break;
                case HUB_DETECTED:
                    mHubDetectedLayout.setVisibility(VISIBLE);
                    mAddHubLayout.setVisibility(GONE);
                    break;
                case SEARCHING:
                    setInProgressView(R.string.searching_for_hub, true);
                    break;
                case CANCEL_SCAN:
                    mAddHubLayout.setVisibility(VISIBLE);
                    mInProgressLayout.setVisibility(GONE);
                    break;
                // Shows the search as complete in place. The 3000 ms runnable below is the only
                // place Next's listener changes. Any later state other than GOT_NETWORKS within
                // those 3 s cancels it, leaving Next on its scan action.
                case FOUND:
                    mProgressCompleteImage.setVisibility(VISIBLE);
                    mInProgressTextView.setText(R.string.hub_found);
                    mProgressBar.setVisibility(INVISIBLE);
                    mProgressBarHorizontal.setVisibility(GONE);
                    mCancelScanButton.setVisibility(GONE);
                    mErrorLayout.setVisibility(GONE);
                    // After a short pause, mark both steps done and switch the button to sending credentials
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mAddHubLayout.setVisibility(VISIBLE);
                            mInProgressLayout.setVisibility(GONE);
                            mPlugInImageView.setImageResource(R.drawable.prov_success);
                            mPlugTextView.setText(R.string.done_exclamation);
                            mPlugTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_green));
                            mConnectImageView.setImageResource(R.drawable.prov_success);
                            mConnectTextView.setText(R.string.done_exclamation);
                            mConnectTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_green));
                            mConnectWifiButton.setVisibility(GONE);
                            mAddTextView.setVisibility(VISIBLE);
                            mAddTextView.setText(R.string.add_to_wink_account);
                            mNextButton.setText(R.string.add_to_wink);
                            mNextButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mEventBus.post(ProvisioningEvents.AddHubActionEvent.SEND_CREDENTIALS);
                                }
                            });
                        }
                    }, 3000);
                    break;
                // Unlike the connection errors below, this passes false, so the plug-in step keeps
                // its current image and text.
                case NOT_FOUND:
                    configureErrorBanner(R.string.ble_scan_hub_not_found,
                            R.string.double_check_hub_plugged,
                            R.string.retry,
                            mRetryOnClickListener,
                            false);
                    break;
                // Repeats FOUND's visible changes without posting a delayed step, so FOUND's
                // pending switch to sending credentials, kept alive above, still runs.
                case GOT_NETWORKS:
                    mProgressCompleteImage.setVisibility(VISIBLE);
                    mInProgressTextView.setText(R.string.hub_found);
                    mProgressBar.setVisibility(INVISIBLE);
                    mProgressBarHorizontal.setVisibility(GONE);
                    mCancelScanButton.setVisibility(GONE);
                    break;
                // No cancel button while adding, unlike while searching.
                case ADDING:
                    setInProgressView(R.string.adding_hub, false);
                    break;
                case FAILED_CONNECT_NETWORK_ERROR:
                    configureErrorBanner(R.string.internet_connect_error,
                            R.string.internet_router_error_description,
                            R.string.retry,
                            mRetryOnClickListener,
                            true);
                    // Resource id 0 clears the connect step's image, and the text turns dark slate
                    // instead of the done green.
                    mConnectImageView.setImageResource(0);
                    mConnectTextView.setText(R.string.router_error_description);
                    mConnectTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_dark_slate));
                    break;
                case FAILED_CONNECT_NETWORK_ETHERNET_ERROR:
                    configureErrorBanner(R.string.internet_connect_error,
                            R.string.internet_router_ethernet_error_description,
                            R.string.retry,
                            mRetryOnClickListener,
                            true);
                    mConnectImageView.setImageResource(0);
                    mConnectTextView.setText(R.string.router_error_description);
                    mConnectTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_dark_slate));
                    break;
                // Both states show the same banner and the same connect-step text.
                case DISCONNECTED:
                case TIMEOUT:
                    configureErrorBanner(R.string.internet_connect_error,
                            R.string.internet_connect_error_description,
                            R.string.retry,
                            mRetryOnClickListener,
                            true);
                    mConnectImageView.setImageResource(0);
                    mConnectTextView.setText(R.string.connect_internet_message);
                    mConnectTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_dark_slate));
                    break;
                // Here the connect step is marked done, and the banner button opens the status
                // page instead of retrying.
                case SERVER_DOWN_ERROR:
                    configureErrorBanner(R.string.wink_connect_error,
                            R.string.wink_connect_error_description,
                            R.string.check_status,
                            mCheckStatusOnClickListener,
                            true);
                    mConnectImageView.setImageResource(R.drawable.prov_success);
                    mConnectTextView.setText(R.string.done_exclamation);
                    mConnectTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.wink_green));
                    break;
                // Shows the added message and, 3000 ms later, asks for the naming step by posting
                // NAME_HUB; a state change other than GOT_NETWORKS within that time cancels the
                // post.
                case NAME_HUB:
                    mInProgressTextView.setText(R.string.added_hub);
                    mProgressCompleteImage.setVisibility(VISIBLE);
                    mProgressBar.setVisibility(INVISIBLE);
                    mProgressBarHorizontal.setVisibility(GONE);
                    mCancelScanButton.setVisibility(GONE);
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mEventBus.post(ProvisioningEvents.AddHubActionEvent.NAME_HUB);
                        }
                    }, 3000);
                    break;
                // Only shows the success overlay; the Got it button on it posts SUCCESS.
                case SUCCESS:
                    mSuccessLayout.setVisibility(VISIBLE);
                    break;
                default:
                    break;
            }
            // Recorded after the switch, including for states that reach default, so the same
            // state sent again is skipped.
            mAddHubViewStateEvent = addHubEvent;
        }
    }
}
