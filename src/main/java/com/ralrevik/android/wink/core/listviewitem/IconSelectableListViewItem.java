/*
 * A selectable list row made of an icon and a title. createView() inflates the layout, caches both
 * views and seeds the icon with a robot drawable, so a row shows that image until a setter
 * replaces it. The icon setters switch between a resource, a URL loaded by Glide and GONE, and
 * setTitle likewise hides the title when given null.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class IconSelectableListViewItem extends SectionedListViewItem
{
    public ImageView mIcon;
    public TextView mTitle;

    /**
     * Both constructors call this after the parent is built, so mIcon and mTitle are set before
     * any setter can run.
     */
    public void createView()
    {
        createView(R.layout.listview_item_icon_selectable);
        mIcon = findViewById(R.id.icon);
        mIcon.setImageResource(R.drawable.robot);

        mTitle = findViewById(R.id.title);
    }

    public IconSelectableListViewItem(Context context)
    {
        super(context);
        createView();
    }

    public IconSelectableListViewItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        createView();
    }

    /**
     * Set the image resource for this list view item.
     */
    public void setIcon(int iconResource)
    {
        if (iconResource == 0)
        {
            mIcon.setVisibility(View.GONE);
        }
        else
        {
            mIcon.setVisibility(View.VISIBLE);
            mIcon.setImageDrawable(getResources().getDrawable(iconResource));
        }
    }

    /**
     * Only the background behind the icon changes, not the row's, and the work is handed to
     * Utils.setBackground.
     */
    public void setIconBackground(Drawable drawable) {
        Utils.setBackground(mIcon, drawable);
    }

    /**
     * The listener is attached to the icon alone, so taps elsewhere on the row do not reach it.
     */
    public void setIconClickListener(View.OnClickListener clickListener) {
        mIcon.setOnClickListener(clickListener);
    }

    /**
     * placeholderImage is only Glide's error drawable, shown when the load fails and not while it
     * is in progress; a null URL hides the icon instead.
     */
    public void setIconUrl(String url, int placeholderImage)
    {
        if (url != null) {
            mIcon.setVisibility(VISIBLE);
            Glide.with(getContext())
                    .load(url)
                    .apply(new RequestOptions()
                            .error(placeholderImage))
                    .into(mIcon);
        } else {
            mIcon.setVisibility(GONE);
        }
    }

    public void setTitle(String title) {
        if (title != null) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    /**
     * Set the color for the title.
     */
    public void setTitleColorRes(int resId)
    {
        // A zero id means no color was given, so the title keeps its current color.
        if (resId != 0)
        {
            mTitle.setTextColor(getResources().getColor(resId));
        }
    }


}
