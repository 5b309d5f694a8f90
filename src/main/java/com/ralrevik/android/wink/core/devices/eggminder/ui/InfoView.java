/*
 * Acts as an egg's pop-out dialog and sets its background, text, color and padding for the column
 * side it opens toward. configure chooses between a fresh bubble showing days left and an expired
 * bubble showing the past-due text, each followed by the arrival date. configureAsFreshest shows
 * the "pick me first" message. Both end with setPadding, which puts 17 scaled units on the side
 * facing the egg and 5 on the outer side.
 */
package com.ralrevik.android.wink.core.devices.eggminder.ui;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Date;

public class InfoView extends AppCompatTextView {

    public Context mCtx;

    public void configureAsFreshest(EggMinderView.DialogPosition position) {
        setDialogBackgroundFresh(position);
        setText(R.string.em_pick_me_first);
        setTextColor(mCtx.getResources().getColor(R.color.wink_blue));
        setPadding(position);
    }

    /**
     * Seconds are multiplied by 1000 because Date takes milliseconds; the result is "arrived "
     * plus the date formatted M/d/yy.
     */
    public final String arrivedString(long arrivalSeconds) {
        String arrivalOn = "arrived ";
        CharSequence cs = DateFormat.format("M/d/yy", new Date(arrivalSeconds * 1000));

        return arrivalOn + cs;
    }

    public void configure(long arrivalSeconds, EggMinderView.DialogPosition position, long freshnessPeriodSeconds) {
        Resources r = mCtx.getResources();

        long nowSeconds = new Date().getTime() / 1000;

        long expiresTime = nowSeconds - freshnessPeriodSeconds;

        // Same freshness cutoff as EggView: arrival must be later than now minus the period.
        if(arrivalSeconds > expiresTime) {
            setDialogBackgroundFresh(position);

            // Whole days until the cutoff is reached, truncated: with a period of 604,800 s and an
            // egg that arrived 200,000 s ago, 404,800 s remain, which gives 4.
            long daysLeft = (int) ((arrivalSeconds - expiresTime) / 60 / 60 / 24);

            String daysLeftText = r.getQuantityString(R.plurals.em_days_left, (int) daysLeft, (int) daysLeft);
            String arrivedString = arrivedString(arrivalSeconds);
            SpannableString text = new SpannableString(daysLeftText + arrivedString);

            // Enlarges as many leading characters as daysLeft has digits, so for 12 the first two
            // characters are drawn 1.4 times larger.
            text.setSpan(new RelativeSizeSpan(1.4f), 0, String.valueOf(daysLeft).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Shrinks only the trailing arrival-date part.
            text.setSpan(new RelativeSizeSpan(.7f), text.length() - arrivedString.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(text);

            // the textColor is wink_blue
            setTextColor(mCtx.getResources().getColor(R.color.wink_blue));
        }
        else {
            setDialogBackgroundBad(position);

            String pastDue = r.getString(R.string.em_past_due);
            String arrivedString = arrivedString(arrivalSeconds);
            SpannableString text = new SpannableString(pastDue + arrivedString);
            // Everything after the past-due text, meaning the arrival date, is drawn at 0.7 size.
            text.setSpan(new RelativeSizeSpan(.7f), pastDue.length(), text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            setText(text);

            setTextColor(r.getColor(R.color.wink_red));
        }

        setPadding(position);
    }

    private void setDialogBackgroundFresh(EggMinderView.DialogPosition position) {
        int resId = position == EggMinderView.DialogPosition.DialogPositionLeft ?
                R.drawable.eggminder_dialog_fresh_left: R.drawable.eggminder_dialog_fresh_right;

        setBackgroundResource(resId);
    }

    private void setDialogBackgroundBad(EggMinderView.DialogPosition position) {
        int resId = position == EggMinderView.DialogPosition.DialogPositionLeft ?
                R.drawable.eggminder_dialog_bad_left : R.drawable.eggminder_dialog_bad_right;
        setBackgroundResource(resId);
    }

    private void setPadding(EggMinderView.DialogPosition position) {
        int px5 = Utils.scale(mCtx, 5);
        int px17 = Utils.scale(mCtx, 17);

        if(position == EggMinderView.DialogPosition.DialogPositionLeft) {
            // Left-side dialogs face the egg on their right, so that side gets the larger padding;
            // right-side dialogs are the mirror image.
            setPadding(px5, 0, px17, px5);
        }
        else {
            setPadding(px17, 0, px5, px5);
        }
    }

    public final void init(Context context) {
        mCtx = context;
    }

    public InfoView(Context context) {
        super(context);
        init(context);
    }

    public InfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public InfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

}
