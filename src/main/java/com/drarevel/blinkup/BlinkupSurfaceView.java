package com.drarevel.blinkup;

import android.opengl.GLSurfaceView;

/**
 * A view used internally by the BlinkUp library to display a surface in which the BlinkUp is sent to the device.
 */
public class BlinkupSurfaceView extends GLSurfaceView {

    /**
     * The largest size to which the longer dimension of the view will be scaled.
     */
    private float mMaxSize;

    /**
     * Renderer instance used to draw the BlinkUp transmission.
     */
    private BlinkupRenderer mRenderer;

    public BlinkupSurfaceView(BaseBlinkupGLActivity context, float maxSize) {
        super(context);
        mMaxSize = maxSize;
        mRenderer = new BlinkupRenderer(context);
        setRenderer(mRenderer);
    }

    public float getFrameRate() {
        return mRenderer.getFrameRate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Start from the default size for each dimension
        final int width = GLSurfaceView.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        final int height = GLSurfaceView.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);

        // Scale both dimensions so that the largest one is <= mMaxSize
        float scale = 1;
        if (width > height && width > mMaxSize) {
            scale = mMaxSize / width;
        } else if (height >= width && height > mMaxSize) {
            scale = mMaxSize / height;
        }

        // Truncates toward zero and keeps the aspect ratio: 1080x1920 with mMaxSize 960 gives
        // scale 0.5, so 540x960.
        setMeasuredDimension((int) (width * scale), (int) (height * scale));
    }

    public void startTransmitting(BlinkupPacket packet) {
        mRenderer.startTransmitting(packet);
    }
}
