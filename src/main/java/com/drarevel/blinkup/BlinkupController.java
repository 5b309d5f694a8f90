package com.drarevel.blinkup;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.WindowManager;

import com.drarevel.blinkup.retrofit.ImpOkHttpClient;
import com.drarevel.blinkup.retrofit.JsonResponseBodyConverter;
import com.drarevel.blinkup.retrofit.Token;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends commands to a device optically: the screen, held against the device's light sensor,
 * flashes the bits of a packet. Each byte goes out most significant bit first as white (1) or
 * black (0) frames after a preamble of alternating frames.
 */
public class BlinkupController {
    public static final long FRAME_MS = 60;
    public static final long COUNTDOWN_MS = 3000;
    public static final String CLEAR_COMMAND = "clear";
    public static final long POLL_MS = 2000;
    public static final long CLAIM_TIMEOUT_MS = 60000;

    /**
     * Told whether the device claimed its setup token (with its impee id and agent URL) or not in
     * time.
     */
    public interface Listener {
        void onClaimed(String impeeId, String agentUrl);

        void onFailed();
    }

    public static BlinkupController sInstance;

    public Dialog mDialog;
    public final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mGeneration;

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

    /**
     * Acquires a setup token for the plan from the BlinkUp cloud at baseUrl, flashes the network,
     * password, token and plan id (a line each) after a countdown, then polls the token until the
     * device, online, has claimed it.
     */
    public void startBlinkup(final Activity activity, String baseUrl, String apiKey, final String planId,
                             final String ssid, final String password, final Listener listener) {
        cancel();
        final int generation = mGeneration;
        final ImpOkHttpClient client = new ImpOkHttpClient(baseUrl, apiKey);
        client.acquireSetupToken(planId, new Callback<Token>() {
            @Override
            public void onResponse(Call<Token> call, Response<Token> response) {
                if (generation != mGeneration || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                if (!response.isSuccessful() || response.body() == null) {
                    listener.onFailed();
                    return;
                }
                String token = response.body().id;
                String packet = ssid + "\n" + password + "\n" + token + "\n" + (planId == null ? "" : planId);
                long done = transmit(activity, packet.getBytes(StandardCharsets.UTF_8), true);
                pollClaim(client, token, SystemClock.uptimeMillis() + done + CLAIM_TIMEOUT_MS, done + POLL_MS, listener);
            }

            @Override
            public void onFailure(Call<Token> call, Throwable t) {
                listener.onFailed();
            }
        });
    }

    /**
     * Asks for the token's status after the delay, and again every POLL_MS until its status names
     * the device's impee id and agent URL or the deadline has passed.
     */
    public final void pollClaim(final ImpOkHttpClient client, final String token, final long deadline, long delay,
                                final Listener listener) {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (SystemClock.uptimeMillis() > deadline) {
                    listener.onFailed();
                    return;
                }
                client.getTokenStatus(token, new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        JSONObject status = null;
                        try {
                            status = response.body() == null ? null : new JsonResponseBodyConverter<JSONObject>().convert(response.body());
                        } catch (IOException e) {
                            // not answered: asked again
                        }
                        if (status != null && !status.isNull("impee_id") && !status.isNull("agent_url")) {
                            listener.onClaimed(status.optString("impee_id"), status.optString("agent_url"));
                        } else {
                            pollClaim(client, token, deadline, POLL_MS, listener);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        pollClaim(client, token, deadline, POLL_MS, listener);
                    }
                });
            }
        }, delay);
    }

    /**
     * @return the time from now until the last frame is done
     */
    public final long transmit(Activity activity, byte[] packet, boolean countdown) {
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
                dismiss();
            }
        }, start + frames.length * FRAME_MS);
        return start + frames.length * FRAME_MS;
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
        mGeneration++;
        mHandler.removeCallbacksAndMessages(null);
        dismiss();
    }

    public final void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
    }
}
