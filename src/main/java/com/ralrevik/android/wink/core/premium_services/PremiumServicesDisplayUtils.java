/*
 * Formats premium-service data for display. Purchase timestamps are held as Double seconds, and
 * each becomes a locale date string, or a fixed fallback string when it is null. Further helpers
 * build subscription price text, pick a home-screen image by service id, tint the action bar, and
 * build a colored last-event label.
 */
package com.ralrevik.android.wink.core.premium_services;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.ralrevik.android.wink.api.winkmicroapi.cashier.Feature;
import com.ralrevik.android.wink.api.winkmicroapi.cashier.Purchase;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PremiumServicesDisplayUtils {

    /**
     * A null expiration is shown as the never-expires string.
     */
    public static String getExpirationString(Context context, Purchase purchase) {
        Double expirationTime = purchase.getExpiration();
        // Casting to double and then to long unboxes the value and truncates the fraction, so
        // 1500000000.7 seconds is formatted as 1500000000.
        return expirationTime == null ? context.getString(R.string.never_expires) : getDateString((long)(double)expirationTime);
    }

    public static String getPurchaseString(Context context, Purchase purchase) {
        Double purchasedTime = purchase.getPurchasedTime();
        return purchasedTime == null ? context.getString(R.string.unknown) : getDateString((long)(double)purchasedTime);
    }

    /**
     * The purchase's updatedAt time serves as the cancellation time, and null falls back to the
     * never-expires string.
     */
    public static String getCancelledString(Context context, Purchase purchase) {
        Double updatedAtTime = purchase.getUpdatedAt();
        return updatedAtTime == null ? context.getString(R.string.never_expires) : getDateString((long)(double)updatedAtTime);
    }

    /**
     * Expects seconds since the epoch and multiplies by 1000 to get the milliseconds the formatter
     * takes. 86400 becomes 86400000 ms, one day after the epoch, shown date-only in the default
     * locale and time zone.
     */
    public static String getDateString(long unixSeconds) {
        java.text.DateFormat format = SimpleDateFormat.getDateInstance();
        String formatted = format.format(unixSeconds * 1000);
        return formatted;
    }

    /**
     * Only the intervals "month" and "year" get a price string, and any other interval gives the
     * unknown string. The price is truncated by intValue, so 4.99 shows as 4.
     */
    public static String getFeatureString(Context context, Feature feature) {
        if (feature.interval.equals("month")) {
            return context.getString(R.string.month_subscription, feature.price.intValue());
        } else if (feature.interval.equals("year")) {
            return context.getString(R.string.year_subscription, feature.price.intValue());
        }
        return context.getString(R.string.unknown);
    }

    /**
     * vacation_lights gets its own image, and every other id, null included, gets the moonlight
     * image.
     */
    public static int getHomeScreenImage(String automationServiceId) {
        if ("vacation_lights".equals(automationServiceId)) {
            return R.drawable.home_sitter_neighborhood;
        } else {
            return R.drawable.moonlight_neighborhood;
        }
    }

    /**
     * The activity must have a support action bar, since its background is set without a check.
     */
    public static void setPremiumToolbar(BaseActivity baseActivity) {
        baseActivity.getSupportActionBar().setBackgroundDrawable(
                new ColorDrawable(baseActivity.getResources().getColor(R.color.wink_blue_premium)));
    }

    /**
     * The text is a literal label, a newline, and the current time in 12-hour hh:mm form.
     */
    public static Spannable getLastEventString(Context context) {
        String infoString = "**PLACEHOLDER event**" +
                "\n" +
                new SimpleDateFormat("hh:mm").format(new Date());
        SpannableString spannable = new SpannableString(infoString);
        // The label "**PLACEHOLDER event**" is 21 characters long, so index 21 is the newline. The
        // yellow span covers the newline and the time, leaving the label uncolored.
        spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.wink_yellow_oasis)), 21, spannable.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }
}
