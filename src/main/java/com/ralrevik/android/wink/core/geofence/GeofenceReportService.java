/*
 * Reports one geofence transition to the server per queued job. enqueueReport packs the fence id
 * and the enter/dwell flags into an intent for the job queue. onHandleWork resolves the fence and
 * user, then either posts a "loitering" record for a dwell when the user has fusion enabled, or
 * sends an enter/exit event through sendGeofenceReport. That report runs on the main thread
 * through mHandler while the worker thread waits on the mReportDone latch. The success callback or
 * the final failure counts the latch down, and failed attempts are retried every 2 seconds.
 */
package com.ralrevik.android.wink.core.geofence;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;
import androidx.core.app.SafeJobIntentService;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.WinkLocationData;
import com.ralrevik.android.wink.core.util.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.concurrent.CountDownLatch;

/**
 * Manages reporting of the geofence information to the server
 */
public class GeofenceReportService extends SafeJobIntentService {

    public static final Logger log = LoggerFactory.getLogger(GeofenceReportService.class);

    /**
     * Derived from the class name, so every enqueue for this service uses the same job ID, as
     * JobIntentService expects.
     */
    public static final int JOB_ID = GeofenceReportService.class.getName().hashCode();

    public static void enqueueReport(Context ctx, String id, boolean enter, boolean dwell) {
        Intent intent = new Intent(ctx, GeofenceReportService.class);
        intent.putExtra("id", id);
        intent.putExtra("enter", enter);
        intent.putExtra("dwell", dwell);
        JobIntentService.enqueueWork(ctx, GeofenceReportService.class, JOB_ID, intent);
    }




    /**
     * Bound to the main looper, so the report and its delayed retries run on the main thread, not
     * the job's worker thread.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Volatile because the worker thread writes it in onHandleWork while main-thread callbacks
     * read it in reportDone.
     */
    private volatile CountDownLatch mReportDone;

    /**
     * Releases the worker thread blocked in onHandleWork; the null check covers calls made before
     * any latch exists.
     */
    private void reportDone() {
        CountDownLatch done = mReportDone;
        if (done != null) {
            done.countDown();
        }
    }

    @Override
    public void onHandleWork(@NonNull final Intent intent) {
        log.debug("onHandleWork: {}", Utils.intentToString(intent));

        String id = intent.getStringExtra("id");
        // Without an id no fence can be looked up, so the job ends at once.
        if (id == null) {
            log.warn("onHandleWork: invalid ID: {}", Utils.intentToString(intent));
            stopSelf();
            return;
        }

        // The dwell flag alone picks the branch below; the enter flag is read only for non-dwell
        // reports.
        boolean dwell = intent.getBooleanExtra("dwell", false);
        User user = User.retrieveAuthUser();

        final WinkGeofence winFence = WinkGeofence.retrieveFromProvider(id);

        if (winFence == null) {
            log.error("onHandleWork: winFence is null! {}", Utils.intentToString(intent));
            stopSelf();

        } else if (dwell && user != null && user.isWinkFusionEnabled()) {

            // we are in dwell "loitering" mode
            WinkLocationData location = new WinkLocationData(winFence);
            // This branch does not wait on mReportDone; its callbacks only call stopSelf.
            location.log_type = "loitering";

            location.postLocationData(getApplicationContext(),
                    new WinkGeofence.ResponseHandler() {
                        @Override
                        public void onSuccess(WinkGeofence geofence) {
                            stopSelf();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            stopSelf();
                        }
                    });

        } else if (!dwell) {
            // A fresh latch for each work item, so a count-down from an earlier report cannot
            // release this one.
            mReportDone = new CountDownLatch(1);
            // enter defaults to true if the extra is missing; tries starts at 0.
            sendGeofenceReport(winFence, intent.getBooleanExtra("enter",true),0);
            try {
                // Blocks this job's worker thread until a main-thread callback calls reportDone.
                mReportDone.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag, since the exception clears it, so code further up
                // can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    public final void sendGeofenceReport(final WinkGeofence geofence, final boolean enter,
                                    final int tries) {
        // Posted to the main thread; onHandleWork waits until a response callback ends the
        // report, and the service stops from the response callbacks.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                geofence.logEvent(getApplicationContext(), enter,
                        new WinkGeofence.ResponseHandler() {
                            @Override
                            public void onSuccess(WinkGeofence geofence) {
                                reportDone();
                                stopSelf();
                            }

                            @Override
                            public void onFailure(Throwable throwable, String s) {
                                super.onFailure(throwable, s);

                                log.error("sendGeofenceReport: onFailure: tries:{}, {}",
                                        tries, throwable.getLocalizedMessage());
                                // Attempts run with tries 0 through 7, so a report is tried up to
                                // 8 times, 2 seconds apart, before giving up.
                                if (tries <= 6) {
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The retry calls sendGeofenceReport again, which
                                            // posts another attempt to the main thread with tries
                                            // one higher.
                                            sendGeofenceReport(geofence, enter, tries+1);
                                        }
                                    }, 2000);
                                } else {
                                    log.error("Giving up on submitting", throwable);
                                    // Counting down here releases the waiting worker even when
                                    // every attempt failed.
                                    reportDone();
                                    stopSelf();
                                }
                            }
                        });
            }
        });
    }
}
