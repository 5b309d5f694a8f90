/*
 * Draws this month's savings progress as a line with a translucent fill beneath it. The y axis
 * runs from the savings goal at the top to zero at the bottom, and the x axis from the start to
 * the end of the current month. setPiggyBank starts one asynchronous deposit fetch from the
 * month's start. On success, calculateStartingBalance subtracts the fetched deposits from the
 * current balance and invalidate triggers onDraw, which calls drawDeposits. The line starts at the
 * month-start balance, reaches each deposit's time and running total (marked with a dot), then
 * runs flat to the present.
 */
package com.ralrevik.android.wink.core.devices.porkfolio.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.ralrevik.android.wink.api.porkfolio.Deposit;
import com.ralrevik.android.wink.api.porkfolio.PiggyBank;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A graph representing the history of deposits and their relation to the goal
 */
public class GoalGraphView extends View {
    public static final Logger log = LoggerFactory.getLogger(GoalGraphView.class);

    public Paint mDepositLinePaint; // Paint for deposits
    public Paint mDepositFillPaint; // Paint for deposits
    public Paint mDotPaint; // Paint for dot
    public PiggyBank mPiggyBank; // Current piggy bank
    /**
     * Stays null until a fetch succeeds; setPiggyBank starts a fetch only while it is null.
     */
    public Deposit[] mDeposits =  null; // Deposits
    /**
     * Balance at the start of the month in cents; it stays 0.0 until a fetch succeeds, so an
     * earlier draw starts the line at the bottom.
     */
    public double mStartingBalance = 0.0;
    /**
     * Set while a fetch is in flight so repeated setPiggyBank calls don't start a second one;
     * onFinish clears it.
     */
    public boolean mFetchingDeposits = false;

    public GoalGraphView(Context context) {
        super(context);
        initialize();
    }

    public GoalGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public GoalGraphView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    /**
     * Requires mPiggyBank to be set; e.g. a balance of 5000 cents with deposits of 1000 and 500
     * gives a starting balance of 3500, and with no deposits it equals the balance.
     */
    public void calculateStartingBalance() {
        mStartingBalance = mPiggyBank.balance;

        if (mDeposits == null)
            return;

        for (Deposit dep : mDeposits) {
            mStartingBalance -= ((double)dep.amount);
        }
    }

    /**
     * Returns the final point of the line, or null when no bank is set.
     */
    public final PointF drawDeposits(Canvas canvas) {
        if (mPiggyBank == null)
            return null;

        // Bounds
        float boundsWidth = getWidth();
        float boundsHeight = getHeight();

        // Paths
        Path linePath = new Path();
        Path fillPath = new Path();

        // Current time
        // Start:    00:00:00 on 1st day of this month
        // End:      23:59:59 on last day of this month
        Calendar cal = Calendar.getInstance();
        float startTime = getStartTime(cal.get(Calendar.MONTH));
        float endTime = getEndTime(cal.get(Calendar.MONTH));
        float timeSpan = endTime - startTime;

        // savings_goal is in cents, convert to dollars
        float goal = mPiggyBank.savings_goal / 100.0F;

        // mStartingBalance is in cents
        double running = mStartingBalance;
        // Both terms are in cents here, e.g. a 3500-cent start with a 100.00 goal gives a ratio of
        // 0.35 and a y at 65% of the height; this first point is neither capped nor floored.
        double runningGoalRatio = running / (goal * 100.0f);
        float y = 0.0f + boundsHeight - ((float) runningGoalRatio) * boundsHeight;
        linePath.moveTo(0.0f, y);
        fillPath.moveTo(0.0f, y);

        float x = 0.0f;
        int index = 0;

        // For each deposit, add a point at the time
        running = mStartingBalance / 100.0;
        if (mDeposits != null && mDeposits.length > 0) {
            for (Deposit dep : mDeposits) {
                index++;

                // Balance in cents, convert to dollars
                running += (double) (dep.amount / 100.0f);

                // Don't go past financial goal
                double shown = (running > goal) ? goal : running;

                // 1c is the minimum solution
                if (shown < 0.01) {
                    // A total below one cent is lifted to one cent, so the point sits just above
                    // the bottom edge.
                    shown = 0.01f;
                }

                // Draw spot in time
                cal.setTime(new Date(dep.created_at * 1000));
                float time = cal.getTimeInMillis();

                // Don't go outside current month
                float offset = time - startTime;
                // The first deposit outside the month ends the loop, so every deposit after it is
                // skipped as well.
                if (offset < 0.0f || time > endTime) {
                    break;
                }

                x = 0.0f + (offset / timeSpan) * boundsWidth;
                // Only the first deposit gets a flat segment at the starting level; each later
                // deposit is joined to the previous point by a straight, possibly sloped, segment.
                if (index == 1) {
                    linePath.lineTo(x, y);
                    fillPath.lineTo(x, y);
                }

                // E.g. 75 dollars shown against a 100-dollar goal gives 0.75, placing y a quarter
                // of the height from the top.
                runningGoalRatio = shown / goal;

                y = 0.0f + boundsHeight - ((float) runningGoalRatio) * boundsHeight;
                linePath.lineTo(x, y);
                fillPath.lineTo(x, y);

                drawDot(canvas, x, y);
            }
        }

        // Advance to "now" if we haven't already added
        // a point for the current time
        Calendar now = Calendar.getInstance();
        float nowT = now.getTimeInMillis();
        // During the current month this holds, so the line runs flat at the last level up to the
        // present.
        if (nowT < endTime) {
            x = 0.0f + ((nowT - startTime)/ timeSpan) * boundsWidth;
            linePath.lineTo(x, y);
            fillPath.lineTo(x, y);
        }

        // Closes the fill down to the bottom at the last x, back along the bottom, and up the left
        // edge, so the area under the line is filled.
        fillPath.lineTo(x, boundsHeight);
        fillPath.lineTo(0.0f, boundsHeight);
        fillPath.lineTo(0.0f, 0.0f);

        // Draw fill then line
        canvas.drawPath(fillPath, mDepositFillPaint);
        canvas.drawPath(linePath, mDepositLinePaint);

        return new PointF(x, y);
    }

