/*
 * Runs a third-party account-linking flow inside a WebView and watches for the moment the provider
 * sends the browser back to the app's own servers. The landing URL comes either from the "url"
 * argument or from LinkedService.fetchAuthorizationUrl for a "linked_service_type". Any navigation
 * whose URL starts with one of the dismissal prefixes ends the flow. The host SlideListener is
 * then told about success or failure, and the fragment either dismisses or, for Hue, waits for a
 * device with the expected manufacturer id. That wait is served by the EventBus subscriber, which
 * reacts to device list updates, and by a one-minute timeout dialog.
 */
package com.ralrevik.android.wink.core.provisioning;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ralrevik.android.wink.api.BaseResponseHandler;
import com.ralrevik.android.wink.api.CacheableApiElement;
import com.ralrevik.android.wink.api.RestManager;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.events.ListUpdateEvent;
import com.ralrevik.android.wink.api.events.RequestListUpdateEvent;
import com.ralrevik.android.wink.api.linkedservice.LinkedService;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.provisioning.slideview.ProvisioningSlideView;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;
import com.ralrevik.android.wink.core.util.Utils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebviewAuthFragment extends BaseFragment {
    public static final Logger log = LoggerFactory.getLogger(WebviewAuthFragment.class);
    public WebView mWebView;
    /**
     * URL prefixes read from the "dismissal_url" argument in onStart. A URL starting with any of
     * them counts as the provider's redirect back to the app.
     */
    public ArrayList<String> mDismissalUrls;
    /**
     * Landing page of the flow. A non-null value also marks the WebView as already set up, which
     * makes onStart skip its setup.
     */
    public String mUrl;
    public ConfigurableActionBar mActionBar;
    public RelativeLayout mProgressLayout;

    /**
     * Builds the arguments and opens the fragment inside a GenericFragmentWrapperActivity. The
     * manufacturer id is kept only for "hue", so only that type enters the device-wait path.
     */
    public static void showWithLinkedServiceType(Context context, String linkedServiceType, String waitForManufacturerId) {
        Bundle args = new Bundle();
        args.putString("linked_service_type", linkedServiceType);
        if ("hue".equals(linkedServiceType)) {
            args.putString("wait_for_manufacturer_id", waitForManufacturerId);
        }
        ArrayList<String> dismissalUrls = new ArrayList<String>();
        // The dismissal prefixes are the app's current, staging and legacy server URLs plus the
        // winkapp URL.
        dismissalUrls.add(RestManager.getServerUrl());
        dismissalUrls.add(RestManager.getStagingServerUrl());
        dismissalUrls.add(RestManager.getLegacyServerUrl());
        dismissalUrls.add(RestManager.getLegacyStagingServerUrl());
        dismissalUrls.add(RestManager.getServerWinkappUrl());
        args.putStringArrayList("dismissal_url", dismissalUrls);
        String title = context.getString(R.string.link_account);
        args.putString("title", title);

        GenericFragmentWrapperActivity.startWithFragment(context, WebviewAuthFragment.class, args, title, false);
    }

    @Override
    public void dismiss() {
        if (!isPresent()) {
            return;
        }
        // The default of true applies when the caller never set "has_action_bar". In that case the
        // fragment is removed from its activity, and otherwise the whole activity is finished.
        boolean presentInBaseActivity = getArguments().getBoolean("has_action_bar", true);
        if (!presentInBaseActivity) {
            getActivity().finish();
        } else {
            FragmentManager manager = getActivity().getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(this);
            // Allows the removal after onSaveInstanceState, since WebView, HTTP and timer
            // callbacks can arrive at any time.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Asks the API for the provider's authorization URL. On failure the flow simply closes. On
     * success the URL is stored before the isPresent check, so a later onStart sees it and skips
     * setup.
     */
    public final void fetchAuthorizationUrl(String linkedServiceType) {
        LinkedService.fetchAuthorizationUrl(getActivity(), linkedServiceType, null, new BaseResponseHandler() {
            @Override
            public void onFailure(Throwable throwable, String errorMessage) {
                if (isPresent()) {
                    dismiss();
                }
            }

            @Override
            public void onSuccess(String response) {
                mUrl = response;
                if (isPresent()) {
                    loadUrl();
                }
            }
        });
    }

    public final void loadUrl() {
        if (!isPresent()) {
            return;
        }

        // The sync manager is created before CookieManager is used. Then all cookies are cleared,
        // so the provider login starts with no stored session, and the same happens on every retry
        // in onReceivedError.
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        mWebView.loadUrl(mUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Makes the window resize when the soft keyboard opens, so the provider's form fields stay
        // visible above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return inflater.inflate(R.layout.webview_layout, container, false);
    }


    /**
     * Runs on the main thread because it changes views and calls dismiss. It has an effect only
     * while a manufacturer id is being awaited.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ListUpdateEvent update) {
        String manufacturerId = getArguments().getString("wait_for_manufacturer_id");
        if (manufacturerId == null) {
            return;
        }
        List<? extends CacheableApiElement> list = update.getElements();
        for(CacheableApiElement element : list) {
            if (element instanceof WinkDevice) {
                log.debug("got a new element: " + element.getKey() + ((WinkDevice)element).getManufacturerId());
                // Only WinkDevice entries are compared. Any element whose manufacturer id equals
                // the awaited one ends the wait.
                if (manufacturerId.equals(((WinkDevice)element).getManufacturerId())) {
                    // the awaited device has shown up
                    log.debug("found a match!");
                    mProgressLayout.setVisibility(View.GONE);
                    dismiss();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A second onStart, for example after returning from the background, keeps the current
        // page instead of rebuilding the clients and reloading.
        if (mUrl != null) {
            return;
        }
        mDismissalUrls = getArguments().getStringArrayList("dismissal_url");

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            // Set as soon as any request, including subresources, targets a dismissal prefix. It
            // is never reset, so every later page finish repeats the success or failure handling.
            public boolean mDismiss = false;

            @Nullable
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Returning null still lets the WebView load the request normally; this hook only
                // records that a dismissal URL was seen.
                if (isDismissUrl(url)) {
                    mDismiss = true;
                }
                return null;
            }

            public final void handleDismissalUrl(final String url) {
                // Posts the work to the WebView's thread because it touches views and may be
                // reached from a WebView callback.
                mWebView.post(new Runnable() {
                    @Override
                    public void run() {
                        log.debug("finishing since url contains mDismissalUrl:  " + url);

                        // just hide
                        mWebView.setVisibility(View.INVISIBLE);

                        AsyncHttpClient client;
                        // The app's shared client from RestManager is used for the app's own
                        // servers and a fixed list of OAuth endpoints, and a new plain client for
                        // everything else.
                        if (url.startsWith(RestManager.getServerUrl()) ||
                            url.startsWith(RestManager.getStagingServerUrl()) ||
                            url.startsWith("https://partner-a-staging.example/oauth") ||
                            url.startsWith("https://partner-a.example/oauth") ||
                            url.startsWith("https://partner-b-staging.example/oauth") ||
                            url.startsWith("https://partner-b.example/oauth")) {
                            client = RestManager.getClient(getActivity());
                        } else {
                            client = new AsyncHttpClient();
                        }
                        // The app itself performs the GET on the redirect URL, because
                        // shouldOverrideUrlLoading stopped the WebView from loading it.
                        client.get(url, new AsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                                if (getActivity() != null
                                        && getActivity() instanceof ProvisioningSlideView.SlideListener) {
                                    ProvisioningSlideView.SlideListener listener =
                                            (ProvisioningSlideView.SlideListener) getActivity();
                                    // The result is read from the redirect URL, not the response:
                                    // a URL containing "oauth?error" reports failure even though
                                    // the request succeeded.
                                    if (url.contains("oauth?error")) {
                                        listener.onThirdPartyAuthFailure();
                                    } else {
                                        listener.onThirdPartyAuthSuccess();
                                    }
                                }
                                // For Hue the fragment stays open with a spinner until the device
                                // appears or the timeout fires.
                                if (getArguments().containsKey("wait_for_manufacturer_id")) {
                                    waitForNewDevices();
                                } else {
                                    dismiss();
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                                if (getActivity() != null
                                        && getActivity() instanceof ProvisioningSlideView.SlideListener) {
                                    ProvisioningSlideView.SlideListener listener =
                                            (ProvisioningSlideView.SlideListener) getActivity();
                                    listener.onThirdPartyAuthFailure();
                                }
                                dismiss();
                            }
                        });
                    }
                });
            }

            // Plain prefix match against each dismissal URL. Returns false when no prefix matches.
            public final boolean isDismissUrl(String url) {
                for (String dismissalUrl : mDismissalUrls) {
                    if (url.startsWith(dismissalUrl)) {
                        return true;
                    }
                }

                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true cancels the WebView navigation, so the redirect page is never
                // shown and the app requests it in handleDismissalUrl.
                if (isDismissUrl(url)) {
                    handleDismissalUrl(url);
                    return true;
                }
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mActionBar.showProgress(true);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mActionBar.showProgress(false);
                log.debug("onPageFinished: url: " + url);
                // Catches dismissal URLs that reached shouldInterceptRequest but were not routed
                // through shouldOverrideUrlLoading, and applies the same outcome rules.
                if (mDismiss) {
                    if (getActivity() != null
                            && getActivity() instanceof ProvisioningSlideView.SlideListener) {
                        ProvisioningSlideView.SlideListener listener =
                                (ProvisioningSlideView.SlideListener) getActivity();
                        if (url.contains("oauth?error")) {
                            listener.onThirdPartyAuthFailure();
                        } else {
                            listener.onThirdPartyAuthSuccess();
                        }
                    }
                    if (getArguments().containsKey("wait_for_manufacturer_id")) {
                        waitForNewDevices();
                    } else {
                        dismiss();
                    }
                }
                // Away from the landing page, show the right action and hide the left one.
                if (!url.equals(mUrl)) {
                    mActionBar.setRightVisible(true);
                    mActionBar.setLeftVisible(false);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                log.debug("onReceivedError" + errorCode + " description: " + description + " failingURL: " + failingUrl);
                // A failed landing page cannot be retried with any benefit, so the flow closes.
                // Any other failing page triggers a reload of the landing page with cleared
                // cookies.
                if (mUrl.equals(failingUrl)) {
                    Utils.showToast(getContext(), R.string.failure_third_party_login, false);
                    dismiss();
                } else {
                    Utils.showToast(getContext(), R.string.failure_third_party_login_retry, false);
                    loadUrl();
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Defers to the WebView's default handling of certificate errors.
                super.onReceivedSslError(view, handler, error);
            }
        });

        // An explicit "url" argument takes precedence. When neither it nor "linked_service_type"
        // is present, nothing is loaded.
        mUrl = getArguments().getString("url");
        if (mUrl == null) {
            String linkedServiceType = getArguments().getString("linked_service_type");
            if (linkedServiceType != null) {
                fetchAuthorizationUrl(linkedServiceType);
            }
        } else {
            loadUrl();
        }
        if (getArguments().containsKey("wait_for_manufacturer_id")) {
            // Asks for a fresh device list so the subscriber gets a ListUpdateEvent to compare
            // against.
            EventBus.getDefault().post(new RequestListUpdateEvent(WinkDevice.DEVICE_TYPES));
        }
    }

    /**
     * Shows the spinner and schedules a one-minute timeout. The timeout is not cancelled when a
     * match arrives; its isPresent check keeps the dialog from appearing once the fragment is
     * gone.
     */
    public final void waitForNewDevices() {
        log.debug("waitForNewDevices");
        // add progress spinner
        // after timeout show error
        mProgressLayout.setVisibility(View.VISIBLE);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPresent()) {
                    WinkDialogBuilder builder = new WinkDialogBuilder(getActivity());
                    builder.setTitle(R.string.error_title);
                    builder.setMessage(R.string.linked_service_hue_no_devices_failure_format);
                    builder.setPositiveButton(R.string.ok, new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            mProgressLayout.setVisibility(View.GONE);
                            dismiss();
                        }
                    });
                    builder.create().show();
                }
            }
        }, TimeUnit.MINUTES.toMillis(1));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mWebView = (WebView) view.findViewById(R.id.webview);
        mProgressLayout = (RelativeLayout) view.findViewById(R.id.progress_layout);

        mActionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        mActionBar.setTitle(getArguments().getString("title"));
        // The right action stays hidden until onPageFinished sees a page other than the landing
        // one.
        mActionBar.setRightVisible(false);
        mActionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onEdit() {

            }

            @Override
            public void onCancel() {
                log.debug("onCancel");
                dismiss();
            }

            @Override
            public void onDone() {
                dismiss();
            }
        });
        // Sets a desktop-browser style user agent from resources, so providers serve their normal
        // login pages to the WebView.
        mWebView.getSettings().setUserAgentString(getContext().
                getString(R.string.chrome_user_agent));
    }
}
