/*
 * Displays a grid tile made of a title and a colorable icon, with setters that fill each part from
 * resources, drawables or URLs. A zero resource or a null title hides the matching part.
 */
package com.ralrevik.android.wink.core.engine.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

public class DraggableGridIconView extends RelativeLayout {
    public TextView mTitle;
    public ColorableImageView mIcon;

    public DraggableGridIconView(Context context) {
        super(context);
        createView();
    }

    public DraggableGridIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public DraggableGridIconView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    public void createView() {
        LayoutInflater.from(getContext()).inflate(R.layout.draggable_grid_icon_view, this);
        mTitle = (TextView) findViewById(R.id.title);
        mIcon = (ColorableImageView) findViewById(R.id.icon);
    }

    public void setIconBackground(Drawable d) {
        Utils.setBackground(mIcon, d);
    }

    public void setIconColorRes(int color) {
        mIcon.setColor( getResources().getColor(color));
    }

    public void setIconRes(int res) {
        // Resource 0 means "no icon". The icon is hidden but keeps its space, so tiles stay
        // aligned.
        if (res == 0) {
            mIcon.setVisibility(INVISIBLE);
        } else {
            mIcon.setVisibility(VISIBLE);
            mIcon.setImageResource(res);

            // The margin centres the drawable inside a grid_icon_width box. With a 48px box and a
            // 24px drawable, the margin is (48 - 24) / 2 = 12 on every side. A drawable wider than
            // the box gives a negative margin.
            Resources r = getResources();
            int iconSizePx = (int)r.getDimension(R.dimen.grid_icon_width);
            LayoutParams params = (LayoutParams)mIcon.getLayoutParams();
            int margin = (iconSizePx - mIcon.getDrawable().getIntrinsicWidth()) / 2;
            params.setMargins(margin, margin, margin, margin);
            mIcon.setLayoutParams(params);
        }
    }

    /**
     * No placeholder is set, so the icon shows nothing until the image loads.
     */
    public void setIconUrl(String url) {
        Glide.with(getContext())
                .load(url)
                .into(mIcon);
    }

    /**
     * An empty or null URL loads the placeholder resource directly, and a failed load also falls
     * back to the placeholder.
     */
    public void setIconUrl(String url, int placeholder) {
        Glide.with(getContext())
                .load(TextUtils.isEmpty(url) ? placeholder : url)
                .apply(new RequestOptions().error(placeholder))
                .into(mIcon);
    }

    public void setTitle(int stringRes) {
        // Resource 0 becomes null, which hides the title.
        String title = (stringRes != 0) ? getContext().getString(stringRes) : null;
        setTitle(title);
    }

    public void setTitleColorRes(int color) {
        mTitle.setTextColor(getResources().getColor(color));
    }

    public void setTitle(String title) {
        if (title == null) {
            mTitle.setVisibility(GONE);
        } else {
            mTitle.setVisibility(VISIBLE);
            mTitle.setText(title);
        }
    }
}
