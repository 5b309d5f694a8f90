/*
 * A grid icon tile built on BaseIconView that uses the same layout as GridIconView. It reports the
 * inner icon as the clickable view and turns focus and click configuration into no-ops. createView
 * runs the base class's createView and then looks up the icon and throbber views, and the icon
 * setters rely on those lookups having run. The setters apply a drawable resource, a background, a
 * tint or a remote image loaded with Glide, and pressing the tile dims the icon.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

public class FakeGridIconView extends BaseIconView {
    public ColorableImageView mIcon;
    public String mNavigationType;
    public ImageView mThrobber;

    @Override
    public View getClickableView() {
        // Unlike GridIconView, which returns itself, this class returns the inner icon as the
        // clickable view.
        return mIcon;
    }

    public FakeGridIconView(Context context) {
        super(context);
    }

    public FakeGridIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FakeGridIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void createView() {
        super.createView();
        mIcon = findViewById(R.id.icon);
        mThrobber = findViewById(R.id.throbber);
    }

    @Override
    public void configureFocusable(boolean focusable) {
        // No-op.
    }

    @Override
    public void configureClickable(boolean clickable) {
        // No-op.
    }

    @Override
    public int getLayoutRes() {
        return R.layout.grid_icon_view;
    }

    public String getNavigationType() {
        return mNavigationType;
    }

    public void setIconBackground(Drawable background) {
        Utils.setBackground(mIcon, background);
    }

    public void setIconColorRes(int color) {
        mIcon.setColor(getResources().getColor(color));
    }

    public void setIconRes(int icon) {
        // A resource id of 0 makes the icon INVISIBLE, so it keeps its space and the tile layout
        // does not shift. Any other id shows the icon again and sets the image.
        if (icon == 0) {
            mIcon.setVisibility(INVISIBLE);
        } else {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageResource(icon);
        }
    }

    public void setIconUrl(String iconUrl) {
        Glide.with(getContext()).load(iconUrl).into(mIcon);
    }

    public void setIconUrl(String iconUrl, int placeholderErrorDrawable) {
        // The same drawable serves as the placeholder while loading and as the image if loading
        // fails.
        Glide.with(getContext()).load(iconUrl)
                .apply(new RequestOptions()
                        .placeholder(placeholderErrorDrawable)
                        .error(placeholderErrorDrawable))
                .into(mIcon);
    }

    @Override
    public void setPressed(boolean pressed) {
        // Dims the icon to 70% opacity while pressed and restores full opacity on release, before
        // the base class handles the pressed state.
        mIcon.setAlpha(pressed ? .7f : 1f);
        super.setPressed(pressed);
    }

}
