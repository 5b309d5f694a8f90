/*
 * Builds one step card for a provisioning flow. It inflates its own layout into itself, keeps
 * handles to an image, a title, a description and a hub state label, and offers a setter for each.
 */
package com.ralrevik.android.wink.core.provisioning_one_page;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.RoundedCornerTransformation;
import com.ralrevik.android.wink.core.util.Utils;

public class StepView extends RelativeLayout {

    public ImageView mImage;
    public TextView mTitle;
    public TextView mDescription;
    public TextView mHubStateView;

    public StepView(Context context) {
        super(context);

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.provisioning_step_view, this, true);

        mImage = findViewById(R.id.image);
        mTitle = findViewById(R.id.title);
        mDescription = findViewById(R.id.description);
        mHubStateView = findViewById(R.id.hub_state);
    }

    public void setDescription(String description) {
        mDescription.setText(description);
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled) {
            // The enabled state is shown only by animating alpha from its current value to full or
            // to 0.3.
            ObjectAnimator.ofFloat(this, "alpha", 1f).start();
        } else {
            ObjectAnimator.ofFloat(this, "alpha", 0.3f).start();
        }
    }

    public void setHubState(String state) {
        // Null hides the hub state label entirely instead of leaving an empty label on screen.
        if (state != null) {
            mHubStateView.setText(state);
            mHubStateView.setVisibility(View.VISIBLE);
        } else {
            mHubStateView.setVisibility(View.GONE);
        }
    }

    public void setHubStateBackground(int resId) {
        mHubStateView.setBackgroundDrawable(getResources().getDrawable(resId));
    }

    public void setImageClickListener(View.OnClickListener onClickListener) {
        mImage.setOnClickListener(onClickListener);
    }

    public void setImageRes(int resId) {
        // The image is loaded through Glide with corners rounded to 12 dp, converted to pixels for
        // the current screen density.
        RequestOptions corners = new RequestOptions()
                .transform(new RoundedCornerTransformation(getContext(), Utils.pixelsFromDP(getContext(), 12.0F)));

        Glide.with(getContext()).
                load(resId)
                .apply(corners)
                .into(mImage);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }
}
