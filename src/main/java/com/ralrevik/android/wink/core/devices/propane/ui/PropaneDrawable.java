/*
 * Draws a tank-shaped outline, with a domed top and a rounded bottom, scaled to the view's
 * measured size. The shape is filled twice: first with a solid color that callers change through
 * setColor, then with a vertical white gradient laid over it. The path is rebuilt on every draw,
 * so it follows any change in the view's size.
 */
package com.ralrevik.android.wink.core.devices.propane.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.util.Utils;

/**
 * A View that fills a tank-shaped path with a solid color and a gradient overlay.
 */
public class PropaneDrawable extends View {

    /**
     * Kept so that init and onDraw can read resources and Utils.scale values.
     */
    public Context mContext;
    public int mColor;
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Paint mShaderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path mPath = new Path();
    public Shader mShader = new Shader();


    public PropaneDrawable(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public PropaneDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    /**
     * Initialize internal variables values
     */
    public void init() {
        // Fill color until setColor replaces it.
        mColor = mContext.getResources().getColor(R.color.wink_blue);
        mShader = initShader();
        mPaint.setStyle(Paint.Style.FILL);
        mShaderPaint.setStyle(Paint.Style.FILL);
        // The gradient paint is drawn on top of the solid paint, so its partly transparent whites
        // tint the fill color rather than replacing it.
        mShaderPaint.setShader(mShader);
    }

    public final Shader initShader() {
        return new LinearGradient(0, 0, 0, getHeight(), mContext.getResources().getColor(R.color.white_60), mContext.getResources().getColor(R.color.white_25), android.graphics.Shader.TileMode.CLAMP);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        mPaint.setColor(mColor);
        // Offsets from the top edge that shape the dome; the scale30, 6 and 3 values below are
        // measured up from the bottom edge.
        int scale18 = Utils.scale(mContext, 18);
        int scale14 = Utils.scale(mContext, 14);
        int scale6 = Utils.scale(mContext, 6);
        int scale2 = Utils.scale(mContext, 2);
        int scale30 = height - Utils.scale(mContext, 30);
        int scale6fromBottom = height - Utils.scale(mContext, 6);
        int scale3fromBottom = height - Utils.scale(mContext, 3);
        mPath = new Path();
        mPath.moveTo(0, scale18);
        // Integer division applies here: with width 300 the control points fall at x 18, 25 and
        // 100. The top rises to y 0 at x 150 and comes back down to 200 on the right.
        mPath.cubicTo(width / 16, scale14, width / 12, scale6, width / 3, scale2);
        mPath.quadTo(width / 2, 0, width/3 * 2, scale2);
        mPath.cubicTo(width/12*11, scale6, width*15/16, scale14, width, scale18);
        // Straight right side, then three curves through (width/2, height) back to the left side.
        mPath.lineTo(width,scale30);
        mPath.quadTo(width*15/16, scale6fromBottom, width * 2/3, scale3fromBottom);
        mPath.quadTo(width/2, height, width/3, scale3fromBottom);
        mPath.quadTo(width/16, scale6fromBottom, 0, scale30);
        mPath.lineTo(0, scale18);
        // The solid fill goes down first, and the gradient is drawn over it.
        canvas.drawPath(mPath, mPaint);
        canvas.drawPath(mPath, mShaderPaint);
    }

    /**
     * Only stores the color, so callers must invalidate the view to see it.
     */
    public void setColor(int color) {
        mColor = color;
    }
}
