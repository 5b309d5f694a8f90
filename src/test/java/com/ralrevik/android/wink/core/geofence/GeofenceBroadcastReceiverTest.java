/*
 * Follows a geofence transition from the broadcast receiver to the API. The test signs in,
 * registers the API service, inserts a fence and waits until the fence is stored locally. Then,
 * for an enter and then an exit, `transition` builds the intent the receiver reads. The receiver
 * must schedule the `GeofenceService` job, that job's work must schedule the
 * `GeofenceReportService` job, and the report work, run on its own thread, must leave a record
 * with the fence id in the server's enter or exit collection.
 */
package com.ralrevik.android.wink.core.geofence;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.location.Geofence;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.APIService;
import com.ralrevik.android.wink.api.WinkGeofence;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class GeofenceBroadcastReceiverTest {
    /** The intent Play services sends for a transition, as GeofencingEvent.fromIntent reads it. */
    static Intent transition(String fenceId, int transition) {
        // The geofence is written to a parcel, and its bytes go into a list, which is the form the
        // geofence_list extra holds; its centre matches the fence inserted in the test.
        Parcel p = Parcel.obtain();
        ((Parcelable) new Geofence.Builder().setRequestId(fenceId).setCircularRegion(59.33, 18.06, 250)
                .setTransitionTypes(transition).setExpirationDuration(Geofence.NEVER_EXPIRE).build()).writeToParcel(p, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(p.marshall());
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences);
    }

    @Test
    public void enteringAndLeavingAFenceReportsToTheApi() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(AppTest.signIn(AppTest.newUser(), "secret"));
        APIService.getAPIService().register();
        // An array so the insert callback can hand back the id the server assigned; it stays null
        // until the insert succeeds.
        String[] id = {null};
        new WinkGeofence(new Double[]{59.33, 18.06}, "Home").insert(app, new WinkGeofence.ResponseHandler() {
            @Override
            public void onSuccess(WinkGeofence fence) {
                fence.persist(app);
                id[0] = fence.getId();
            }
        });
        assertTrue(AppTest.waitFor(() -> id[0] != null && WinkGeofence.retrieveFromProvider(id[0]) != null, 10000));

        JobScheduler jobs = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (int kind : new int[]{Geofence.GEOFENCE_TRANSITION_ENTER, Geofence.GEOFENCE_TRANSITION_EXIT}) {
            Intent event = transition(id[0], kind);
            new GeofenceBroadcastReceiver().onReceive(app, event);
            // Each stage is checked through the scheduler's pending job with that stage's id: the
            // receiver only schedules, and the work is run by hand on the next line.
            assertNotNull(shadowOf(jobs).getPendingJob(GeofenceService.JOB_ID));
            // The jobs' work, as JobIntentService hands it over (Robolectric's scheduler keeps no work items).
            Robolectric.buildService(GeofenceService.class).create().get().onHandleWork(event);
            assertNotNull(shadowOf(jobs).getPendingJob(GeofenceReportService.JOB_ID));
            // The report intent is built here from the transition kind, with dwell false, rather
            // than taken from `GeofenceService`'s output.
            boolean enter = kind == Geofence.GEOFENCE_TRANSITION_ENTER;
            GeofenceReportService report = Robolectric.buildService(GeofenceReportService.class).create().get();
            // JobIntentService runs the work on a worker thread; the job ends once the API has the report.
            Thread job = new Thread(() -> report.onHandleWork(new Intent()
                    .putExtra("id", id[0]).putExtra("enter", enter).putExtra("dwell", false)));
            job.start();
            // Waiting for the thread to end, instead of a fixed time, ties the check below to the
            // report work having returned.
            assertTrue(AppTest.waitFor(() -> !job.isAlive(), 10000));
            // Enter reports go to the enter collection and exit reports to exit; matching the
            // fence id keeps records from other tests from passing the check.
            String collection = enter ? "enter" : "exit";
            assertTrue(AppTest.server().objects(collection).stream()
                    .anyMatch(o -> id[0].equals(o.get("geofence_id").getAsString())));
        }
    }
}
