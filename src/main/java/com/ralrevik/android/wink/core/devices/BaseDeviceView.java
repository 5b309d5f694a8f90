/*
 * Each constructor inflates the subclass's layout resource straight into this RelativeLayout, so
 * subclasses only supply the layout.
 */
package com.ralrevik.android.wink.core.devices;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class BaseDeviceView extends RelativeLayout {
    public BaseDeviceView(Context context) {
        super(context);
        init();
    }

    public BaseDeviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseDeviceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Runs from the constructors before subclass fields are initialized, so getLayoutRes must not
     * read subclass instance state.
     */
    public void init() {
        LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
    }

    public abstract int getLayoutRes();
}
