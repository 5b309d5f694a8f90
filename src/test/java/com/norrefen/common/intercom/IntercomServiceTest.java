/*
 * Tests the intercom end to end on the relay screen. It seeds a new user who has only the relay
 * device and the intercom feature flag, and fakes the microphone, speaker and Wi-Fi with
 * Robolectric shadows. It then opens the relay screen and starts IntercomService from the intent
 * the app sent. Real UDP datagrams on the loopback address act as the relay: the first half checks
 * that start, voice and stop packets drive the screen and the speaker, and the second half checks
 * that push-to-talk streams the microphone back over the same path. The helper within advances the
 * paused main looper while the service's own threads run in real time.
 */
package com.norrefen.common.intercom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.core.devices.ControlScreenActivity;
import com.ralrevik.android.wink.core.devices.DeviceScreens;
import com.ralrevik.android.wink.core.devices.relay.RelayDevicePagerFragment;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(AppTestRunner.class)
public class IntercomServiceTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void onTheRelayScreenTheRelayIsHeardAndThePhoneTalksBack() throws Exception {
        String email = AppTest.newUser();
        String uid = AppTest.server().objects("users").stream().filter(u -> email.equals(u.get("email").getAsString()))
                .findFirst().get().get("object_id").getAsString();
        // The temporary folder holds only relay.json, so the seeding below gives this user the
        // relay alone.
        Path relayOnly = Files.createTempDirectory("relay");
        Files.copy(Paths.get("stubs/server/devices/relay.json"), relayOnly.resolve("relay.json"));
        AppTest.server().seedDevices(uid, relayOnly);
        // The flag is added for this user only; the assertion below waits up to 10000 for the
        // signed-in user to report it.
        AppTest.server().add("feature_flags", JsonParser.parseString("{\"object_id\":\"app_to_relay_intercom\"}").getAsJsonObject(), uid);
        AppTest.signInAndLoad(email);
        assertTrue(AppTest.waitFor(() -> User.retrieveAuthUser().hasAppIntercom(), 10000));

        // the device: intercom switched on in its settings, a microphone, a speaker, Wi-Fi on the loopback network
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // commit writes synchronously, so the switch is already stored when the service starts
        // later.
        app.getSharedPreferences("IntercomSetting", Context.MODE_PRIVATE).edit().putBoolean("relay_intercom_key", true).commit();
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.ipAddress = 0x0100007f; // 127.0.0.1, as DhcpInfo holds it
        dhcp.netmask = -1;
        shadowOf(app.getSystemService(WifiManager.class)).setDhcpInfo(dhcp);
        // Every data source gets a default MediaInfo, so any sound the app plays can be prepared
        // under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The listener runs on the audio threads while the test thread reads the list, hence the
        // copy-on-write list; each buffer is cloned in case the track reuses it.
        List<byte[]> played = new CopyOnWriteArrayList<>();
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(data.clone()));
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // Every read fills the requested range with 0x40, which sets the microphone's
                // audio apart from the relay's 0x20 voice below.
                Arrays.fill(data, offset, offset + size, (byte) 0x40);
                try {
                    // The 10 ms sleep paces the recording thread; when it is interrupted, the read
                    // reports 0 bytes.
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });

        ControlScreenActivity screen = DeviceScreens.open("Relay");
        // The fragment can appear after the screen opens, so the test waits up to 10000 for it.
        assertTrue(AppTest.waitFor(() -> screen.mDeviceFragment instanceof RelayDevicePagerFragment, 10000));
        RelayDevicePagerFragment relay = (RelayDevicePagerFragment) screen.mDeviceFragment;
        ShadowChoreographer.setPaused(true); // the screen's animations move only as the test's clock does
        // started() supplies the IntercomService intent the app sent; start id 1 is for that first
        // command.
        ServiceController<IntercomService> service = Robolectric.buildService(IntercomService.class, started()).create().startCommand(0, 1);
        // The player and its socket come up on the service's side, not necessarily at once, so the
        // test waits before touching mLocalAddress.
        assertTrue(AppTest.waitFor(() -> service.get().mAudioPlayer != null && service.get().mAudioPlayer.mSocket != null, 5000));
        // the player tells the phone's own packets by its Wi-Fi address; the host may have none
        service.get().mAudioPlayer.mLocalAddress = "192.0.2.10";

        // the relay speaks to the phone's intercom port: start, a frame of voice, stop
        try (DatagramSocket relaySocket = new DatagramSocket()) {
            // The single byte 127 is the start packet: the voice view must show and push-to-talk
            // must be disabled while the relay talks.
            send(relaySocket, new byte[]{127});
            assertTrue(within(() -> relay.mVoiceView.getVisibility() == View.VISIBLE));
            assertFalse(relay.mPushToTalkIcon.isEnabled());
            // A 320-byte frame of 0x20, so a played buffer starting with 0x20 can only be the
            // relay's voice.
            byte[] voice = new byte[320];
            Arrays.fill(voice, (byte) 0x20);
            send(relaySocket, voice);
            assertTrue(within(() -> played.stream().anyMatch(p -> p[0] == 0x20)));
            // The single byte -128 is the stop packet; it hides the voice view and enables
            // push-to-talk again.
            send(relaySocket, new byte[]{-128});
            assertTrue(within(() -> relay.mVoiceView.getVisibility() == View.GONE));
            assertTrue(relay.mPushToTalkIcon.isEnabled());
        }

        // push-to-talk: the microphone is streamed to the Wi-Fi broadcast address (here it comes back to this phone)
        relay.mPushToTalkIcon.performClick();
        // The click makes the app send a new service intent; it is delivered as start id 2.
        service.withIntent(started()).startCommand(0, 2);
        assertTrue(within(() -> played.stream().anyMatch(p -> p[0] == 0x40)));
        // Every sample byte is 0x40, so each 16-bit sample is 0x4040, which is 16448, and that is
        // the peak the service reports.
        assertEquals(0x4040, IntercomService.getMaxAmplitude());
        assertTrue(within(() -> relay.mVoiceView.mCurrentRadius > 0));
        // Destroying the service runs its onDestroy before the test returns.
        service.destroy();
    }

    /** The next intent the app sent to start the intercom service. */
    Intent started() {
        Intent i;
        // Pops started-service intents until one names IntercomService. Intents with no component
        // or for other classes are skipped and lost. Returns null when none is left.
        while ((i = shadowOf(app).getNextStartedService()) != null && (i.getComponent() == null || !IntercomService.class.getName().equals(i.getComponent().getClassName()))) { }
        return i;
    }

    /** Waits up to 5 s, the screen's clock (paused above) moving along with real time. */
    static boolean within(BooleanSupplier done) throws InterruptedException {
        // Each of the 250 rounds advances the main looper's clock by 20 ms and sleeps 20 ms, which
        // gives 5 s on both clocks before it returns false.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    static void send(DatagramSocket socket, byte[] data) throws Exception {
        // Each call sends one datagram to the loopback address, where the service listens on
        // AUDIO_PORT.
        socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), AudioSetting.AUDIO_PORT));
    }
}
