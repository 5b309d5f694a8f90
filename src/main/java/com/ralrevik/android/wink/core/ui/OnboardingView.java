/*
 * A custom layout for one onboarding slide. It inflates its layout into itself and finds the
 * image, title, info text and button views. The setters then show or hide each part according to
 * the value given.
 */
package com.ralrevik.android.wink.core.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.core.R;

public class OnboardingView extends RelativeLayout {

    public Button mButton;
    public ImageView mImageView;
    public String mInfo;
    public TextView mInfoView;
    public String mTitle;
    public TextView mTitleView;

    public OnboardingView(Context context) {
        super(context);

        init(context);
    }

    public OnboardingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public OnboardingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * Subclasses can override this to use another layout, which must contain the same ids. It is
     * called from the constructor, so an override must not rely on subclass fields.
     */
    public int getLayoutRes() {
        return R.layout.general_onboard_view_layout;
    }

    public void init(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attaches the inflated views directly under this RelativeLayout.
        inflater.inflate(getLayoutRes(), this, true);

        mImageView = (ImageView) findViewById(R.id.image);
        mTitleView = (TextView) findViewById(R.id.slide_title);
        mInfoView = (TextView) findViewById(R.id.info_text);
        mButton = (Button) findViewById(R.id.info_button);
    }

    /**
     * The button becomes visible only once a click listener is set.
     */
    public void setButtonOnClickListener(View.OnClickListener listener) {
        mButton.setOnClickListener(listener);
        mButton.setVisibility(View.VISIBLE);
    }

    /**
     * A resource id of 0 hides the image; any other id is loaded through Glide with centerInside
     * scaling.
     */
    public void setImageResource(int drawableRes) {
        if (drawableRes != 0) {
            mImageView.setVisibility(View.VISIBLE);

            Glide.with(getContext())
                    .load(drawableRes)
                    .apply(new RequestOptions()
                            .centerInside())
                    .into(mImageView);
        } else {
            mImageView.setVisibility(View.GONE);
        }
    }

    public void setInfo(String info) {
        mInfo = info;

        // Passing null hides the info text instead of showing an empty view.
        if (mInfo == null) {
            mInfoView.setVisibility(View.GONE);
        } else {
            mInfoView.setVisibility(View.VISIBLE);
            mInfoView.setText(mInfo);
        }
    }

    public void setTitle(String title) {
        mTitle = title;

        // A null title hides the title view as well.
        if (mTitle == null) {
            mTitleView.setVisibility(View.GONE);
        } else {
            mTitleView.setVisibility(View.VISIBLE);
            mTitleView.setText(mTitle);
        }
    }
}
