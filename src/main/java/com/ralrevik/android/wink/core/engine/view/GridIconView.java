/*
 * A grid icon tile that turns a navigation type string into a title and an icon. configure uses
 * fixed resources for two special types. For any other type it starts from ObjectUtil's plural
 * title and selection drawable, then overrides them for some types and, for hubs and cameras,
 * according to locally retrieved hub and camera data. The tile itself is the clickable view, and
 * createView looks up the icon and throbber before applying clickable and focusable settings.
 * Titles also become the icon's content description, and startThrobber and stopThrobber swap the
 * icon for a spinning throbber and back.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.api.Hub;
import com.ralrevik.android.wink.api.camera.Camera;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.ObjectUtil;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Collections;
import java.util.List;

public class GridIconView extends BaseIconView {
    public ColorableImageView mIcon;
    public String mNavigationType;
    public ImageView mThrobber;

    @Override
    public View getClickableView() {
        return this;
    }

    public GridIconView(Context context) {
        super(context);
    }

    public GridIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridIconView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * navigationType must be non-null, because every branch calls equals on it.
     */
    public void configure(String navigationType) {
        mNavigationType = navigationType;

        // The title colour is set before any branch, so every type gets white.
        setTitleColorRes(R.color.white);

        if (mNavigationType.equals("add_new_device")) {
            setTitle(R.string.add_to_wink);
            setIconRes(R.drawable.ic_device_addproduct);
        } else if (mNavigationType.equals("premium_service")) {
            setTitle(R.string.lookout);
            setIconRes(R.drawable.ic_lookout);
        } else {

            // Starts from the generic plural label for the type. The checks below replace it for
            // four types; for example, "light_bulb" shows the lights-plus-power string instead.
            int pluralRes = ObjectUtil.getPluralRes(mNavigationType);
            if (mNavigationType.equals("light_bulb")) {
                pluralRes = R.string.lights_plus_power;
            } else if (mNavigationType.equals("canary")) {
                pluralRes = R.string.canary;
            } else if (mNavigationType.equals("shutoff_value")) {
                pluralRes = R.string.plumbing_plus_water;
            } else if (mNavigationType.equals("energy_monitor")) {
                pluralRes = R.string.energy;
            }
            setTitle(pluralRes);

            int selectionDrawable = ObjectUtil.getSelectionRes(mNavigationType);
            // If any stored hub has model wink_hub2, the hub tile shows the wink_hub2 selection
            // drawable instead of the generic hub drawable.
            if (mNavigationType.equals("hub")
                    && !Hub.retrieveHubsByModels(Collections.singletonList("wink_hub2")).isEmpty()) {
                selectionDrawable = ObjectUtil.getSelectionRes("wink_hub2");
            } else if (mNavigationType.equals("canary")) {
                // Use the flex icon only when none of the cameras is a Canary
                List<Camera> cameras = Camera.retrieveDevices();
                // The flex drawable is set only when the loop reaches the last camera without
                // meeting a Canary. With cameras [flex, flex], the second pass has i == 1 == size
                // - 1 and switches the drawable. With [flex, canary], the loop breaks at i == 1
                // and keeps the default. An empty list never enters the loop and also keeps the
                // default.
                for (int i = 0; i < cameras.size(); ++i) {
                    Camera camera = cameras.get(i);
                    if (!camera.isCanary()) {
                        if (i == cameras.size() - 1) {
                            selectionDrawable = ObjectUtil.getSelectionRes("canary_flex");
                            break;
                        }
                    } else {
                        break;
                    }
                }
            }
            setIconRes(selectionDrawable);
        }
    }

    @Override
    public void createView() {
        super.createView();

        mIcon = findViewById(R.id.icon);
        mThrobber = findViewById(R.id.throbber);
        configureClickableAndFocusable();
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
        Glide.with(getContext()).load(iconUrl)
                .apply(new RequestOptions()
                        .placeholder(placeholderErrorDrawable)
                        .error(placeholderErrorDrawable))
                .into(mIcon);
    }

    @Override
    public void setPressed(boolean pressed) {
        mIcon.setAlpha(pressed ? .7f : 1f);
        super.setPressed(pressed);
    }

    @Override
    public void setTitle(String title) {
        super.setTitle(title);
        // Mirrors the title into the icon's content description, so accessibility services read
        // the same label as the visible title.
        mIcon.setContentDescription(title);
    }

    @Override
    public void setTitle(int title) {
        super.setTitle(title);
        // Here the title is a string resource id, so it is resolved with getString before it is
        // used as the content description.
        mIcon.setContentDescription(getContext().getString(title));
    }

    public void startThrobber() {
        // Clear the icon
        mIcon.setImageDrawable(null);
        mIcon.setImageResource(0);
        mThrobber.setVisibility(VISIBLE);
        // The rotation runs until stopThrobber clears it. stopThrobber only hides the throbber and
        // does not restore the cleared icon, so the icon has to be set again afterwards.
        mThrobber.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.rotate_slow));
    }

    public void stopThrobber() {
        mThrobber.setVisibility(INVISIBLE);
        mThrobber.clearAnimation();
    }

}
