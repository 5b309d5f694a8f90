package com.drarevel.blinkup;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws a BlinkUp transmission: each drawn frame shows the next bit of the packet as a white (1)
 * or black (0) surface, and black once the packet is done.
 */
public class BlinkupRenderer implements GLSurfaceView.Renderer {
    private boolean[] mFrames;
    private int mNextFrame;
    private long mLastDrawNanos;
    private float mFrameRate;

    public BlinkupRenderer(BaseBlinkupGLActivity activity) {
    }

    /**
     * Frames drawn per second, measured between the last two draws; 0 before two draws.
     */
    public float getFrameRate() {
        return mFrameRate;
    }

    public synchronized void startTransmitting(BlinkupPacket packet) {
        mFrames = packet.getFrames();
        mNextFrame = 0;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = System.nanoTime();
        if (mLastDrawNanos != 0 && now > mLastDrawNanos) {
            mFrameRate = 1e9f / (now - mLastDrawNanos);
        }
        mLastDrawNanos = now;

        boolean white = false;
        synchronized (this) {
            if (mFrames != null) {
                white = mFrames[mNextFrame++];
                if (mNextFrame >= mFrames.length) {
                    mFrames = null;
                }
            }
        }
        float level = white ? 1f : 0f;
        GLES20.glClearColor(level, level, level, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