    public final void drawDot(Canvas canvas, float x, float y) {
        // A 4dp radius converted to pixels for the screen density.
        float dotRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f, getResources().getDisplayMetrics());
        canvas.drawCircle(x, y, dotRadius, mDotPaint);
    }

    public final float getEndTime(int month) {
        Calendar endCal = Calendar.getInstance();

        // A month later than the current one belongs to the previous year
        if (month > endCal.get(Calendar.MONTH)) {
            endCal.set(Calendar.YEAR, endCal.get(Calendar.YEAR) - 1);
        }

        // The day is set to 1 before the month so a date like the 31st can't roll over when the
        // month is switched to a shorter one.
        endCal.set(Calendar.DAY_OF_MONTH, 1);
        endCal.set(Calendar.MONTH, month);
        // Moves to the last day at 23:59:59; milliseconds are not set, so they keep the current
        // time's value.
        endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
        endCal.set(Calendar.HOUR_OF_DAY, endCal.getActualMaximum(Calendar.HOUR_OF_DAY));
        endCal.set(Calendar.MINUTE, endCal.getActualMaximum(Calendar.MINUTE));
        endCal.set(Calendar.SECOND, endCal.getActualMaximum(Calendar.SECOND));

        return endCal.getTimeInMillis();
    }

    public final float getStartTime(int month) {
        Calendar startCal = Calendar.getInstance();

        // A month later than the current one belongs to the previous year
        if (month > startCal.get(Calendar.MONTH)) {
            // Same previous-year rule as getEndTime, so both ends fall in the same month.
            startCal.set(Calendar.YEAR, startCal.get(Calendar.YEAR) - 1);
        }

        // Gives midnight on the 1st of the month; milliseconds are left as in the current time.
        startCal.set(Calendar.MONTH, month);
        startCal.set(Calendar.DAY_OF_MONTH, 1);
        startCal.set(Calendar.HOUR_OF_DAY, 0);
        startCal.set(Calendar.MINUTE, 0);
        startCal.set(Calendar.SECOND, 0);

        return startCal.getTimeInMillis();
    }

    // ----------------------------------------------
    // Initialization
    // ----------------------------------------------

    // Initialize our paints
    public final void initDeposits() {
        // 2dp line width
        float width = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2.0F, getResources().getDisplayMetrics());
        Paint paint = new Paint();
        int color = getResources().getColor(R.color.wink_green);
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        // The 2dp width with round caps is used only for the stroked line; the fill uses its own
        // paint.
        paint.setStrokeWidth(width);
        mDepositLinePaint = paint;

        Paint fillPaint = new Paint();
        fillPaint.setColor(color);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // Alpha is set after setColor because setColor also sets alpha from the color; 60 of 255
        // gives the translucent fill.
        fillPaint.setAlpha(60);
        mDepositFillPaint = fillPaint;
    }

    public final void initDot() {
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.wink_green));
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        mDotPaint = paint;
    }

    public final void initialize() {
        initDeposits();
        initDot();
    }

    // ---------------------------------------------------------------------------------
    // Drawing
    // ---------------------------------------------------------------------------------

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawDeposits(canvas);
    }

    // ---------------------------------------------------------------------------------
    // Setup
    // ---------------------------------------------------------------------------------

    public void setPiggyBank(PiggyBank piggyBank)
    {
        if (piggyBank == null)
            return;

        mPiggyBank = piggyBank;

        // Starting time is the current month
        Calendar startCal = Calendar.getInstance();
        // The month start is converted from milliseconds to whole seconds for fetchDeposits.
        float startSec = getStartTime(startCal.get(Calendar.MONTH)) / 1000.0f;
        int startTime = (int) startSec;
        if (mDeposits == null && !mFetchingDeposits) {
            mFetchingDeposits = true;

            mPiggyBank.fetchDeposits(startTime, getContext(), new Deposit.ListResponseHandler() {
                @Override
                public void onFailure(Throwable e, String response) {
                    // A failure leaves mDeposits null, and onFinish still clears the flag, so the
                    // next setPiggyBank call fetches again.
                    Utils.showToast(GoalGraphView.this.getContext(), R.string.failure_general, false);
                }

                @Override
                public void onSuccess(Deposit[] deposits) {
                    // The result is applied only while the view still has a context.
                    if (GoalGraphView.this.getContext() != null) {
                        mDeposits = deposits;
                        calculateStartingBalance();
                        GoalGraphView.this.invalidate();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    mFetchingDeposits = false;
                }
            });
        }
        // Redraws at once with whatever deposits are known; before the fetch returns, the line
        // starts from the default starting balance of zero.
        invalidate();
    }
}
