/*
 * Shows a web page or a PDF inside the app, with a toolbar title. Callers use one of the static
 * open methods, which pass the url, title and pdf flag as intent extras that onCreate reads back.
 * A PDF address is prefixed with a Google Docs viewer address so the WebView renders it. Link taps
 * are routed: tel: links open the dialer, Amazon links open outside the app, and all other links
 * load in the same WebView.
 */
package com.ralrevik.android.wink.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralrevik.android.wink.api.WebViewProgressClient;
import com.ralrevik.android.wink.core.model.Product;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WebviewActivity extends BaseActivity {

    public static final Logger log = LoggerFactory.getLogger(WebviewActivity.class);

    public WebView mWebView;

    /**
     * Takes url, title and the PDF flag from the product instructions and forwards them to the
     * other open method.
     */
    public static void open(Context context, Product.Instructions instruction) {
        open(context, instruction.getUrl(), instruction.getTitle(), instruction.isPDF());
    }

    public static void open(Context context, String url, String title, boolean isPdfFile) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        intent.putExtra("pdf", isPdfFile);
        context.startActivity(intent);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentViewWithToolbar(R.layout.webview);
        mWebView = (WebView) findViewById(R.id.webview);

        String url = getIntent().getStringExtra("url");
        // Without a url the layout is shown but nothing is loaded and no title is set.
        if (url == null) {
            return;
        }

        boolean pdf = getIntent().getBooleanExtra("pdf", false);
        String google_pdf_url = "http://docs.google.com/gview?embedded=true&url=";
        if (pdf) {
            // The PDF address is appended as it is to the viewer's url parameter, without
            // encoding.
            url = google_pdf_url + url;
        }

        String title = getIntent().getStringExtra("title");
        // A missing title is filled from the kind of content: the user-manual label for PDFs, the
        // product FAQ label otherwise.
        if (title == null){
            if (pdf){
                title = getResources().getString(R.string.device_action_user_manual_label);
            } else {
                title = getResources().getString(R.string.product_faq);
            }
        }
        Utils.setActionBarTitle(this, title);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewProgressClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                log.debug("shouldOverrideUrlLoading " + url);
                // The method returns true on every branch, so the WebView never loads a link on
                // its own; only the last branch loads it here.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    return true;
                }
                else if (url.contains("amzn.to") || url.contains("www.amazon.com")) {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                    browserIntent.setData(Uri.parse(url));
                    startActivity(browserIntent);
                }
                else {
                    view.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only the error code is logged; the page is left as the WebView shows it.
                log.error("onReceivedError " + errorCode);
            }
        });

        mWebView.loadUrl(url);
    }
}
