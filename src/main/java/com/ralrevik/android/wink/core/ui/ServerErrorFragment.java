/*
 * Shows one of two notices, chosen by whether a network status was set before the view was built.
 * Without a status it shows a rate-limit notice whose progress bar a Handler advances once a
 * second; when the countdown ends it dismisses itself and tells the RequestRateLimitListener. With
 * a status it shows an offline message that matches the status, with a dismiss button and no
 * countdown. Pausing stops the ticks, and resuming restarts them from the saved counter.
 */
package com.ralrevik.android.wink.core.ui;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.NetworkStatus;

public class ServerErrorFragment extends BaseFragment {

    public Button mDismissButton;
    public ProgressBar mProgressBar;
    public Handler mHandler;
    /**
     * Elapsed countdown in milliseconds, starting at 1000 and raised by 1000 per tick. It is never
     * reset, so a resumed countdown continues where it stopped.
     */
    public int mCounter;
    /**
     * Gates the ticks. Because it starts true, onResume does not post a second chain next to the
     * one that onViewCreated starts.
     */
    public boolean mUpdateProgressBar;
    public TextView mServerErrorTitle;
    public TextView mServerErrorText;
    /**
     * Null selects the rate-limit countdown. It has to be set before onViewCreated to change what
     * is shown.
     */
    public NetworkStatus.ConnectionStatus mNetworkStatus;
    public RequestRateLimitListener mRequestRateLimitListener;
    public interface RequestRateLimitListener {
        void onRequestRateLimitEnded();
    }

    public ServerErrorFragment() {
        mCounter = 1000;
        mUpdateProgressBar = true;
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // After the base dismissal, the activity's back stack is popped only when isPresent()
        // holds.
        if (isPresent()) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, so refreshProgressBar can run only after onCreate.
        mHandler = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.request_rate_limit_fragment, container, false);

        mProgressBar = (ProgressBar) view.findViewById(R.id.request_rate_progressbar);
        mProgressBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

        mServerErrorTitle = (TextView) view.findViewById(R.id.server_error_title);
        mServerErrorText = (TextView) view.findViewById(R.id.server_error_text);

        mDismissButton = (Button) view.findViewById(R.id.dismiss_button);
        mDismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // The pending tick is removed and the flag cleared, so the countdown stops while
        // paused.
        mUpdateProgressBar = false;
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the countdown only after onPause has cleared the flag, and only for the
        // rate-limit notice.
        if (!mUpdateProgressBar && mNetworkStatus == null) {
            mUpdateProgressBar = true;
            refreshProgressBar();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mNetworkStatus==null) {
            refreshProgressBar();
        }

        mProgressBar.setVisibility(mNetworkStatus != null ? View.GONE : View.VISIBLE);
        mServerErrorTitle.setText(mNetworkStatus != null ? R.string.youre_offline : R.string.temporarily_offline);
        //Handle display errors due to network outages here
        if (mNetworkStatus==null){
            mServerErrorText.setText(R.string.too_many_requests);
            mDismissButton.setVisibility(View.GONE);
        }
        else{
            mDismissButton.setVisibility(View.VISIBLE);
        }
        if (mNetworkStatus != null) {
            switch (mNetworkStatus) {
                case SERVER_ERROR:
                    mServerErrorText.setText(R.string.wink_core_network_server_error_text);
                    break;
                case NO_INTERNET:
                    mServerErrorText.setText(R.string.wink_core_network_no_internet_text);
                    break;
                case NO_NETWORK:
                    mServerErrorText.setText(R.string.wink_core_network_no_network_text);
                    break;
                // Any status other than the three handled ones leaves the message empty.
                default:
                    mServerErrorText.setText(null);
                    break;
            }
        }
    }

    public final void refreshProgressBar() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mUpdateProgressBar) {
                    // Integer percent of 20000 ms: a counter of 1000 gives 5, 10000 gives 50 and
                    // 20000 gives 100.
                    int progress = 100*mCounter/20000;
                    mProgressBar.setProgress(progress);
                    // The next tick is posted while the counter is at most 20000. The tick that
                    // sees 21000, about 21 seconds in, dismisses the fragment and notifies the
                    // listener instead. The increment below runs after this check.
                    if (mCounter <= 20000) {
                        mHandler.postDelayed(this, 1000);
                    } else {
                        dismiss();
                        if ( mRequestRateLimitListener != null) {
                            mRequestRateLimitListener.onRequestRateLimitEnded();
                        }
                    }
                    mCounter += 1000;
                }
            }
        }, 1000);
    }

    public void setNetworkStatus(NetworkStatus.ConnectionStatus networkStatus) {
        mNetworkStatus = networkStatus;
    }

    public void setRequestRateLimitListener(RequestRateLimitListener requestRateLimitListener) {
        mRequestRateLimitListener = requestRateLimitListener;
    }
}
