package com.ralrevik.android.wink.core.util.internetavailabilitychecker;

import android.os.AsyncTask;

import com.ralrevik.android.wink.api.RestManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks off the main thread whether the Wink server can be reached over the internet: any HTTP
 * answer counts, a failure to connect within the timeout does not. The result goes to the
 * TaskFinished handler on the main thread.
 */
public class CheckInternetTask extends AsyncTask<Void, Void, Boolean> {
    public static final Logger log = LoggerFactory.getLogger(CheckInternetTask.class);
    public static final int TIMEOUT_MS = 5000;

    public final TaskFinished<Boolean> mTaskFinished;

    public CheckInternetTask(TaskFinished<Boolean> taskFinished) {
        mTaskFinished = taskFinished;
    }

    @Override
    public Boolean doInBackground(Void... params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(RestManager.getServerUrl()).openConnection();
            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setUseCaches(false);
            return connection.getResponseCode() > 0;
        } catch (IOException e) {
            log.debug("no internet: {}", e.toString());
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(Boolean isConnected) {
        if (mTaskFinished != null) {
            mTaskFinished.onTaskFinished(isConnected);
        }
    }
}
