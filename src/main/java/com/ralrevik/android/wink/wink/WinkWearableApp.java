/*
 * Installs a process-wide uncaught-exception handler when the app starts, after initializing
 * Crashlytics through Fabric. On a crash, the handler starts WearableErrorService with the
 * throwable as the "exception" extra. It then passes the crash to the handler that was the default
 * when onCreate ran.
 */
package com.ralrevik.android.wink.wink;

import android.app.Application;
import android.content.Intent;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class WinkWearableApp extends Application {

    private Thread.UncaughtExceptionHandler uncaughtHandler =
            new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    try {
                        Intent i = new Intent(WinkWearableApp.this, WearableErrorService.class);
                        i.putExtra("exception", ex);
                        startService(i);
                    } finally {
                        // Placed in finally, so the previous handler still receives the crash even
                        // if building the intent or starting the service throws.
                        defaultHandler.uncaughtException(thread, ex);
                    }
                }
            };
    private Thread.UncaughtExceptionHandler defaultHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Read after Fabric.with, so the chained handler is whichever one is default at that
        // point.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
    }
}
