/*
 * Counts API requests currently in flight and, after every change, posts a ProgressEvent carrying
 * the new count on the default EventBus, so subscribers can show a global loading state. Callers
 * pair increment with decrement. getTotalRequestCount is separate: every call advances its own
 * counter, so it works as a running request number.
 */
package com.ralrevik.android.wink.api;

import org.greenrobot.eventbus.EventBus;

// This class is used to notify UI about a change in the number of in-flight API requests
// Useful for determining loading states globally
public class InProgressMonitor {
    public static InProgressMonitor sMonitor;

    public int mInFlightCount = 0;
    public int mTotalRequestCount;

    public static InProgressMonitor getInstance() {
        if (sMonitor == null) {
            sMonitor = new InProgressMonitor();
        }
        return sMonitor;
    }

    public int increment() {
        synchronized(this) {
            mInFlightCount++;
            sendUpdate();
            return mInFlightCount;
        }
    }

    public int decrement() {
        synchronized(this) {
            // Clamps at zero, so an unmatched decrement still posts an event with a count of 0.
            if (mInFlightCount > 0) {
                mInFlightCount--;
            } else {
                mInFlightCount = 0;
            }
            sendUpdate();
            return mInFlightCount;
        }
    }

    public int getTotalRequestCount() {
        synchronized(this) {
            // Every call advances the counter, so successive calls return 1, 2, 3 and so on.
            mTotalRequestCount++;
            return mTotalRequestCount;
        }
    }

    public final void sendUpdate() {
        // Called while holding the lock in increment and decrement, so events are posted in the
        // same order as the count changes.
        EventBus.getDefault().post(new ProgressEvent(mInFlightCount));
    }

    public static class ProgressEvent {
        public int mInFlightCount;

        public ProgressEvent(int numRequests) {
            this.mInFlightCount = numRequests;
        }
    }
}
