/*
 * Shows a notification that carries an image fetched from the payload's media_url before the base
 * class's displayNotification runs. It loads the bitmap through Glide on the calling thread, at
 * the screen's pixel width, and waits at most three seconds. If the load succeeds, it sets the
 * bitmap as the large icon and as the big picture, and sets action_value in the payload. On any
 * failure or timeout the notification is shown without these changes.
 */
package com.ralrevik.android.wink.core.push_notifications.notifications;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;

import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MediaNotification extends WinkNotification {

    public static final Logger log = LoggerFactory.getLogger(MediaNotification.class);

    public String mUrl;

    public MediaNotification(Context context, String objectServerTag, Bundle data) {
        super(context, objectServerTag, data);
        mUrl = data.getString("media_url");
    }

    @Override
    public void displayNotification() {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;

        Bitmap bitmap = null;
        FutureTarget<Bitmap> future = Glide.with(mContext)
                .asBitmap()
                .load(mUrl)
                .into(width, Target.SIZE_ORIGINAL);

        try {
            // The call blocks for up to three seconds. A timeout, an interruption or a load error
            // is caught and logged, and bitmap stays null.
            bitmap = future.get(3, TimeUnit.SECONDS);
        } catch (Exception e) {
            log.debug("displayNotification: error loading: " + mUrl, e);
        }

        if (bitmap != null) {
            setLargeIcon(bitmap);

            // NOTE: If you don't add bigLargeIcon(null) the icon will appear in both normal and
            // expanded mode.
            setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .bigLargeIcon(null));
            // Only image notifications get this action_value, so opening them can be handled
            // differently from plain ones.
            getMData().putString("action_value", "arlo_video");
        }

        // This call comes last so that the icon, style and payload changes above are in place
        // before the base class displays the notification.
        super.displayNotification();
    }
}
