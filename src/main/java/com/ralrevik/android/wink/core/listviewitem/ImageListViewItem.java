/*
 * A list row that shows a single image, set either as a plain drawable or loaded through Glide
 * with rounded corners. createView() inflates the layout and caches the image view before any
 * setter runs. The row always reports its separator as hidden, whatever state it is in.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.RoundedCornerTransformation;
import com.ralrevik.android.wink.core.util.Utils;

public class ImageListViewItem extends SectionedListViewItem
{
    public ImageView mImage;

    public void createView()
    {
        createView(R.layout.listview_item_image);
        mImage = findViewById(R.id.image);
    }

    public ImageListViewItem(Context context)
    {
        super(context);
        createView();
    }

    public ImageListViewItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        createView();
    }

    public void setImage(int imageResource)
    {
        if (imageResource == 0)
        {
            mImage.setVisibility(View.GONE);
        }
        else
        {
            mImage.setVisibility(View.VISIBLE);
            mImage.setImageDrawable(getResources().getDrawable(imageResource));
        }
    }

    /**
     * Returns true in every case, so image rows never show the separator.
     */
    @Override
    public boolean shouldHideSeparator()
    {
        return true;
    }

    /**
     * The corner radius is 12 dp turned into pixels, unlike IconListViewItem, which passes 12
     * as-is; SIZE_ORIGINAL makes Glide decode at the source's full size instead of fitting the
     * view. The plain path sets the drawable at once.
     */
    public void setImageRounded(int iconResource, boolean rounded)
    {
        if (iconResource == 0)
        {
            mImage.setVisibility(View.GONE);
        }
        else
        {
            mImage.setVisibility(View.VISIBLE);
            if (rounded) {
                Glide.with(getContext())
                        .load(iconResource)
                        .apply(new RequestOptions()
                                .transform(new RoundedCornerTransformation(getContext(), Utils.pixelsFromDP(getContext(),12.0f)))
                                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
                        .into(mImage);
            } else {
                mImage.setImageDrawable(getResources().getDrawable(iconResource));
            }
        }
    }
}
