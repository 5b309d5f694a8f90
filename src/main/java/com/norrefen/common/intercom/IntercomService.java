/*
 * Android service that owns the intercom player and streamer and runs every request on one worker
 * thread. Static helpers build an Intent whose "intercom.action" code names the request: 0 starts
 * the player and creates the streamer, 1 shuts both down, 2 begins talking and 3 ends it.
 * onStartCommand turns that code into a Message for WorkerHandler, whose HandlerThread handles
 * requests one at a time in arrival order; codes 4 and 5 resume and pause the player. The static
 * isRunning flag, set by start and cleared by stop, decides whether the talk helpers send
 * requests.
 */
package com.norrefen.common.intercom;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.Nullable;

import com.ralrevik.android.wink.api.User;
import com.norrefen.common.R;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntercomService extends Service {

    public static final Logger log = LoggerFactory.getLogger(IntercomService.class);

    public enum State {
        CONNECTED,
        CONNECTING,
        DISCONNECTED,
        TERMINATED,
        TALKING,
        LISTENING,
        IDLE
    }

    public WorkerHandler workerHandler;

    public AudioPlayer mAudioPlayer;
    /**
     * Static so that getMaxAmplitude can reach the streamer without a service instance.
     */
    public static AudioStreamer mAudioStreamer;
    public static boolean isRunning = false;

    public static boolean isIntercomEnabled(Context context) {
        // Intercom stays off unless the "relay_intercom_key" preference in "IntercomSetting" is
        // true.
        SharedPreferences intercomSetting = context.getSharedPreferences("IntercomSetting", Context.MODE_PRIVATE);
        return intercomSetting.getBoolean("relay_intercom_key", false);
    }

    public static void playAudio(Context c, int id) {
        try {
            // Each call makes its own MediaPlayer from an android.resource URI built from the
            // package name and the raw id, and releases it once playback completes.
            final MediaPlayer mOutput = new MediaPlayer();
            String res = "android.resource://" + c.getPackageName() + "/" + id;
            mOutput.setDataSource(c, Uri.parse(res));
            mOutput.prepare();
            mOutput.start();
            mOutput.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mOutput.release();
                }
            });
        } catch (IOException e) {
            log.error("IOException: " + e.getMessage());
        }
    }

    // Returns the current recording amp
    public static int getMaxAmplitude() {
        return mAudioStreamer != null ? mAudioStreamer.getMaxAmplitude() : 0;
    }

    // Enable Intercom Service from shared preferences
    public static void start(Context context) {
        User user = User.retrieveAuthUser();
        // Starts only with a signed-in user and the preference on; a second call before stop does
        // nothing because isRunning is already set.
        if (!isRunning && user != null && isIntercomEnabled(context)) {
            log.debug("START");
            Intent initIntercom = new Intent(context, IntercomService.class);
            initIntercom.putExtra("intercom.action", 0);
            context.startService(initIntercom);
            isRunning = true;
        }
    }

    // User wants to TALK
    public static void startTalking(Context context) {
        if (isRunning) {
            Intent talkIntercom = new Intent(context, IntercomService.class);
            talkIntercom.putExtra("intercom.action", 2);
            context.startService(talkIntercom);
        } else if (!isIntercomEnabled(context)) {
            playAudio(context, R.raw.start);
        }
    }

    // User wants to STOP TALKING
    public static void stopTalking(Context context) {
        if (isRunning) {
            Intent stopTalking = new Intent(context, IntercomService.class);
            stopTalking.putExtra("intercom.action", 3);
            context.startService(stopTalking);
        } else if (!isIntercomEnabled(context)) {
            playAudio(context, R.raw.stop);
        }
    }

    // Stops Intercom Service
    public static void stop(Context context) {
        Intent stopIntercom = new Intent(context, IntercomService.class);
        stopIntercom.putExtra("intercom.action", 1);
        context.startService(stopIntercom);
        // isRunning is cleared at once, before the worker has handled the stop request.
        isRunning = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A HandlerThread gives one background Looper, so requests never run on the main thread
        // and never overlap.
        HandlerThread thread = new HandlerThread("IntercomWorker");
        thread.start();

        //Get the HandlerThread's Looper and use it for our Handler
        workerHandler = new WorkerHandler(thread.getLooper());
    }

    @Override
    public @Nullable IBinder onBind(Intent intent) {
        return null;
    }

    // Handler for executing tasks
    public class WorkerHandler extends Handler {

        /**
         * Records the last request handled; codes 4 and 5 leave it unchanged.
         */
        public State mState = State.DISCONNECTED;

        public WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            //Message what tells us what to do
            switch (msg.what) {
                case 0:
                    mState = State.CONNECTED;
                    log.debug("star Intercom");
                    mAudioPlayer = new AudioPlayer(getApplicationContext());
                    mAudioPlayer.start();
                    // The streamer is created only here, so a talk request before a start finds it
                    // null and only changes mState.
                    mAudioStreamer = new AudioStreamer(getApplicationContext());
                    break;
                case 2:
                    mState = State.TALKING;
                    if (mAudioStreamer != null) {
                        log.debug("star Talking");
                        playAudio(getApplicationContext(), R.raw.start);
                        mAudioStreamer.start();
                    }
                    break;
                case 3:
                    mState = State.IDLE;
                    if (mAudioStreamer != null) {
                        log.debug("stop Talking");
                        playAudio(getApplicationContext(), R.raw.stop);
                        mAudioStreamer.stop();
                    }
                    break;
                case 1:
                    mState = State.DISCONNECTED;
                    log.debug("stop Intercom");
                    if (mAudioPlayer != null) {
                        mAudioPlayer.shutdown();
                    }
                    if (mAudioStreamer != null) {
                        mAudioStreamer.shutdown();
                    }
                    break;
                case 4:
                    if (mAudioPlayer != null) {
                        log.debug("start Listening");
                        mAudioPlayer.resumeAudio();
                    }
                    break;
                case 5:
                    if (mAudioPlayer != null) {
                        log.debug("stop Listening");
                        mAudioPlayer.pauseAudio();
                    }
                    break;
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Incoming message
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            if (workerHandler != null) {
                // Pass the requested action to the handler
                int key = bundle.getInt("intercom.action", 0);
                Message msg = workerHandler.obtainMessage(key, intent.getExtras());
                workerHandler.sendMessage(msg);
            }
        }
        // With START_NOT_STICKY, the system does not restart the service with a null intent after
        // killing it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Does the same shutdown as code 1, so the audio threads and sockets are released even if
        // no stop request arrived.
        if (mAudioPlayer != null) {
            mAudioPlayer.shutdown();
        }
        if (mAudioStreamer != null) {
            mAudioStreamer.shutdown();
        }
    }

}
