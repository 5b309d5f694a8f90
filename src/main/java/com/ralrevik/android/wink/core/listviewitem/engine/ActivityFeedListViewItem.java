/*
 * Renders one ActivityModel as a feed row. Every constructor calls createView, which inflates the
 * row layout and caches its child views. setActivityModel can therefore be called right after
 * construction to fill the text, colors, icon and viewed marker according to the chosen Style.
 */
package com.ralrevik.android.wink.core.listviewitem.engine;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.SectionedListViewItem;
import com.ralrevik.android.wink.core.ui.DrawableFactory;
import com.ralrevik.android.wink.core.ui.colorable.ColorableImageView;
import com.ralrevik.android.wink.core.util.Utils;
import com.norrefen.common.ActivityModel;

public class ActivityFeedListViewItem extends SectionedListViewItem {

    public TextView mTitle;
    public TextView mContent;
    public ColorableImageView mIcon;
    public TextView mSubtitle;
    public View mViewed;

    /**
     * LIGHT and LIGHT_DAY_TIME both use the dark slate title on a white content background, and
     * only LIGHT_DAY_TIME switches the subtitle to the time-of-day form. DARK uses a white title
     * on a transparent background.
     */
    public enum Style {
        LIGHT,
        DARK,
        LIGHT_DAY_TIME
    }

    public ActivityFeedListViewItem(Context context) {
        super(context);
        createView();
    }

    public ActivityFeedListViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public ActivityFeedListViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        createView();
    }


    public void createView() {
        createView(R.layout.engine_activity_feed_listview_item);

        mTitle = (TextView) findViewById(R.id.title);
        mContent = (TextView) findViewById(R.id.content);
        mIcon = (ColorableImageView) findViewById(R.id.icon);
        mSubtitle = (TextView) findViewById(R.id.subtitle);
        mViewed = findViewById(R.id.viewed);
    }

    public void setActivityModel(ActivityModel activityModel, Style style) {
        mTitle.setText(activityModel.eventString);
        int titleColor = (style.equals(Style.LIGHT) || style.equals(Style.LIGHT_DAY_TIME)) ? R.color.wink_dark_slate : R.color.white;
        mTitle.setTextColor(getContext().getResources().getColor(titleColor));

        int contentColor = (style.equals(Style.LIGHT) || style.equals(Style.LIGHT_DAY_TIME)) ? R.color.white : R.color.transparent;
        mContentLayout.setBackgroundColor(getContext().getResources().getColor(contentColor));

        // The subtitle choice is ordered: LIGHT_DAY_TIME always uses the time-of-day string.
        // Otherwise, an actor string gives the actor-and-date subtitle, and with no actor only the
        // time is shown.
        if (style.equals(Style.LIGHT_DAY_TIME)) {
            mSubtitle.setText(BaseUtils.getTimeDayString(getContext(), activityModel.date));
        } else if (activityModel.actorString != null) {
            mSubtitle.setText(activityModel.getActorDateSubtitle(false));
        } else {
            mSubtitle.setText(BaseUtils.getTimeString(activityModel.date));
        }

        // Non-colorable icons go through setImageResourceNoColor, and colorable ones through the
        // plain setImageResource.
        if (!activityModel.isColorable) {
            mIcon.setImageResourceNoColor(activityModel.iconRes);
        } else {
            mIcon.setImageResource(activityModel.iconRes);
        }
        // The circle behind the icon is sized from the activity_feed_icon_height dimension and
        // filled with the model's colorRes.
        int dimen = (int) getContext().getResources().getDimension(R.dimen.activity_feed_icon_height);
        Drawable backgroundDrawable = DrawableFactory.getCircleDrawable(getContext(), dimen, activityModel.colorRes);

        Utils.setBackground(mIcon, backgroundDrawable);

        // With no content string, the content view is set to GONE, so it takes no space in the
        // row.
        if (activityModel.contentString != null) {
            mContent.setText(activityModel.contentString);
            mContent.setVisibility(VISIBLE);
        } else {
            mContent.setVisibility(GONE);
        }

        // The viewed marker is tinted with the same colorRes as the icon circle. INVISIBLE for
        // viewed items keeps its space reserved in the layout, unlike GONE.
        mViewed.getBackground().setColorFilter(getResources().getColor(activityModel.colorRes), PorterDuff.Mode.SRC_ATOP);
        mViewed.setVisibility(activityModel.viewed ? INVISIBLE : VISIBLE);
    }

    @Override
    public boolean shouldHideSeparator() {
        return true;
    }


}
