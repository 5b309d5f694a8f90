/*
 * Shows a membership benefits page in a WebView under a custom action bar and, for non-members, a
 * button that opens the sign-up payment screen. onViewCreated wires everything after onCreateView
 * inflates the layout. The "is_wink_plus_member_arg" argument decides whether the button appears,
 * the action bar's back control closes the fragment, and the WebView client drives the action
 * bar's progress indicator. The page is fetched only when RestManager reports a connection;
 * otherwise an error string resource is rendered as HTML.
 */
package com.ralrevik.android.wink.core.premium_services.wink_plus;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.ralrevik.android.wink.api.RestManager;
import com.ralrevik.android.wink.core.BaseFragment;
import com.ralrevik.android.wink.core.GenericFragmentWrapperActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.ConfigurableActionBar;

/**
 * Fragment of benefits, displayed in a webview.
 */
public class BenefitsFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wink_plus_benefits_layout, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Button getStarted =  (Button)view.findViewById(R.id.wink_plus_get_started);
        // Missing arguments count as not a member, so the button is shown when no bundle was
        // passed.
        if (getArguments() != null && getArguments().getBoolean("is_wink_plus_member_arg", false)) {
            getStarted.setVisibility(View.GONE);
        }
        else {
            getStarted.setVisibility(View.VISIBLE);
            getStarted.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("extra_entrance_animation", R.anim.slide_in_bottom);
                    // Forwards the "wink_blue_location" value this fragment was opened with, or
                    // null when it has no arguments.
                    bundle.putString("wink_blue_location", getArguments() != null ? getArguments().getString("wink_blue_location") : null);
                    // SignUpPaymentFragment opens inside GenericFragmentWrapperActivity with a
                    // slide-in-from-bottom entrance animation and the membership title.
                    GenericFragmentWrapperActivity.startWithFragment(getActivity(), SignUpPaymentFragment.class, bundle, getString(R.string.wink_plus_membership));
                }
            });
        }

        // Declared final so the anonymous WebViewClient below can toggle its progress indicator.
        final ConfigurableActionBar actionBar = (ConfigurableActionBar) view.findViewById(R.id.custom_action_bar);
        actionBar.setVisibility(View.VISIBLE);
        actionBar.setTitle(getString(R.string.wink_plus_benefits));
        // Only the left control is used; its onCancel closes this fragment, while onEdit and
        // onDone do nothing.
        actionBar.setRightVisible(false);
        actionBar.setLeftVisible(true);
        actionBar.setConfigurableActionBarListener(new ConfigurableActionBar.ConfigurableActionBarListener() {
            @Override
            public void onCancel() {
                hideFragment();
            }

            @Override
            public void onEdit() { }

            @Override
            public void onDone() { }
        });

        WebView webView = (WebView) view.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(false);
        // Progress is shown from onPageStarted until onPageFinished; onReceivedError adds no
        // handling of its own.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) { actionBar.showProgress(false); }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                actionBar.showProgress(true);
            }
        });
        boolean connected = RestManager.isConnected(getActivity());
        if (connected) {
            webView.loadUrl("https://www.homehub.example/plus/index.html");
        }
        else {
            webView.loadData(getString(R.string.product_help_error), "text/html; charset=UTF-8", null);
        }
    }

}
