package com.ralrevik.android.wink.core.util.internetavailabilitychecker;

/**
 * Receives the result of a finished background task on the main thread.
 */
public interface TaskFinished <T> {
    void onTaskFinished(T result);
}
