/*
 * Reports WebView page loads to the shared InProgressMonitor. A start increments it once until the
 * matching finish, and each finish clears the loading flag and decrements.
 */
package com.ralrevik.android.wink.api;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WebViewProgressClient extends WebViewClient {

    public boolean mIsLoading = false;

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!mIsLoading) {
            InProgressMonitor.getInstance().increment();
            mIsLoading = true;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mIsLoading = false;
        InProgressMonitor.getInstance().decrement();
    }
}
