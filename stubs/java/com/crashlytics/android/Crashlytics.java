/*
 * Stand-in for the Fabric Crashlytics kit (com.crashlytics.android.Crashlytics): the crash back end
 * cannot be had, so once installed it logs every uncaught exception to the local Android log and
 * then hands it to the handler that was installed before.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    @Override
    protected void onInstall(Context context) {
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.e("Crashlytics", "Fatal exception in thread " + thread.getName(), ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }
}
