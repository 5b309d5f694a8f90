/*
 * Standard slide whose main button opens the learn-more URL, given to the String constructor, in a
 * web view titled with the learn-more string; the layout constructors leave that URL null.
 */
package com.ralrevik.android.wink.core.provisioning.slideview;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.WebviewActivity;

public class LearnMoreSlideView extends StandardSlideView {


    public String mLearnMoreUrl;

    public LearnMoreSlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LearnMoreSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LearnMoreSlideView(Context context, String url) {
        super(context);
        mLearnMoreUrl = url;
    }

    @Override
    public void onButtonPressed() {
        Intent i = new Intent(getContext(), WebviewActivity.class);
        i.putExtra("url",mLearnMoreUrl);
        i.putExtra("title",getResources().getString(R.string.learn_more));
        getContext().startActivity(i);
    }
}
