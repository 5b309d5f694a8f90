/*
 * Draws the background grid behind the week schedule. A time gutter sits on the left, followed by
 * seven day columns in alternating colours, with today's column tinted and marked at the current
 * time. Twenty-five horizontal hour lines cross the columns, and every third line carries a time
 * label in the gutter. The canvas height is split into 26 equal slots, so the midnight line sits
 * one slot down and the closing 24:00 line one slot above the bottom.
 */
package com.ralrevik.android.wink.core.ui.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeekEventsLayout extends LinearLayout
{

    public Context mContext;

    public WeekEventsLayout(Context context)
    {
        super(context);
        init(context);
    }

    public WeekEventsLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    public final void init(Context context)
    {
        mContext = context;

        // ViewGroups skip onDraw by default. Clearing this flag makes the grid below get drawn.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        float timeLayoutWidth = getResources().getDimension(R.dimen.time_layout_width);
        float daysDrawingWidth = canvas.getWidth() - timeLayoutWidth;
        Calendar calendar = Calendar.getInstance();
        int todayDoW = calendar.get(Calendar.DAY_OF_WEEK);

        // draw boxes for the days of the week
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        for (int i = 0; i < 7; i++)
        {
            // Column edges divide the width after the gutter into sevenths. Each edge is computed
            // from i rather than accumulated, so rounding does not drift across columns.
            float boxLeft = timeLayoutWidth + (daysDrawingWidth * i) / 7f;
            float boxRight = timeLayoutWidth + (daysDrawingWidth * (i + 1)) / 7f;

            int color = i % 2 == 0 ? R.color.wink_light_slate_40 : R.color.white;

            // Maps column i to Calendar's 1–7 day numbering starting at the locale's first day.
            // With Monday (2) first, column 6 gives ((2 - 1 + 6) % 7) + 1 = 1, which is Sunday.
            if (todayDoW == ((calendar.getFirstDayOfWeek() - 1 + i) % 7) + 1)
            {
                float timeUnder24HoursIntervals = 24f;
                float timeOutside24HoursIntervals = 2f;

                //marker should be \(\mathrm{\small\frac{height}{\left(numIntervals+2\right)}}\)
                float yPos = canvas.getHeight() / (int)(timeUnder24HoursIntervals + timeOutside24HoursIntervals);

                // marker depends on the time in day
                float milliSecondsOfDay = (float) calendar.get(Calendar.MILLISECOND)
                        + calendar.get(Calendar.SECOND) * 1000
                        + calendar.get(Calendar.MINUTE) * 1000 * 60
                        + calendar.get(Calendar.HOUR_OF_DAY) * 1000 * 60 * 60;
                // Adds today's elapsed share of the 24 hour slots to the one-slot base. For a 2600
                // px canvas at 6:00 that is 100 + 2600 × 0.25 × 24 / 26 = 700, exactly the 6 AM
                // line at 2600 × 7 / 26.
                yPos += (canvas.getHeight() * milliSecondsOfDay * timeUnder24HoursIntervals / (timeUnder24HoursIntervals + timeOutside24HoursIntervals)) / 86400000;
                float markerWeight = Utils.scale(mContext, 2);

                paint.setColor(mContext.getResources().getColor(R.color.wink_dark_slate));
                canvas.drawRect(boxLeft, yPos, boxRight, yPos + markerWeight, paint);

                // highlighted column
                color = R.color.wink_blue_10;
            }

            paint.setColor(mContext.getResources().getColor(color));
            canvas.drawRect(boxLeft, 0, boxRight, canvas.getHeight(), paint);
        }

        // draw horizontal lines for the times
        paint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setTextSize(getResources().getDimension(R.dimen.mini_text_size));
        // Only the hour is reset, but the "h a" pattern does not show minutes. Because the
        // calendar advances three hours per labelled line, labels run from 12 AM at i = 0 to 12 AM
        // again at i = 24.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        float thickness = Utils.scale(mContext, 1);
        float rightMargin = Utils.scale(mContext, 4);

        for (int i = 0; i <= 24; i++)
        {
            if (i % 3 == 0)
            {
                paint.setColor(mContext.getResources().getColor(R.color.wink_light_slate));

                // Hour and am/pm
                SimpleDateFormat sdf = new SimpleDateFormat("h a");
                String hour = sdf.format(calendar.getTime());
                Rect bounds = new Rect();
                paint.getTextBounds(hour, 0, hour.length(), bounds);
                int y = canvas.getHeight() * (i + 1) / 26;
                // Half the text height is added to the baseline so the label is vertically centred
                // on its line.
                int textOffset = bounds.height() / 2;
                canvas.drawText(hour, timeLayoutWidth - rightMargin, y + textOffset, paint);

                calendar.add(Calendar.HOUR, 3);
                // The colour changes after the label is drawn, so the three-hour line itself is
                // darker than the light gray lines between labels.
                paint.setColor(mContext.getResources().getColor(R.color.black_10));
            }
            else
            {
                paint.setColor(mContext.getResources().getColor(R.color.light_gray));
            }

            int y = canvas.getHeight() * (i + 1) / 26;
            canvas.drawRect(timeLayoutWidth, y, canvas.getWidth(), y + thickness, paint);
        }
    }

}
