/*
 * Draws a light's circular badge. It has a filled, shadowed disc whose color comes from the
 * device's power, display color and dim flag, and a white ring inside it. For devices that support
 * brightness, it adds a 270-degree arc split at the brightness level. configure builds the paints
 * and colors, and onDraw draws nothing while mBackgroundPaint is still null. darkerColor and
 * lighterColor derive the two arc colors from the disc color.
 */
package com.ralrevik.android.wink.core.listviewitem.effect;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevik.android.wink.api.WinkDevice;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

public class BaseLightCircleView extends View {


    public Paint mBackgroundPaint;

    public Paint mLinePaint;

    public float mWhiteStrokeWidth;

    public WinkDevice mWinkDevice;

    public boolean mSupportsBrightness;

    public double mBrightness;

    public boolean mPowered;

    public double mOriBrightness;

    public int mColor;

    public BaseLightCircleView(Context context) {
        super(context);
    }

    public BaseLightCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseLightCircleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Paints are rebuilt on every call; the background paint's shadow radius equals the white
     * stroke width, which onDraw also uses to inset the disc.
     */
    public void configure(WinkDevice winkDevice, boolean dimmed) {

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setShadowLayer(0, 0, 0, getResources().getColor(R.color.black_60));
        mWhiteStrokeWidth = Utils.scale(getContext(), 3);

        mBackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBackgroundPaint.setShadowLayer(mWhiteStrokeWidth, 0f, 0f, getResources().getColor(R.color.black_60));
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        if (winkDevice != null) {
            mWinkDevice = winkDevice;
            mPowered = winkDevice.getDisplayBooleanValue("powered");

            mOriBrightness = mBrightness = winkDevice.getDisplayDoubleValue("brightness");

            mSupportsBrightness = winkDevice.supportsField("brightness");

            mColor = 0;
            // A powered device uses its display color, or yellow when that color is 0, and an off
            // device uses light slate. dimmed overrides both with medium slate, the same color
            // used when no device is given.
            if (mPowered) {
                int switchColor = winkDevice.getDisplayColorValue(getContext());
                mColor = switchColor != 0 ? switchColor : getResources().getColor(
                        R.color.wink_yellow);
            } else {
                mColor = getResources().getColor(R.color.wink_light_slate);
            }
            if (dimmed) {
                mColor = getResources().getColor(R.color.wink_med_slate_70);
            }
            mBackgroundPaint.setColor(mColor);

            invalidate();
        } else {
            mColor = getResources().getColor(R.color.wink_med_slate_70);
            mBackgroundPaint.setColor(mColor);
            invalidate();
        }
    }

    /**
     * Subtracts 51 from each RGB channel, clamped at 0, and keeps alpha; for example (255, 200,
     * 30) becomes (204, 149, 0).
     */
    public final int darkerColor(int color) {
        int a = Color.alpha(color);
        int sub = 0;
        int r = Color.red(color);
        sub = 51;
        int red = Math.max(r - sub, 0);
        sub = 51;
        int g = Color.green(color);
        int green = Math.max(g - sub, 0);
        sub = 51;
        int b = Color.blue(color);
        int blue = Math.max(b - sub, 0);
        return Color.argb(a, red, green, blue);
    }

    /**
     * Lowers saturation by 0.2, clamped at 0, keeping hue and value, so a color at saturation 1.0
     * comes out at 0.8.
     */
    public final int lighterColor(int aColor) {
        float[] hsvColor = new float[3];
        Color.colorToHSV(aColor, hsvColor);
        float lightenSaturationBy = (float) Math.max(0.0, hsvColor[1] - 0.2);
        float[] resultColor = new float[]{hsvColor[0], lightenSaturationBy, hsvColor[2]};
        Color.HSVToColor(resultColor);
        return Color.HSVToColor(resultColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (mBackgroundPaint != null) {
            Rect clipBounds = canvas.getClipBounds();
            RectF rectF = new RectF(clipBounds.left, clipBounds.top, clipBounds.right, clipBounds.bottom);
            // Insetting by the stroke width leaves room for the disc's shadow, whose radius is
            // that same width.
            rectF.inset(mWhiteStrokeWidth, mWhiteStrokeWidth);
            canvas.drawOval(rectF, mBackgroundPaint);

            mLinePaint.setStrokeWidth(mWhiteStrokeWidth);
            rectF.inset((int) (mWhiteStrokeWidth / 2), (int) (mWhiteStrokeWidth / 2));
            mLinePaint.setColor(getResources().getColor(R.color.white));
            canvas.drawOval(rectF, mLinePaint);

            // The arc sits inside the white ring, inset by half of both stroke widths. The lit
            // part uses the darker color, and the rest uses the lighter color when powered or cool
            // gray when off.
            if (mSupportsBrightness) {
                float strokeWidth = Utils.scale(getContext(), 6);
                mLinePaint.setStrokeWidth(strokeWidth);
                rectF.inset((int) ((strokeWidth + mWhiteStrokeWidth) / 2.0f), (int) ((strokeWidth + mWhiteStrokeWidth) / 2.0f));

                int strokeColor = darkerColor(mColor);
                int endColor = getResources().getColor(R.color.wink_cool_gray);
                if (mPowered) {
                    endColor = lighterColor(mColor);
                }

                float startAngle = 135f;
                float endAngle = 270f;
                // The arc runs clockwise from 135 degrees over 270 degrees; brightness 0.5 gives
                // endPos 270, so the lit part sweeps 135 degrees and the rest sweeps from 270 to
                // 405.
                float endPos = (float) (mBrightness * endAngle + startAngle);
                mLinePaint.setColor(strokeColor);
                canvas.drawArc(rectF, startAngle, endPos - startAngle, false, mLinePaint);

                mLinePaint.setColor(endColor);
                // At full brightness the lit arc already covers all 270 degrees, so the remainder
                // is skipped.
                if (mBrightness < 1.0) {
                    canvas.drawArc(rectF, endPos, (startAngle + endAngle) - endPos, false, mLinePaint);
                }
            }
        }

        super.onDraw(canvas);
    }

}
