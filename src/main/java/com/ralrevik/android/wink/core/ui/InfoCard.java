/*
 * A rounded white card with an icon, a title and a subtitle. It is inflated on construction and
 * filled with placeholder content until the resource-id setters replace it.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;

public class InfoCard extends RelativeLayout {
    public InfoCard(Context ctx) {
        super(ctx);
        init();
    }

    public InfoCard(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        init();
    }

    public InfoCard(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx, attrs, defStyle);
        init();
    }

    public TextView mTitle;
    public TextView mSubtitle;
    public ColorableImageView mIcon;

    /**
     * Each constructor runs this, so every instance has its children and placeholder text before
     * any setter is called.
     */
    public final void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.whitecard, this, true);
        setBackgroundResource(R.drawable.white_rounded_rect);

        mTitle = (TextView) findViewById(R.id.title);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mIcon = (ColorableImageView) findViewById(R.id.icon);

        //Default content
        mIcon.setImageResource(R.drawable.ic_shortcut_robot_product);
        mTitle.setText("Robots are cool");
        mSubtitle.setText("you will submit to their will");
    }

    /**
     * All three setters take resource ids, not literal strings or drawables. Text passed as a
     * string cannot be applied through them.
     */
    public void setIcon(@DrawableRes int resource){
        mIcon.setImageResource(resource);
    }

    public void setSubtitle(@StringRes int resource){
        mSubtitle.setText(resource);
    }

    public void setTitle(@StringRes int resource){
        mTitle.setText(resource);
    }




}
