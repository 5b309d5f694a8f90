package com.ralrevik.android.wink.core.login;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extend view to extend ScaleType
 *
 */
public class CropImageView extends AppCompatImageView {

    public static final Logger log = LoggerFactory.getLogger(CropImageView.class);

    /**
     * Constructor
     *
     * @param context context
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CropImageView(Context context) {
        super(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * setFrame is the method that is called when there is a change in the ELEMENTS on the view.
     */
    @Override
    public boolean setFrame(int l, int t, int r, int b) {

        if (getDrawable() != null && getScaleType() == ImageView.ScaleType.MATRIX) {

            // Use this matrix to change the current matrix
            Matrix matrix = getImageMatrix();

            // Changes this matrix to be the rectangle -> rectangle transformation
            // that the specified source rectangle to the specified dst rectangle.

            int frameWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int frameHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            int intrinsicWidth = getDrawable().getIntrinsicWidth();
            int intrinsicHeight = getDrawable().getIntrinsicHeight();

            // Get the scale so we can multiply this with the
            // width/ height in order to calculate the height/ width of the crop
            float picScale;

            // Calculate the rect that will have the crop
            RectF rect;

            // Compares aspect ratios by cross-multiplying, which avoids integer division.
            if (intrinsicWidth * frameHeight > frameWidth * intrinsicHeight) {
                // This means the bitmap's height will be scaled to the
                // max Vertically
                picScale = (float) frameHeight / (float) intrinsicHeight;
                // The rect spans the full height and the horizontally centred part of
                // the image that fits the frame width.
                rect = new RectF((intrinsicWidth - frameWidth / picScale) / 2, 0,
                        (intrinsicWidth + frameWidth / picScale) / 2, intrinsicHeight);

            } else {
                // This means the bitmap's width will be scaled to the
                // max Horizontally
                picScale = (float) frameWidth / (float) intrinsicWidth;
                // The crop keeps the bottom part of the image
                rect = new RectF(0, intrinsicHeight - frameHeight
                        / picScale, intrinsicWidth, intrinsicHeight);
            }

            // Use the matrix to set the rect
            RectF rectFrame = new RectF(0, 0, frameWidth, frameHeight);
            matrix.setRectToRect(rect, rectFrame, Matrix.ScaleToFit.FILL);

            // The matrix is set before super.setFrame, so the new frame is laid out with the
            // updated crop.
            setImageMatrix(matrix);
            return super.setFrame(l, t, r, b);
        }
        return super.setFrame(l, t, r, b);
    }

}
