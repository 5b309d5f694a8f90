/*
 * Draws a 24-hour timeline behind the event views that are placed inside this FrameLayout. The
 * height is split into 25 equal slots, and each hour mark sits in the middle of its slot. Each
 * whole hour gets a label in the left time column and a dark line, and each half hour gets a light
 * line. When mCurrentDay is today, a thicker line with a dot marks the current time.
 * setCurrentDay, called from ScheduleDayView.setRobots, switches the day and forces a redraw.
 */
package com.ralrevik.android.wink.core.ui.schedule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class DayEventsLayout extends FrameLayout {

    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Calendar mCurrentDay;

    public DayEventsLayout(Context context) {
        super(context);
        init();
    }

    public DayEventsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DayEventsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public final void init() {
        // A ViewGroup skips onDraw by default, so without this call none of the grid would be
        // painted.
        this.setWillNotDraw(false);
        Calendar c = Calendar.getInstance();
        // Keeps only the year, month and date, so mCurrentDay is local midnight of today.
        mCurrentDay = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The time column's width is where the lines start; labels are right-aligned just to the
        // left of it.
        float paddingRight = getResources().getDimension(R.dimen.time_layout_width);

        Calendar cal = Calendar.getInstance();
        Context context = getContext();
        mPaint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setTextSize(getResources().getDimension(R.dimen.mini_text_size));
        cal.set(Calendar.HOUR_OF_DAY, 0);

        float width = canvas.getWidth();

        float weight = Utils.scale(context, 1);
        float margin = Utils.scale(context, 4);

        // Runs 49 times, for i = 0, 0.5, … 24. Steps of 0.5 are exact in float, so i % 1 is
        // exactly 0 for every whole hour. The labels run from midnight through to the next
        // midnight.
        for (float i = 0; i <= 24.f; i += 0.5f) {
            // Example with a height of 2500: i = 0 gives y 50, i = 12 gives 1250 and i = 24 gives
            // 2450.
            float yPos = (canvas.getHeight() * (i + 0.5f)) / 25;
            if (i % 1 == 0.0) {
                mPaint.setColor(context.getResources().getColor(R.color.wink_light_slate));
                DateFormat dateFormat = new SimpleDateFormat("h a");
                String text = dateFormat.format(cal.getTime());
                Rect bounds = new Rect();
                mPaint.getTextBounds(text, 0, text.length(), bounds);
                // Moving the baseline down by half the text height centres the label on the line.
                canvas.drawText(text, paddingRight - margin, yPos + bounds.height() / 2, mPaint);
                cal.add(Calendar.HOUR_OF_DAY, 1);

                mPaint.setColor(context.getResources().getColor(R.color.black_10));
            } else {
                mPaint.setColor(context.getResources().getColor(R.color.light_gray));
            }

            canvas.drawRect(paddingRight, yPos, width, yPos + weight, mPaint);
        }

        // Integer division gives the y of the midnight line, which is half of one of the 25 slots.
        float yPos = canvas.getHeight() / 50;

        // if today, show the time line
        if (DateUtils.isToday(mCurrentDay.getTimeInMillis())) {

            mPaint.setColor(context.getResources().getColor(R.color.wink_dark_slate));

            Calendar calendar = Calendar.getInstance();

            float time = calendar.get(Calendar.MILLISECOND) + calendar.get(Calendar.SECOND) * 1000 + calendar.get(Calendar.MINUTE) * 1000 * 60 +
                    calendar.get(Calendar.HOUR_OF_DAY) * 1000 * 60 * 60;
            // Maps the 24 hours of the day onto 24/25 of the height, then adds the midnight
            // offset. Example at noon with height 2500: 2500 × 43,200,000 × 24 / 25 / 86,400,000 =
            // 1200, plus 50 is 1250, which lands on the 12 PM line.
            yPos = (canvas.getHeight() * time * 24 / 25 / 86400000) + yPos;

            weight = Utils.scale(context, 2);

            canvas.drawRect(paddingRight, yPos, width, yPos + weight, mPaint);

            float radius = Utils.scale(context, 3);

            // Puts a dot at the left end of the current-time line, on the edge of the time column.
            RectF oval = new RectF(paddingRight - radius, yPos - radius, paddingRight + radius + weight / 2, yPos + radius + weight / 2);
            canvas.drawOval(oval, mPaint);
        }
    }

    public void setCurrentDay(Calendar day) {
        mCurrentDay = day;
        invalidate();
    }
}
