/*
 * Runs a connectivity check as queued background work and reports the result to the app through a
 * local broadcast. A caller queues work with the static checkNetwork; onHandleWork then posts one
 * message to a private HandlerThread set up in onCreate. On that thread the handler calls
 * onHandleIntent, which sets mConnectionStatus and broadcasts it, and then stops the service.
 */
package com.ralrevik.android.wink.core.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralrevik.android.wink.api.RestManager;

public class NetworkStatus extends SafeJobIntentService {

    /**
     * Taken from the class name's hash, so every enqueue call uses the same job id.
     */
    public static final int JOB_ID = NetworkStatus.class.getName().hashCode();

    public ServiceHandler mServiceHandler;
    /**
     * The check in this class only ever sets CONNECTED or NO_NETWORK.
     */
    public ConnectionStatus mConnectionStatus = ConnectionStatus.CONNECTED;

    public enum ConnectionStatus {
        CONNECTED,
        NO_NETWORK,
        NO_INTERNET,
        CANT_REACH_SERVER,
        SERVER_ERROR
    }
    
    public Looper mServiceLooper;
    /**
     * Once set, later onHandleWork calls on this instance post nothing.
     */
    public boolean running = false;
    
    public final class ServiceHandler extends Handler {
        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the HandlerThread's looper, not the main thread.
            onHandleIntent();
            stopSelf();
        }
    }

    public static void checkNetwork(Context context) {
        Intent i = new Intent(context, NetworkStatus.class);
        JobIntentService.enqueueWork(context, NetworkStatus.class, JOB_ID, i);
    }
    
    /**
     * RestManager.isConnected decides between NO_NETWORK and CONNECTED.
     */
    public final void checkNetwork() {
        if(!RestManager.isConnected(this)) {
            mConnectionStatus = ConnectionStatus.NO_NETWORK;
            return;
        }

        mConnectionStatus = ConnectionStatus.CONNECTED;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();

        HandlerThread thread = new HandlerThread("NetworkStatus");
        thread.start();

        mServiceLooper = thread.getLooper();
        // Binding the handler to the new thread's looper keeps the check off the main thread.
        mServiceHandler = new ServiceHandler(mServiceLooper);
    }
    
    @Override
    public void onDestroy() {
        // Lets the check already posted by onHandleWork run before the thread ends.
        mServiceLooper.quitSafely();
    }

    public void onHandleIntent() {
        checkNetwork();
        Intent intent = new Intent("com.ralrevik.android.wink.core.netstatus");
        // Receivers read the enum under the key "NetworkStatus".
        intent.putExtra("NetworkStatus", mConnectionStatus);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    @Override
    public void onHandleWork(@NonNull Intent intent) {
        if(!running) {
            running = true;

            // handleMessage ignores the message code, so 0 only triggers the check.
            mServiceHandler.sendEmptyMessage(0);
        }
    }
    
}
