/*
 * Captures microphone audio and broadcasts it in 320-byte UDP frames to the Wi-Fi broadcast
 * address on the shared intercom port. The constructor builds the socket, the packet and the
 * AudioRecord. start sends the start byte and queues run on a single-thread executor, which reads
 * and sends frames while mRecording is true. stop sends the stop byte three times and clears the
 * flag. shutdown closes the socket and queues the recorder's release on the same executor, so the
 * release runs after any capture loop that is already queued or running.
 */
package com.norrefen.common.intercom;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Process;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AudioStreamer implements Runnable {

    public static final Logger log = LoggerFactory.getLogger(AudioStreamer.class);

    public final ExecutorService mThreadPool;
    public DatagramSocket socket;
    public DatagramPacket packet;
    /**
     * Volatile, so the capture thread sees stop and shutdown clear it without locking.
     */
    public volatile boolean mRecording = false;
    public AudioRecord recorder;
    public byte[] encodedFrame;
    /**
     * Absolute value of the first sample of the last frame sent; read through
     * IntercomService.getMaxAmplitude.
     */
    public int amplitude;

    public AudioStreamer(Context context) {
        // Initialize single threaded executor service
        mThreadPool = Executors.newSingleThreadExecutor();
        // If the socket cannot be opened, the fields after it stay null; run checks recorder and
        // sendCommand checks packet before using them.
        try {
            InetAddress broadcast = IntercomUtils.getWifiBroadcastAddress(context);
            log.debug("Broadcast: " + broadcast.toString());

            // Create a new DatagramSocket for Audio Broadcasting
            socket = new DatagramSocket();
            socket.setBroadcast(true);

            // Buffer that will hold Audio Stream
            encodedFrame = new byte[320];

            // DatagramPacket where we write the audio stream
            packet = new DatagramPacket(encodedFrame, encodedFrame.length,
                    broadcast, AudioSetting.AUDIO_PORT);

            // Initialize the Mic buffer
            int bufferSize = AudioRecord.getMinBufferSize(8000,
                    AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

            // Initialize the Mic Recorder
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                    8000, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        } catch (SocketException e) {
            log.error("SocketException: " + e.getMessage());
        } catch (IOException e) {
            log.error("IOException: " + e.getMessage());
        }
    }

    public int getMaxAmplitude() { return this.amplitude; }

    // Thread that runs Audio Streaming //
    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

        log.debug("Start Recording");

        // if Mic is available
        if (recorder != null && recorder.getState() == AudioRecord.STATE_INITIALIZED) {
            recorder.startRecording();

            while (isRecording()) {
                recorder.read(encodedFrame, 0, encodedFrame.length);
                try {
                    // Same little-endian read of the first sample as in the player: bytes 0x10,
                    // 0x02 give 528.
                    int amp = (encodedFrame[1] << 8) | (encodedFrame[0] & 0xff);
                    amplitude = Math.abs(amp);
                    packet.setData(encodedFrame);
                    socket.send(packet);
                } catch (IOException e) {
                    log.error("IOException: " + e.getMessage());
                }
            }
            recorder.stop();
            log.debug("Recording ended");
        }
    }

    // Returns true if the audio stream is recording
    public final boolean isRecording() {
        return mRecording;
    }

    /**
     * Each command goes out as a one-byte datagram to the same address and port as the audio
     * frames, on a new thread so the caller does not wait on the network.
     */
    public final void sendCommand(byte cmd) {
        if (packet == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            public void run() {
                byte[] data = new byte[] { cmd };
                DatagramPacket cmdPacket = new DatagramPacket(data, data.length,
                        packet.getAddress(), packet.getPort());
                try {
                    socket.send(cmdPacket);
                } catch(IOException e) {
                    log.error("IOException: " + e.getMessage());
                }
            }
        };
        new Thread(runnable).start();
    }

    public void shutdown() {
        log.debug("shutdown");
        mRecording = false;
        if (socket != null) {
            socket.close();
        }
        if (recorder != null) {
            mThreadPool.execute(new Runnable() {
                public void run() {
                    recorder.release();
                }
            });
        }
    }

    public void start() {
        log.debug("start");
        mRecording = true;
        sendCommand((byte) 127);
        mThreadPool.execute(this);
    }

    public void stop() {
        log.debug("stop");
        // Repeats do no harm because the player acts on a stop only while started, and they give
        // the stop more than one chance to arrive over UDP.
        sendCommand((byte) -128);
        sendCommand((byte) -128);
        sendCommand((byte) -128);
        mRecording = false;
    }

}
