/*
 * Stand-in for a BlinkUp device (a Wi-Fi device that takes its set-up through a light sensor; no
 * sensor here): held against the phone's screen, it samples the brightness of the shown dialog's
 * content on Robolectric's main looper and decodes the frames that BlinkupController flashes
 * (toFrames: 16 alternating frames from white, a length byte, the packet, a checksum byte; white
 * is 1, black 0, most significant bit first): the network, password, setup token and plan id, a
 * line each. It joins that network (there is no router here to refuse it) and, online, claims the
 * token at the BlinkUp cloud (the blinkup.url property) with its impee id, its agent URL and what
 * it is.
 */
package stubs.blinkup;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.drarevel.blinkup.BlinkupController;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

public final class BlinkupDevice {
    /** How often the sensor looks at the screen while it waits for a flash. */
    static final long SAMPLE_MS = BlinkupController.FRAME_MS / 4;

    public final String impeeId;
    public final String agentUrl;
    final JsonObject description;
    /** What it read from the screen: network, password, setup token, plan id; null until then. */
    public String[] received;
    public boolean claimed;
    final List<Boolean> frames = new ArrayList<>();
    final Handler main = new Handler(Looper.getMainLooper());

    BlinkupDevice(String impeeId, JsonObject description) {
        this.impeeId = impeeId;
        this.agentUrl = "https://agent.example/" + impeeId;
        this.description = description;
    }

    /** A device (description: its object_type, name) held against the phone's screen. */
    public static BlinkupDevice holdToScreen(String impeeId, JsonObject description) {
        BlinkupDevice device = new BlinkupDevice(impeeId, description);
        device.main.post(device::watch);
        return device;
    }

    /** The light on the sensor: white true, black false, anything else (no frame) null. */
    static Boolean light() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup content = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.content);
        View screen = content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
        if (screen == null || !(screen.getBackground() instanceof ColorDrawable)) return null;
        int c = ((ColorDrawable) screen.getBackground()).getColor();
        float level = (Color.red(c) + Color.green(c) + Color.blue(c)) / 765f;
        return level > 0.8f ? Boolean.TRUE : level < 0.2f ? Boolean.FALSE : null;
    }

    /** Waits for the first (white) frame, then reads each frame a third into it. */
    void watch() {
        if (Boolean.TRUE.equals(light())) {
            frames.clear();
            main.postDelayed(this::read, BlinkupController.FRAME_MS / 3);
        } else {
            main.postDelayed(this::watch, SAMPLE_MS);
        }
    }

    void read() {
        Boolean light = light();
        int n = frames.size();
        if (light == null || n < 16 && light != (n % 2 == 0)) { // the flash ended, or this was no preamble
            main.postDelayed(this::watch, SAMPLE_MS);
            return;
        }
        frames.add(light);
        if (frames.size() >= 24 && frames.size() == 16 + (byteAt(0) + 2) * 8) {
            decode();
        } else {
            main.postDelayed(this::read, BlinkupController.FRAME_MS);
        }
    }

    int byteAt(int index) {
        int b = 0;
        for (int bit = 0; bit < 8; bit++) {
            b = b << 1 | (frames.get(16 + index * 8 + bit) ? 1 : 0);
        }
        return b;
    }

    void decode() {
        byte[] packet = new byte[byteAt(0)];
        int sum = 0;
        for (int i = 0; i < packet.length; i++) {
            packet[i] = (byte) byteAt(i + 1);
            sum += byteAt(i + 1);
        }
        if ((sum & 0xFF) != byteAt(packet.length + 1)) { // misread: waits for the next flash
            main.postDelayed(this::watch, SAMPLE_MS);
            return;
        }
        received = new String(packet, StandardCharsets.UTF_8).split("\n", -1);
        claimed = claim(received[2]);
    }

    boolean claim(String token) {
        JsonObject body = new JsonObject();
        body.addProperty("impee_id", impeeId);
        body.addProperty("agent_url", agentUrl);
        body.add("device", description);
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("blinkup.url") + "setup_tokens/" + token).openConnection();
            c.setRequestMethod("PUT");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            return c.getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }
}
