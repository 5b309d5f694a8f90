/*
 * Builds an offline banner with a cloud icon and dark slate title on white. Each constructor
 * applies the styling after super, so the banner looks the same whether it is built in code or
 * inflated from XML.
 */
package com.ralrevik.android.wink.core.ui.bannerview;

import android.content.Context;
import android.util.AttributeSet;

import com.ralrevik.android.wink.core.R;

public class OfflineBannerView extends BannerView {
    public final static Object OFFLINE_BANNER_TAG = "OFFLINE_BANNER_TAG";

    public OfflineBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public OfflineBannerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public OfflineBannerView(Context context) {
        super(context);
        initView();
    }

    public final void initView(){
        setIconRes(R.drawable.ic_offline_cloud, R.color.wink_dark_slate);
        setBackgroundColor(getResources().getColor(R.color.white));
        setTitleColorRes(R.color.wink_dark_slate);
    }
}
