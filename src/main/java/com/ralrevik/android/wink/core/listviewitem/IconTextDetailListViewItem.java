/*
 * A configurable list row with a title, subtitle, right title and subtitle, gray subtitle, icon,
 * media image and bottom line, inflated from a default horizontal layout or a layout id chosen by
 * the caller. Every constructor ends in createView(int), which inflates through the parent, caches
 * each child and decides from the layout id whether the separator starts hidden. Layouts can lack
 * some children, so the gray subtitle, right title, bottom line and background setters null-check
 * their view while the others assume it exists. setIcon remembers the last id in mIconResId to
 * skip repeat calls, and setIconUrl clears that memory.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;

public class IconTextDetailListViewItem extends SectionedListViewItem
{
    public TextView mTitle;
    public TextView mSubtitle;
    public TextView mTitleRight;
    public TextView mSubtitleRight;
    public TextView mGraySubtitle;
    public ColorableImageView mIcon;
    public RelativeLayout mBackground;
    public View mBottomLine;
    /**
     * Seeded in createView from the layout id, overwritten by hideBottomLine, and returned by
     * shouldHideSeparator.
     */
    public boolean mHideSeparator;
    /**
     * Starts at -1 so the first setIcon call always runs, even with 0 (which means hide).
     */
    public int mIconResId = -1;
    public ImageView mMediaImage;

    public IconTextDetailListViewItem(Context context)
    {
        super(context);
        createView(R.layout.listview_item_icon_text_detail_horiz);
    }

    /**
     * Lets a caller or subclass pick another layout; whichever ids that layout lacks leave their
     * fields null.
     */
    public IconTextDetailListViewItem(Context context, int layoutResourceId)
    {
        super(context);
        createView(layoutResourceId);
    }

    public IconTextDetailListViewItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        createView(R.layout.listview_item_icon_text_detail_horiz);
    }

    public IconTextDetailListViewItem(Context context, AttributeSet attrs, int layoutResourceId)
    {
        super(context, attrs);
        createView(layoutResourceId);
    }

    /**
     * Subclasses reach this through their own override; calling super first is needed because
     * findViewById only finds children once the layout is inflated.
     */
    @Override
    public void createView(int resourceId)
    {
        super.createView(resourceId);

        // Only the lined layout starts with the separator hidden; any other id gives false until
        // hideBottomLine changes it.
        mHideSeparator = R.layout.listview_item_icon_text_detail_lined == resourceId;

        mTitle = findViewById(R.id.title);
        mSubtitle = findViewById(R.id.subtitle);
        mTitleRight = findViewById(R.id.title_right);
        mSubtitleRight = findViewById(R.id.subtitle_right);
        mGraySubtitle = findViewById(R.id.gray_subtitle);
        mIcon = findViewById(R.id.icon);
        mBottomLine = findViewById(R.id.bottom_line);
        mBackground = findViewById(R.id.content_layout);

        mMediaImage = findViewById(R.id.media_image);

        // Each time the view is built the title is reset to start alignment, undoing any gravity
        // set before.
        setTitleGravity(Gravity.START);
    }

    /**
     * Reflects the layout choice or the latest hideBottomLine call, whichever came last.
     */
    @Override
    public boolean shouldHideSeparator()
    {
        return mHideSeparator;
    }

    public ImageView getMediaImage()
    {
        return mMediaImage;
    }

    /**
     * Hiding uses INVISIBLE so the line keeps its space and the row height stays the same; the
     * flag is recorded even when the layout has no bottom line, so shouldHideSeparator still
     * agrees.
     */
    public void hideBottomLine(boolean hide) {
        if (mBottomLine != null) {
            mBottomLine.setVisibility(hide ? View.INVISIBLE : View.VISIBLE);
        }
        mHideSeparator = hide;
    }

    public void setAllCaps(boolean allCaps)
    {
        mTitle.setAllCaps(allCaps);
    }

    public void setBackground(int backgroundResId) {
        if (mBackground != null && backgroundResId != 0) {
            mBackground.setBackgroundResource(backgroundResId);
        }
    }

    /**
     * Set the gray subtitle.
     */
    public void setGraySubtitle(String subtitle)
    {
        if (mGraySubtitle != null) {
            if (subtitle != null) {
                mGraySubtitle.setVisibility(View.VISIBLE);

                mGraySubtitle.setText(subtitle);
            } else {
                mGraySubtitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Example: setIcon(5) twice returns at the check the second time without fetching the drawable
     * again; a following setIcon(0) then hides the icon.
     */
    public void setIcon(int iconResource)
    {
        if (mIconResId == iconResource) {
            return;
        } else {
            mIconResId = iconResource;
        }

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

    public void setIconBackground(Drawable drawable) {
        Utils.setBackground(mIcon, drawable);
    }

    /**
     * Set the color filter for this list view item, based on the given color string.
     */
    public void setIconColor(String hexColor)
    {
        mIcon.clearColorFilter();
        mIcon.setColor(Color.parseColor(hexColor));
    }

    /**
     * Zero falls back to the clear color, so a missing color removes the tint instead of keeping
     * the previous one.
     */
    public void setIconColorRes(int colorResId)
    {
        // use clear color when no color is given
        if (colorResId == 0) {
            colorResId = R.color.clear_color;
        }

        mIcon.clearColorFilter();
        mIcon.setColor(getContext().getResources().getColor(colorResId));
    }

    public void setIconOnClickListener(View.OnClickListener clickListener)
    {
        mIcon.setOnClickListener(clickListener);
    }

    public void setIconUrl(String url)
    {
        // Forgetting the cached id means a later setIcon with the id used before the URL is not
        // skipped, since the image now shown came from the URL.
        mIconResId = -1;
        if (url != null) {
            mIcon.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(url)
                    .into(mIcon);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The web URL auto-link mask is applied whatever the boolean is, so after this call URLs in
     * the title are turned into links.
     */
    public void setLinksClickable(boolean linksClickable)
    {
        mTitle.setLinksClickable(linksClickable);
        mTitle.setAutoLinkMask(Linkify.WEB_URLS);
    }

    /**
     * The image is shown before loading and the listener hides it again if the load fails, so a
     * broken URL leaves no empty space. Both callbacks return false, which lets Glide go on with
     * its own handling of the result.
     */
    public void setMediaImage(String imageUrl)
    {
        if (imageUrl != null) {
            mMediaImage.setVisibility(View.VISIBLE);
            Glide.with(getContext())
                    .load(imageUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            mMediaImage.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(mMediaImage);
        } else {
            mMediaImage.setVisibility(View.GONE);
        }
    }

    public void setSubtitle(CharSequence subtitle)
    {
        if (subtitle != null) {
            mSubtitle.setVisibility(View.VISIBLE);
            mSubtitle.setText(subtitle);
        } else {
            mSubtitle.setVisibility(View.GONE);
        }
    }

    /**
     * Set the color for the subtitle.
     */
    public void setSubtitleColorRes(int resId)
    {
        if (resId != 0)
        {
            mSubtitle.setTextColor(getContext().getResources().getColor(resId));
        }
    }

    /**
     * Set the right subtitle.
     */
    public void setSubtitleRight(String subtitle)
    {
        if (subtitle != null) {
            mSubtitleRight.setVisibility(View.VISIBLE);
            mSubtitleRight.setText(subtitle);
        } else {
            mSubtitleRight.setVisibility(View.GONE);
        }
    }

    /**
     * Set the title.
     */
    public void setTitle(CharSequence title)
    {
        if (title != null) {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        } else {
            mTitle.setVisibility(View.GONE);
        }
    }

    public void setTitleColor(int color)
    {
        mTitle.setTextColor(color);
    }

    public void setTitleFont(int resourceId) {
        Typeface typeface = ResourcesCompat.getFont(getContext(), resourceId);
        mTitle.setTypeface(typeface);
    }

    /**
     * Set the gravity for the title.
     */
    public void setTitleGravity(int gravity)
    {
        mTitle.setGravity(gravity);
    }

    /**
     * Set the line spacing for the title.
     */
    public void setTitleLineSpacingMultiplier(float lineSpacingMultiplier) {
        // Adds no extra spacing and scales line height by the multiplier; for example 1.5 makes
        // each line one and a half times its normal height.
        mTitle.setLineSpacing(0F, lineSpacingMultiplier);
    }

    /**
     * Set the layout size and margins for the title.
     */
    public void setTitleMargins(int width, int height, int left, int top, int right, int bottom)
    {
        // Replaces the title's layout params with fresh ones, so any rules from the layout file,
        // such as placement beside siblings, are lost; width and height take pixel sizes or
        // MATCH_PARENT and WRAP_CONTENT.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(left, top, right, bottom);
        mTitle.setLayoutParams(params);
    }

    /**
     * Set the right title.
     */
    public void setTitleRight(String subtitle)
    {
        if (mTitleRight != null) {
            if (subtitle != null) {
                mTitleRight.setVisibility(View.VISIBLE);
                mTitleRight.setText(subtitle);
            } else {
                mTitleRight.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Set the text size for the title from a dimension resource.
     */
    public void setTitleTextSize(int resourceId)
    {
        // getDimension returns a size already converted to pixels for the screen density, so the
        // unit must be PX; any scaled unit would convert it a second time.
        mTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(resourceId));
    }


}
