/*
 * Builds a tile for one light or light group: a title, an icon inside a fading container and a
 * light circle. Each constructor inflates the layout into this view and sets wrapper padding,
 * which is different when the signed-in user has three-column lights. configure fills title, icon
 * and circle from a WinkDevice, loading a remote icon with Glide when one exists and custom icons
 * are on, otherwise a built-in drawable.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.icon.Icon;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.SquareRelativeLayout;

/**
 * View for representing a light
 */
public class DraggableLightView extends RelativeLayout {

    public TextView mTitle;
    public BaseLightCircleView mLightCircleView;
    public FrameLayout mIconContainer;
    public ImageView mLightIcon;

    public DraggableLightView(Context context) {
        super(context);
        createView();
    }

    public DraggableLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public DraggableLightView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }

    public void createView() {
        // Inflating with this as the root attaches the layout's children directly to this view, so
        // findViewById below finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.draggable_light_view, this);

        SquareRelativeLayout wrapperLayout = (SquareRelativeLayout) findViewById(R.id.wrapper_layout);

        mTitle = (TextView) findViewById(R.id.title);
        mLightCircleView = (BaseLightCircleView) findViewById(R.id.light_image_view);
        mIconContainer = (FrameLayout) findViewById(R.id.icon_container);
        mLightIcon = (ImageView) findViewById(R.id.icon);

        int padding = getResources().getDimensionPixelSize(R.dimen.spacing_large);

        // With no signed-in user the default spacing_large padding is kept.
        User authUser = User.retrieveAuthUser();
       if (authUser != null && authUser.shouldUseThreeColumnLights(getContext())) {
           padding =  getResources().getDimensionPixelSize(R.dimen.draggable_light_wrapper_padding);
       }
       wrapperLayout.setPadding(padding, padding, padding, padding);
    }

    /**
     * Configures a view from a light object
     */
    public void configure(WinkDevice draggableTile) {

        // A null device leaves the view unchanged.
        if(draggableTile == null) {
            return;
        }

        setTitle(draggableTile.getDisplayName(getContext()));

        // Animates the icon container to full opacity, so a container faded out earlier becomes
        // visible again.
        ObjectAnimator.ofFloat(mIconContainer, "alpha", 1f).start();

        int defaultIcon = R.drawable.light_default;
        String url = Icon.getIconUrl(getContext(), draggableTile.getIconId());

        // The type "group" picks the group drawable; it serves as both the local icon and Glide's
        // error fallback.
        if (draggableTile.getType().equals("group")) {
            defaultIcon = R.drawable.light_group;
        }
        // A remote load needs both a non-empty URL and custom icons enabled; if the load fails,
        // Glide shows the default drawable instead.
        if (!TextUtils.isEmpty(url) && Icon.getCustomIconsEnabled(getContext())) {
            Glide.with(getContext()).load(url).apply(new RequestOptions().error(defaultIcon)).into(mLightIcon);
        } else {
            Drawable drawable = getResources().getDrawable(defaultIcon);
            mLightIcon.setImageDrawable(drawable);
        }

        // The false flag is passed unchanged to the circle view.
        mLightCircleView.configure(draggableTile, false);
    }

    public void setTitle(String title) {
        // A null title hides the text view rather than showing empty text.
        if (title == null) {
            mTitle.setVisibility(GONE);
        } else {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(title);
        }
    }

    public void setTitle(int res) {
        // A resource id of 0 counts as no title and hides the view.
        this.setTitle(res != 0 ? getContext().getString(res) : null);
    }

    public void setTitleColorRes(int res) {
        mTitle.setTextColor(getResources().getColor(res));
    }
}
