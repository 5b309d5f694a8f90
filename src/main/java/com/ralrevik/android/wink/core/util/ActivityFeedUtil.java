/*
 * Turns activity-feed elements into list rows and prepares the element list for display.
 * filteredActivity removes the speaker position field and drops inactive chime readings.
 * getActivityElementView then picks one of three row builders: a large service row for the
 * home_alerts category, a media row when the element has an animated media URL, and a plain
 * icon-text row otherwise. All rows use an actor-and-date subtitle when an actor is known and a
 * time string otherwise. Tapping media opens the URL in an external video player through
 * loadVideoUrl.
 */
package com.ralrevik.android.wink.core.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.ralrevik.android.wink.api.MLData;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.activity.ActivityElement;
import com.ralrevik.android.wink.api.base.BaseUtils;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.listviewitem.IconTextDetailListViewItem;
import com.ralrevik.android.wink.core.listviewitem.IconTextIconListViewItem;
import com.norrefen.common.ActivityModel;
import com.norrefen.common.BaseActivityFeedUtil;

import java.util.ArrayList;
import java.util.List;

public class ActivityFeedUtil extends BaseActivityFeedUtil
{

    /**
     * Opens url in an app that handles a view action for video/mp4, or shows the unexpected-error
     * toast when no such app is installed.
     */
    public static void loadVideoUrl(Context context, String url)
    {
        final Uri videoUri = Uri.parse(url);
        Intent videoIntent = new Intent(Intent.ACTION_VIEW, videoUri);
        // setDataAndType is used because setType alone would clear the data URI set by the
        // constructor.
        videoIntent.setDataAndType(videoUri, "video/mp4");
        // Checking resolveActivity first avoids the ActivityNotFoundException that startActivity
        // throws when no app matches.
        if (videoIntent.resolveActivity(context.getPackageManager()) != null)
        {
            context.startActivity(videoIntent);
        }
        else
        {
            Utils.showToast(context, R.string.unexpected_error);
        }
    }

    /**
     * Returns a new list in input order. Elements with no reading are always kept.
     */
    public List<ActivityElement> filteredActivity(List<ActivityElement> activityElements)
    {

        ArrayList<ActivityElement> filteredList = new ArrayList<ActivityElement>();
        for (ActivityElement element : activityElements)
        {
            ObjectState objectState = element.getReading();

            //hide the position field of speakers
            if (element.getChangedObject() != null && "speaker".equals(element.getChangedObject().getType())
                    && objectState != null
                    && objectState.hasField("position"))
            {
                // The removal changes the object returned by getReading itself, not a copy made
                // here.
                objectState.remove("position");
            }

            // Only the exact value inactive drops an element. Any other chime value, or a missing
            // field, keeps it.
            if (objectState != null
                    && objectState.hasField("activate_chime")
                    && "inactive".equals(objectState.getStringValue("activate_chime")))
            {
                //remove any entry in the activity feed where the chime state is set to inactive.
                //The state is only indicative of what is active in a channel.
                //This is too specific information for a user.
            }
            else
            {
                //put result in a new list in order to avoid concurrent modification exception.
                filteredList.add(element);
            }
        }

        return filteredList;
    }

    /**
     * Returns the activity elements unchanged.
     * @param activityElements  List of activity elements
     * @return List of ActivityElements in the order received from api
     */
    public List<ActivityElement> filterEngineRoomGlobalActivity(List<ActivityElement> activityElements)
    {
        // Returns the same list instance, so later changes made by the caller show through.
        return activityElements;
    }

    /**
     * Branch order matters here. home_alerts wins even when the element has animated media, and
     * that media URL then becomes the row's click link instead of producing a media row.
     */
    public View getActivityElementView(final Context context, ListItemFactory listItemFactory, View view,
                                          ActivityElement activityElement, String categoryFilter,
                                          boolean groupSequentialDevices)
    {
        ActivityModel activityModel = new ActivityModel(context, activityElement, false);
        ActivityModel.IconColors iconColors = activityModel.getDeviceIconColor(categoryFilter, activityElement.getReading());

        if ("home_alerts".equals(categoryFilter))
        {
            return getServiceActivityView(context, listItemFactory, view, activityModel, activityElement.getMediaUrl(), activityElement.getMediaAnimatedUrl());
        }

        if (activityElement.hasMediaAnimatedUrl())
        {
            return getVideoActivityView(context, listItemFactory, view, activityModel, iconColors, activityElement.getMediaUrl(), activityElement.getMediaAnimatedUrl(), groupSequentialDevices);
        }

        return getActivityView(listItemFactory, view, activityModel, iconColors, groupSequentialDevices);
    }

    /**
     * The icon colour resource is passed only for colorable models, and 0 otherwise. A non-empty
     * iconColor string is then applied on top of it.
     */
    public final View getActivityView(ListItemFactory listItemFactory, View view,
                                          ActivityModel activityModel, ActivityModel.IconColors iconColors,
                                          boolean groupSequentialDevices)
    {
        IconTextDetailListViewItem itemView = listItemFactory.getIconDetailTextListViewItem(view, activityModel.eventString, activityModel.actorString,
                activityModel.contentString, null, activityModel.iconRes,
                activityModel.isColorable ? iconColors.iconColorRes : 0);
        // With an actor, the combined actor/date subtitle is used and the gray subtitle is
        // cleared. Without one, grouped lists show day and time and ungrouped lists show only the
        // time.
        if (activityModel.actorString != null)
        {
            itemView.setSubtitle(activityModel.getActorDateSubtitle(groupSequentialDevices));
            itemView.setGraySubtitle(null);
        }
        else
        {
            itemView.setSubtitle(groupSequentialDevices
                    ? BaseUtils.getDayTimeString(itemView.getContext(), activityModel.date)
                    : BaseUtils.getTimeString(activityModel.date));
        }
        if (!TextUtils.isEmpty(iconColors.iconColor))
        {
            itemView.setIconColor(iconColors.iconColor);
        }

        return itemView;
    }

