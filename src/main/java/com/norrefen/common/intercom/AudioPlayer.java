/*
 * Receives intercom audio over UDP broadcast on its own thread and plays it through an AudioTrack.
 * The run loop opens the socket and track through init and then reads datagrams. One-byte packets
 * carry start and stop commands, and 320-byte packets carry audio frames that are played only
 * between a start and a stop. Each state change and each frame's amplitude goes out as a local
 * "audio.action" broadcast. pauseAudio, resumeAudio and shutdown change the flags that end the
 * inner and outer loops.
 */
package com.norrefen.common.intercom;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Process;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrefen.common.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioPlayer extends Thread {

    public static final Logger log = LoggerFactory.getLogger(AudioPlayer.class);

    public DatagramSocket mSocket;
    public DatagramPacket mPacket;
    public boolean mRunning = true;
    public AudioTrack mPlayer;
    public boolean mPlaying = true; // Stops or starts playing data
    /**
     * Set by a start command and cleared by stop, by a receive timeout or by teardown; audio
     * frames that arrive while it is false are dropped.
     */
    public boolean mPlayerStarted = false;
    public Context mContext;
    /**
     * Backing array of mPacket, so the bytes read as packet in run are this same array.
     */
    public byte[] encodedFrame;

    /**
     * Datagrams from this address are ignored, which keeps the device from playing back its own
     * broadcast.
     */
    public String mLocalAddress;

    public AudioPlayer(Context context) {
        mContext = context;
        mLocalAddress = IntercomUtils.getLocalIpAddress();
    }

    // Thread which plays the audio and controls the player socket
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        log.debug("AudioPlayer running on: " + mLocalAddress);

        // Each pass of the outer loop builds a fresh socket and track, plays until paused or until
        // the socket is gone, then tears both down.
        while (isRunning()) {
            init();
            while (isPlaying() && mSocket != null) {
                try {
                    if (mSocket != null) {
                        mSocket.receive(mPacket);
                        if (mLocalAddress != null &&
                                !mLocalAddress.equals(mPacket.getAddress().getHostAddress())) {
                            byte[] packet = mPacket.getData();
                            Intent i = new Intent("audio.action");
                            if (mPacket.getLength() == 1) {
                                // Single-byte packets are start/stop commands
                                switch (packet[0]) {
                                    // -128 is the stop byte and 127 the start byte sent by
                                    // AudioStreamer.sendCommand; stop acts only while started, so
                                    // repeated stops play one tone and send one broadcast.
                                    case -128:
                                        log.debug("STOP audio");
                                        if (mPlayerStarted) {
                                            IntercomService.playAudio(mContext, R.raw.stop);
                                            i.putExtra("audio.started", false);
                                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                                            mPlayerStarted = false;
                                        }
                                        break;
                                    case 127:
                                        mPlayerStarted = true;
                                        IntercomService.playAudio(mContext, R.raw.start);
                                        String ip = mPacket.getSocketAddress().toString();
                                        log.debug("START audio from: " + ip);
                                        i.putExtra("audio.started", true);
                                        i.putExtra("incoming.ip", ip);
                                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                                        break;
                                }
                            } else if (mPacket.getLength() == 320) {
                                if (mPlayerStarted) {
                                    mPlayer.write(packet, 0, 320);
                                    // The first two bytes form a little-endian signed 16-bit
                                    // sample: bytes 0x10, 0x02 give 0x0210 = 528, and a low byte
                                    // 0x00 with high byte 0xFF gives -256, reported as 256.
                                    int amp = (encodedFrame[1] << 8) | (encodedFrame[0] & 0xff);
                                    i.putExtra("audio.amp", Math.abs(amp));
                                    LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                                }
                            }
                        }
                    }
                } catch (SocketTimeoutException e) {
                    if (mPlayerStarted) {
                        log.debug("SocketTimeoutException: forcing intercom to stop");
                        Intent i = new Intent("audio.action");
                        i.putExtra("audio.started", false);
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                        mPlayerStarted = false;
                    }
                } catch (SocketException e) {
                    log.debug("SocketException: " + e);
                } catch (IOException e) {
                    log.debug("IOException: " + e);
                }
            }
            // Both resources are released on every pass because init creates new ones on the next
            // pass; the socket is nulled so later null checks treat it as gone.
            if (mPlayer != null) {
                mPlayer.stop();
                mPlayer.release();
            }
            if (mSocket != null) {
                mSocket.close();
                mSocket = null;
            }
            mPlayerStarted = false;
            log.debug("AudioPlayer stopped");
        }
        log.debug("AudioPlayer ended");
    }

    // Initialize the Player Socket and the AudioTrack
    public final void init() {
        try {
            // The minimum buffer size needed for Buffer
            int audioBuffer = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_STEREO,
                    AudioFormat.ENCODING_PCM_16BIT);

            // Create a new AudioTrack with recommended parameters
            mPlayer = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                    AudioFormat.CHANNEL_OUT_STEREO, AudioFormat.ENCODING_PCM_16BIT, audioBuffer,
                    AudioTrack.MODE_STREAM);

            // Create a new DatagramSocket for receiving the audio
            mSocket = new DatagramSocket(AudioSetting.AUDIO_PORT);
            mSocket.setBroadcast(true);
            mSocket.setSoTimeout(3000);

            // Buffer where we write the incoming data
            encodedFrame = new byte[321];

            // DatagramPacket where we read the incoming data
            mPacket = new DatagramPacket(encodedFrame, encodedFrame.length);

            // Start playing the audio
            mPlayer.play();
        } catch (SocketException e) {
            log.error("SocketException: " + e.getMessage());
        }
    }

    // Whether the AudioPlayer is running
    public final synchronized boolean isRunning() {
        return mRunning;
    }

    // Whether the AudioPlayer is playing the incoming audio
    public final synchronized boolean isPlaying() {
        return mPlaying;
    }

    // Stops the playing of the incoming audio
    public synchronized void pauseAudio() {
        log.debug("pauseAudio");
        mPlaying = false;
    }

    // Resumes playing state of AudioPlayer
    public synchronized void resumeAudio() {
        mPlaying = true;
        notify();
    }

    // Shuts down AudioPlayer
    public void shutdown() {
        log.debug("shutdown");
        pauseAudio();
        mRunning = false;
        if (mSocket != null) {
            mSocket.close();
        }
    }

}
