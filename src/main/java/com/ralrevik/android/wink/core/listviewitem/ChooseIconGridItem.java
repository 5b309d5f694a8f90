/*
 * Renders a grid cell showing an icon loaded from a URL, an optional lock overlay and a selection
 * background. All three constructors chain to the three-argument one, which inflates
 * choose_icon_list_item_view into this layout and binds the icon, lock icon and square wrapper.
 * setIconUrl loads the image with Glide into mIcon and logs failures at debug level.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.SquareRelativeLayout;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ChooseIconGridItem extends RelativeLayout {

    /**
     * Shared by all instances and used only to log failed icon loads.
     */
    public static final Logger log = LoggerFactory.getLogger(ChooseIconGridItem.class);
    public ImageView mIcon;
    public ImageView mLockIcon;
    public SquareRelativeLayout mIconWrapper;

    public ChooseIconGridItem(Context context) {
        this(context, null);
    }

    public ChooseIconGridItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChooseIconGridItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Enabled shows the icon at full opacity with the lock hidden; disabled dims the icon to 60%
     * and shows the lock.
     */
    public void enablePlusIcon(boolean enable) {
        if(enable) {
            mIcon.setAlpha(1.0f);
            mLockIcon.setVisibility(GONE);
        } else {
            mIcon.setAlpha(0.6f);
            mLockIcon.setVisibility(VISIBLE);
        }
    }

    public final void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating with this view as the root attaches the layout's children directly to this
        // RelativeLayout.
        inflater.inflate(R.layout.choose_icon_list_item_view, this);
        mIconWrapper = (SquareRelativeLayout) findViewById(R.id.icon_wrapper);
        mIcon = (ImageView) findViewById(R.id.icon);
        mLockIcon = (ImageView) findViewById(R.id.lock_icon);
    }

    public void setIconUrl(final String url) {
        // The load is tied to the view's Context. Both callbacks return false, so Glide still does
        // its default handling: on success it sets the drawable into mIcon, and on failure the URL
        // is only logged.
        Glide.with(getContext()).load(url).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                log.debug("Error loading Icon : " + url);
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        }).into(mIcon);
    }

    public void setSelectedDrawable(int drawableResId) {
        // The resource becomes the wrapper's background; 0 removes it, clearing a previous
        // selection look.
        mIconWrapper.setBackgroundResource(drawableResId);
    }

}