    /**
     * Builds the home_alerts row: imageUrl is shown as the media image, and urlForLink is opened
     * on tap.
     */
    public final View getServiceActivityView(final Context context, ListItemFactory listItemFactory, View view,
                                               ActivityModel activityModel, String imageUrl,
                                               final String urlForLink)
    {
        final IconTextDetailListViewItem itemView = listItemFactory.getLargeIconDetailTextListViewItem(view, activityModel.eventString,
                activityModel.actorString, activityModel.iconRes,
                activityModel.isColorable ? activityModel.colorRes : 0);

        itemView.setMediaImage(imageUrl);
        
        // Without a link, no click listener is attached here.
        if (urlForLink != null)
        {
            itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // The tap does nothing unless the media image is visible. A tap that opens the
                    // player also logs a view_video service action for the activity feed.
                    if (itemView.getMediaImage().getVisibility() == View.VISIBLE)
                    {
                        loadVideoUrl(context, urlForLink);
                        MLData.logServiceAction(context, "home_alerts", "view_video", "activity_feed", null);
                    }
                }
            });
        }

        // Only the green model colour is carried into the title. Every other colour falls back to
        // dark slate.
        if (activityModel.colorRes == R.color.wink_green)
        {
            itemView.setTitleColor(context.getResources().getColor(activityModel.colorRes));
        }
        else
        {
            itemView.setTitleColor(context.getResources().getColor(R.color.wink_dark_slate));
        }

        if (activityModel.actorString != null)
        {
            itemView.setSubtitle(activityModel.getActorDateSubtitle(false));
            itemView.setGraySubtitle(null);
        }
        else
        {
            // Service rows always use the plain time string, because no grouping flag is passed
            // in.
            itemView.setSubtitle(BaseUtils.getTimeString(activityModel.date));
        }

        return itemView;
    }

    /**
     * Builds a row with a thumbnail from imageUrl whose tap opens urlForLink through loadVideoUrl.
     */
    public final View getVideoActivityView(final Context context, ListItemFactory listItemFactory, View view,
                                              ActivityModel activityModel, ActivityModel.IconColors iconColors,
                                              String imageUrl,
                                              final String urlForLink, boolean groupSequentialDevices)
    {
        IconTextIconListViewItem itemView = listItemFactory.getIconTextImageListViewItem(view, activityModel.iconRes,
                activityModel.isColorable ? iconColors.iconColorRes : 0, activityModel.eventString,
                null, imageUrl, false, new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ActivityFeedUtil.loadVideoUrl(context, urlForLink);
            }
        });

        // A play icon stands in for the thumbnail when there is a link but no image.
        if (imageUrl == null && urlForLink != null)
        {
            itemView.setRightIcon(R.drawable.ic_playbutton);
            itemView.setRightIconColor(R.color.black);
        }

        if (activityModel.actorString != null)
        {
            itemView.setSubtitle(activityModel.getActorDateSubtitle(groupSequentialDevices));
        }
        else
        {
            itemView.setSubtitle(groupSequentialDevices
                    ? BaseUtils.getDayTimeString(itemView.getContext(), activityModel.date)
                    : BaseUtils.getTimeString(activityModel.date));
        }

        return itemView;
    }

    /**
     * Takes the same branches as the six-argument overload, except when
     * showVideoWhenThumbAvailable is false. Then a media element still gets the media row, but
     * with null image and link, so it shows neither a thumbnail nor a play icon.
     */
    public View getActivityElementView(final Context context, ListItemFactory listItemFactory, View view,
                                          ActivityElement activityElement, String categoryFilter,
                                          boolean groupSequentialDevices, boolean showVideoWhenThumbAvailable)
    {
        ActivityModel activityModel = new ActivityModel(context, activityElement, false);
        ActivityModel.IconColors iconColors = activityModel.getDeviceIconColor(categoryFilter, activityElement.getReading());

        if ("home_alerts".equals(categoryFilter))
        {
            return getServiceActivityView(context, listItemFactory, view, activityModel, activityElement.getMediaUrl(), activityElement.getMediaAnimatedUrl());
        }

        if (activityElement.hasMediaAnimatedUrl())
        {
            if (showVideoWhenThumbAvailable)
            {
                return getVideoActivityView(context, listItemFactory, view, activityModel, iconColors, activityElement.getMediaUrl(), activityElement.getMediaAnimatedUrl(), groupSequentialDevices);
            }
            else
            {
                return getVideoActivityView(context, listItemFactory, view, activityModel, iconColors, null, null, groupSequentialDevices);
            }
        }

        return getActivityView(listItemFactory, view, activityModel, iconColors, groupSequentialDevices);
    }

}
