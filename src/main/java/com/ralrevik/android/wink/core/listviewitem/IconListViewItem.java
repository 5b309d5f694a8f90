/*
 * A list row that shows one colorable icon inside a background layout and lets callers set that
 * icon from a drawable resource or a URL, and tint it. Both constructors call createView(), which
 * inflates the layout through the parent's createView(int) and caches the icon and background
 * views that every setter relies on. A zero resource id or a null URL hides the icon with GONE, so
 * the row gives up that space instead of showing an empty slot.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.RoundedCornerTransformation;

public class IconListViewItem extends SectionedListViewItem
{
    public ColorableImageView mIcon;
    public RelativeLayout mBackground;

    /**
     * Must run before any setter, because it is the only place mIcon and mBackground are assigned.
     */
    public void createView()
    {
        createView(R.layout.listview_item_icon);
        mIcon = findViewById(R.id.icon);
        mBackground = findViewById(R.id.content_layout);
    }

    public IconListViewItem(Context context)
    {
        super(context);
        createView();
    }

    public IconListViewItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        createView();
    }

    public void setBackground(int backgroundResId) {
        // A zero id means no background was requested, so the current one stays; the null check
        // covers layouts that have no content_layout view.
        if (mBackground != null && backgroundResId != 0) {
            mBackground.setBackgroundResource(backgroundResId);
        }
    }

    public void setIconColor(int colorResId)
    {
        // use clear color when no color is given
        if (colorResId == 0) {
            colorResId = R.color.clear_color;
        }

        mIcon.setColor(getContext().getResources().getColor(colorResId));
    }

    /**
     * The rounded path loads asynchronously through Glide with a corner radius of 12 passed as-is,
     * while the plain path sets the drawable at once.
     */
    public void setIconRounded(int iconResource, boolean rounded)
    {
        if (iconResource == 0)
        {
            mIcon.setVisibility(View.GONE);
        }
        else
        {
            mIcon.setVisibility(View.VISIBLE);
            if (rounded) {
                Glide.with(getContext())
                        .load(iconResource)
                        .apply(new RequestOptions()
                                .transform(new RoundedCornerTransformation(getContext(), 12)))
                        .into(mIcon);
            } else {
                mIcon.setImageDrawable(getResources().getDrawable(iconResource));
            }
        }
    }

    /**
     * Width and height go to Glide's override, so the bitmap is decoded at exactly those pixel
     * sizes rather than at the view's measured size.
     */
    public void setIconUrl(String url, int width, int height)
    {
        if (url != null) {
            mIcon.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(url)
                    .apply(new RequestOptions().override(width, height))
                    .into(mIcon);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }
}
