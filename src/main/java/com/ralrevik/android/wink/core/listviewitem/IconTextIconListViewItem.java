/*
 * A list row with a left colorable icon, a title and subtitle, and a right-hand slot that can hold
 * an icon, a progress bar or text. The constructors inflate a default or caller-chosen layout and
 * createView caches every child; setters then fill each part, mostly hiding empty parts with GONE.
 * setEnabled recolors the text so disabled rows look dimmed, and setSeparatorHidden is overridden
 * so a value stored by setSeparatorAlwaysVisible beats whatever the caller asks for. Title and
 * right text are parsed as HTML.
 */
package com.ralrevik.android.wink.core.listviewitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.glide.GlideUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconTextIconListViewItem extends SectionedListViewItem
{
    public TextView mTitle;
    public TextView mSubTitle;
    public RelativeLayout mBackground;
    public ColorableImageView mIcon;
    public ImageView mRightIcon;
    public TextView mRightText;
    /**
     * Boxed so that null means no override; once set, setSeparatorHidden ignores its argument.
     */
    public Boolean mSeparatorAlwaysVisible;
    public ProgressBar mProgress;

    public static final Logger log = LoggerFactory.getLogger(IconTextIconListViewItem.class);

    /**
     * Runs from every constructor; alternative layouts may lack some of these ids, which leaves
     * those fields null.
     */
    @Override
    public void createView(int resourceId)
    {
        super.createView(resourceId);
        mTitle = (TextView)findViewById(R.id.title);
        mSubTitle = (TextView)findViewById(R.id.subtitle);
        mIcon = findViewById(R.id.icon);
        mRightIcon = findViewById(R.id.right_icon);
        mBackground = findViewById(R.id.content_layout);
        mRightText = findViewById(R.id.right_text);
        mProgress = findViewById(R.id.progress_bar);
    }

    public IconTextIconListViewItem(Context context)
    {
        super(context);
        createView(R.layout.listview_item_icon_text_icon);
    }

    public IconTextIconListViewItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        createView(R.layout.listview_item_icon_text_icon);
    }

    public IconTextIconListViewItem(Context context, int layoutResourceId)
    {
        super(context);
        createView(layoutResourceId);
    }

    public TextView getRightTextView()
    {
        return mRightText;
    }

    public TextView getTitleTextView()
    {
        return mTitle;
    }

    public void setBackground(int backgroundResId) {
        if (mBackground != null && backgroundResId != 0) {
            mBackground.setBackgroundResource(backgroundResId);
        }
    }

    /**
     * Title and subtitle share one color picked by enabled, and the right text gets its own pair;
     * the null checks let this run on layouts that lack those views.
     */
    @Override
    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);

        int textColor = getContext().getResources().getColor(enabled ? R.color.wink_dark_slate : R.color.wink_dark_slate_40);
        if (null != mTitle)
        {
            mTitle.setTextColor(textColor);
        }

        if (null != mSubTitle)
        {
            mSubTitle.setTextColor(textColor);
        }

        if (null != mRightText) {
            int color = getContext().getResources().getColor(enabled ? R.color.wink_blue : R.color.wink_cool_gray);
            mRightText.setTextColor(color);
        }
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

    public void setIconBackground(Drawable drawable) {
        Utils.setBackground(mIcon, drawable);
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
     * Width and height get the same scaled value, so the icon is loaded as a square, whereas
     * setIcon shows the drawable at its own size.
     */
    public void setIconUrl(String url)
    {
        if (url != null) {
            mIcon.setVisibility(View.VISIBLE);
            // icon size scaled from 32 for this device
            int size = Utils.scale(getContext(), 32);
            Glide.with(getContext())
                    .load(url)
                    .apply(new RequestOptions().override(size, size))
                    .into(mIcon);
        } else {
            mIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Like setIcon but goes through Glide with the same square override as setIconUrl, so resource
     * and URL icons come out the same size; the load finishes asynchronously.
     */
    public void setIconWithSize(int iconResource)
    {
        if (iconResource == 0)
        {
            mIcon.setVisibility(View.GONE);
        }
        else
        {
            mIcon.setVisibility(View.VISIBLE);
            // icon size scaled from 32 for this device
            int size = Utils.scale(getContext(), 32);
            Glide.with(getContext())
                    .load(iconResource)
                    .apply(new RequestOptions().override(size, size))
                    .into(mIcon);
        }
    }

    /**
     * True puts the spinner in the right icon's place; false shows the right icon again even if
     * setRightIcon(0) had hidden it.
     */
    public void setRightAsProgress(boolean visible) {
        mRightIcon.setVisibility(visible ? View.GONE : View.VISIBLE);
        mProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setRightIcon(int rightIconResource)
    {
        if (rightIconResource == 0)
        {
            mRightIcon.setVisibility(View.GONE);
        }
        else
        {
            mRightIcon.setVisibility(View.VISIBLE);
            mRightIcon.setImageDrawable(getResources().getDrawable(rightIconResource));
        }
    }

    /**
     * A null listener is ignored, so this method cannot clear a listener already set.
     */
    public void setRightIconClickListener(View.OnClickListener clickListener) {
        if (mRightIcon != null && clickListener != null) {
            mRightIcon.setOnClickListener(clickListener);
        }
    }

    /**
     * Has effect only when the layout's right_icon is a ColorableImageView; otherwise the call
     * does nothing, including for zero.
     */
    public void setRightIconColor(int colorResId)
    {
        if (mRightIcon instanceof ColorableImageView) {
            // use clear color when no color is given
            if (colorResId == 0) {
                colorResId = R.color.clear_color;
            }

            ((ColorableImageView) mRightIcon).setColor(getContext().getResources().getColor(colorResId));
        }
    }

    public void setRightIconPadding(int padding) {
        mRightIcon.setPadding(padding, padding, padding, padding);
    }

    /**
     * The icon starts INVISIBLE rather than GONE so the row keeps its space during the load; only
     * onResourceReady shows it, and a failure leaves it invisible. With addAuthHeader the URL is
     * wrapped by GlideUtil so the request carries auth headers.
     */
    public void setRightIconUrl(String url, boolean addAuthHeader)
    {
        if (url != null) {
            mRightIcon.setVisibility(View.INVISIBLE);
            Glide.with(getContext())
                    .load(addAuthHeader ? GlideUtil.getGlideUrlWithAuthHeaders(url) : url)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            mRightIcon.setVisibility(View.INVISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            mRightIcon.setVisibility(View.VISIBLE);
                            return false;
                        }
                    })
                    .into(mRightIcon);
        } else {
            mRightIcon.setVisibility(View.GONE);
        }
    }

    /**
     * The string is parsed as HTML, so tags such as bold render styled and a literal ampersand or
     * angle bracket must be escaped.
     */
    public void setRightText(String string)
    {
        if (string != null) {
            mRightText.setText(Html.fromHtml(string));
            mRightText.setVisibility(View.VISIBLE);
        } else {
            mRightText.setVisibility(View.GONE);
        }
    }

    public void setRightTextClickListener(View.OnClickListener clickListener) {
        if (mRightText != null && clickListener != null) {
            mRightText.setOnClickListener(clickListener);
        }
    }

    /**
     * Zero leaves the current right-text color in place.
     */
    public void setRightTextColorRes(int resid)
    {
        if (resid != 0)
        {
            mRightText.setTextColor(getContext().getResources().getColor(resid));
        }
    }

    public void setSeparatorAlwaysVisible(boolean alwaysVisible) {
        mSeparatorAlwaysVisible = alwaysVisible;
    }

    /**
     * Example: after setSeparatorAlwaysVisible(false), setSeparatorHidden(false) still gives GONE;
     * no method here sets the override back to null.
     */
    @Override
    public void setSeparatorHidden(boolean hidden)
    {
        if (mSeparatorAlwaysVisible == null) {
            mSeparatorView.setVisibility(hidden ? View.GONE : View.VISIBLE);
        } else {
            mSeparatorView.setVisibility(mSeparatorAlwaysVisible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Unlike setTitle, a null subtitle hides the view rather than emptying it.
     */
    public void setSubtitle(CharSequence subtitle)
    {
        if (subtitle != null) {
            mSubTitle.setText(subtitle);
            mSubTitle.setVisibility(View.VISIBLE);
        } else {
            mSubTitle.setVisibility(View.GONE);
        }
    }

    public void setSubtitle(int resId) {
        setSubtitle(getContext().getString(resId));
    }

    /**
     * Applies to title and subtitle together, and assumes both exist in the layout.
     */
    public void setTextGravity(int gravity)
    {
        mTitle.setGravity(gravity);
        mSubTitle.setGravity(gravity);
    }

    /**
     * A null title is set to empty text, but the view's visibility is left as it was.
     */
    public void setTitle(String title)
    {
        if (title != null) {
            mTitle.setText(Html.fromHtml(title));
        } else {
            mTitle.setText("");
        }
    }

    public void setTitle(int resId) {
        setTitle(getContext().getString(resId));
    }

    public void setTitleColorRes(int resid)
    {
        if (resid != 0)
        {
            mTitle.setTextColor(getContext().getResources().getColor(resid));
        }
    }
}
