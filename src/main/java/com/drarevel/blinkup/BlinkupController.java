package com.drarevel.blinkup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.nio.charset.StandardCharsets;

/**
 * Sends commands to a device optically: the screen, held against the device's light sensor,
 * flashes the bits of a packet. Each byte goes out most significant bit first as white (1) or
 * black (0) frames after a preamble of alternating frames.
 */
public class BlinkupController {
    public static final long FRAME_MS = 60;
    public static final long COUNTDOWN_MS = 3000;
    public static final String CLEAR_COMMAND = "clear";

    public static BlinkupController sInstance;

    public Dialog mDialog;
    public final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized BlinkupController getInstance() {
        if (sInstance == null) {
            sInstance = new BlinkupController();
        }
        return sInstance;
    }

    /**
     * Flashes the command that makes the device forget its network settings.
     *
     * @param countdown wait three seconds before flashing, to give time to hold the phone in place
     */
    public void clearDevice(Activity activity, boolean countdown) {
        transmit(activity, CLEAR_COMMAND.getBytes(StandardCharsets.US_ASCII), countdown);
    }

    public final void transmit(Activity activity, byte[] packet, boolean countdown) {
        cancel();
        final View screen = new View(activity);
        screen.setBackgroundColor(Color.GRAY);
        mDialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.setContentView(screen);
        mDialog.setCancelable(true);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            WindowManager.LayoutParams params = mDialog.getWindow().getAttributes();
            params.screenBrightness = 1f;
            mDialog.getWindow().setAttributes(params);
        }
        mDialog.show();

        final boolean[] frames = toFrames(packet);
        long start = countdown ? COUNTDOWN_MS : 0;
        for (int i = 0; i < frames.length; i++) {
            final boolean white = frames[i];
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    screen.setBackgroundColor(white ? Color.WHITE : Color.BLACK);
                }
            }, start + i * FRAME_MS);
        }
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cancel();
            }
        }, start + frames.length * FRAME_MS);
    }

    /**
     * Preamble of 16 alternating frames, then a length byte, the packet, and a checksum byte.
     */
    public static boolean[] toFrames(byte[] packet) {
        byte[] framed = new byte[packet.length + 2];
        framed[0] = (byte) packet.length;
        int checksum = 0;
        for (int i = 0; i < packet.length; i++) {
            framed[i + 1] = packet[i];
            checksum += packet[i] & 0xFF;
        }
        framed[framed.length - 1] = (byte) checksum;
        boolean[] frames = new boolean[16 + framed.length * 8];
        for (int i = 0; i < 16; i++) {
            frames[i] = i % 2 == 0;
        }
        for (int i = 0; i < framed.length; i++) {
            for (int bit = 0; bit < 8; bit++) {
                frames[16 + i * 8 + bit] = ((framed[i] >> (7 - bit)) & 1) == 1;
            }
        }
        return frames;
    }

    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
