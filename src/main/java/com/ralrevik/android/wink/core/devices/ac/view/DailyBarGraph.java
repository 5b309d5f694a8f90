/*
 * Draws one bar per day of a month from an air conditioner's daily cost readings, and labels one
 * highlighted day beneath the bars. Setting the month or the device calls fetchReadings, whose
 * success callback stores the returned device, clears any touch and redraws. onDraw then reads the
 * bar heights from costReadings. A touch only records an x position and redraws, and onDraw picks
 * the bar under that position; with no touch, today's bar is highlighted when the current month is
 * shown.
 */
package com.ralrevik.android.wink.core.devices.ac.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.core.content.res.ResourcesCompat;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.api.ac.AirConditioner;
import com.ralrevik.android.wink.api.reading.BaseReading;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DailyBarGraph extends RelativeLayout {

    public Context mContext;
    public Calendar mCurrentMonth;
    public AirConditioner mAirConditioner;
    /**
     * Horizontal position of the latest touch in view pixels; -1 means no touch, so onDraw falls
     * back to highlighting today.
     */
    public float lastTouchOnScreenX = -1;

    public DailyBarGraph(Context context) {
        super(context);
        init(context);
    }

    public DailyBarGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DailyBarGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public final void init(Context context) {
        mContext = context;
        // A RelativeLayout is a ViewGroup, and a ViewGroup skips onDraw unless this flag is
        // cleared, so without this call no bars appear.
        setWillNotDraw(false);
        Calendar rightNow = Calendar.getInstance();
        // Starts at midnight on the first day of the current month; setCurrentMonth replaces it
        // later.
        mCurrentMonth = new GregorianCalendar(rightNow.get(Calendar.YEAR), rightNow.get(Calendar.MONTH), 1);

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAirConditioner == null) return;
        // Draw a bar for each day in the month
        int current_day = -1;
        Calendar rightNow = Calendar.getInstance();
        // Today is highlighted only while the shown month is the current month; otherwise
        // current_day stays -1 and no day number matches it.
        if (rightNow.get(Calendar.YEAR) == mCurrentMonth.get(Calendar.YEAR) &&
                rightNow.get(Calendar.MONTH) == mCurrentMonth.get(Calendar.MONTH)
                ) {
            current_day = rightNow.get(Calendar.DAY_OF_MONTH);
        }
        float textSize = Utils.pixelsFromSP(mContext, 12.0f);
        float dateSize = Utils.pixelsFromSP(mContext, 7.0f);
        float bottomPadding = textSize;
        // Room below the bars is kept for the date label: textSize for the label line plus
        // dateSize more, so the bars end above it.
        float graphBottom = canvas.getHeight() - bottomPadding - dateSize;

        SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM d");
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(ResourcesCompat.getFont(getContext(), R.font.graphik_regular));
        paint.setTextSize(textSize);
        int maxDays = mCurrentMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        float useParentWidth = canvas.getWidth();
        float barWidth = Utils.scale(mContext, 5);
        float startX = 0;
        // Each day gets an equal slot across the full width; for a 310 px canvas and a 31-day
        // month, slots are 10 px and bar i starts at 10*i.
        float horizontal_inc = (useParentWidth - startX) / maxDays;
        // Index i of this array is drawn as day i+1 of the month.
        Float readings[] = costReadings();

        int currentSelection = -1;
        // Half a slot on each side of a bar counts as a hit. With 10 px slots and a 5 px bar
        // starting at 30, touches strictly between 24 and 39 select index 3, which is day 4.
        // Neighbouring windows overlap, and the selectedDay check lets the first matching bar win.
        final float allowance = horizontal_inc / 2f;

        Date selectedDay = null;
        for (int i = 0; i < readings.length; i ++) {
            float currentX = startX + (i * horizontal_inc);
            // 6 is the value that fills the full height, matching the "$6" top label in
            // DailyBarGraphView. A reading of 3.0 reaches half of graphBottom.
            float thisHeight = readings[i] * (graphBottom / 6.0f);
            // Bars with zero or negative height are never selected, whether by touch or as today.
            if (lastTouchOnScreenX != -1f) {
                if (thisHeight > 0 && selectedDay == null &&
                        lastTouchOnScreenX > (currentX - allowance) - 1
                        && lastTouchOnScreenX < (currentX + barWidth + allowance) - 1) {
                    currentSelection = i + 1;
                    Calendar rightDay = Calendar.getInstance();
                    // Calendar.getInstance keeps the current time of day; only the year, month and
                    // day are replaced, so the label shows the touched date.
                    rightDay.set(mCurrentMonth.get(Calendar.YEAR), mCurrentMonth.get(Calendar.MONTH), currentSelection);
                    selectedDay = rightDay.getTime();
                    paint.setColor(mContext.getResources().getColor(R.color.wink_dark_slate));

                } else {
                    paint.setColor(mContext.getResources().getColor(R.color.wink_blue));
                }
            } else if ((i + 1) == current_day && thisHeight > 0) {
                paint.setColor(mContext.getResources().getColor(R.color.wink_dark_slate));
                selectedDay = rightNow.getTime();
                currentSelection = current_day;
            } else {
                paint.setColor(mContext.getResources().getColor(R.color.wink_blue));
            }
            canvas.drawRect(currentX, graphBottom - thisHeight, currentX + barWidth, graphBottom, paint);
        }
        if (selectedDay != null) {
            String dateText = dateFormat.format(selectedDay);
            paint.setColor(mContext.getResources().getColor(R.color.wink_dark_slate));
            float textWidth = paint.measureText(dateText);
            float labelOffset = horizontal_inc * (currentSelection -1) + startX;
            // The label is centred on the selected bar's left edge and then clamped: min keeps its
            // right end inside the canvas, and max keeps it from starting left of 0 when the text
            // is wider than the view. Its baseline sits one text height plus 2 dp below the bars.
            canvas.drawText(dateText, Math.max(0, Math.min(labelOffset - (textWidth/2), canvas.getWidth() - textWidth)), graphBottom + textSize + Utils.pixelsFromDP(mContext, 2), paint);
        }
    }

    public final Float[] costReadings() {
        ArrayList<Float> values = new ArrayList<Float>();
        // Readings are looked up with mCurrentMonth as the key; with no entry the array is empty
        // and onDraw draws no bars. Only readings whose key is "cost" are kept, in list order.
        List<BaseReading> alldata = mAirConditioner.daily_cost_readings.get(mCurrentMonth);
        if (alldata != null) {
            for (BaseReading reading : alldata) {
                if (reading.key.equals("cost")) {
                    values.add((float) reading.getDoubleValue());
                }
            }
        }
        return values.toArray(new Float[values.size()]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event action, including move, updates the position, so dragging moves the
        // highlight; returning true keeps the rest of the gesture coming to this view.
        lastTouchOnScreenX = event.getX();

        invalidate();
        return true;
    }

    public void setCurrentMonth(Calendar currentMonth) {
        mCurrentMonth = currentMonth;
        fetchReadings();
    }

    public void setAirConditioner(AirConditioner mAirConditioner) {
        this.mAirConditioner = mAirConditioner;
        fetchReadings();
    }

    public void fetchReadings() {
        // Both a month and a device are needed. The setters call this after either one changes, so
        // whichever is set second starts the first fetch.
        if (mCurrentMonth != null && mAirConditioner != null) {
            mAirConditioner.fetchCostReadingsDaily(mContext, mCurrentMonth, new WinkDevice.ResponseHandler() {
                @Override
                public void onSuccess(WinkDevice device) {
                    mAirConditioner = (AirConditioner) device;
                    // New data clears the touch, so the highlight returns to today's bar.
                    lastTouchOnScreenX = -1f;
                    invalidate();
                }
            });
        }
    }
}
