/*
 * Gathers diagnostics and hands them to an email app. sendLog first writes geofence, app, device
 * and user details to the log. It then dumps logcat into a cache file and shares that file through
 * a FileProvider with a prefilled email intent. Each step logs its failures instead of throwing,
 * and a failed file write stops the send.
 */
package com.ralrevik.android.wink.core.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.ralrevik.android.wink.api.User;
import com.ralrevik.android.wink.api.WinkGeofence;
import com.ralrevik.android.wink.api.robot.Robot;
import com.ralrevik.android.wink.core.BaseActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper to collect the device log and send it by email.
 */
public class DebugHelper
{

    public static final Logger log = LoggerFactory.getLogger(DebugHelper.class);

    /**
     * Create an Intent to send the device log by email.
     */
    public static Intent createEmailIntent()
    {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, "Wink Device Log");
        // The recipient is prefilled only when there is a signed-in user with a non-empty email.
        User authUser = User.retrieveAuthUser();
        if(authUser != null) {
            String email = authUser.getEmail();
            if (email != null && email.length() > 0)
            {
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            }
        }
        // The wildcard type lets the chooser offer apps that accept any kind of shared content.
        intent.setType("*/*");
        return intent;
    }

    /**
     * Write the device log to a file in the external cache dir of the given Context.
     */
    public static File createLogFile(Context context)
    {
        // Stays null when writing fails; sendLog checks for that before sharing.
        File result = null;
        String files = getDeviceLog();
        try
        {
            // Every call uses the same file name, and FileOutputStream truncates an existing file,
            // so only the latest log is kept.
            final File file = new File(context.getExternalCacheDir(),"wink-log.txt");

            FileOutputStream fos = new FileOutputStream(file);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            // getBytes encodes with the platform default charset.
            bos.write(files.getBytes());
            bos.flush();
            bos.close();
            result = file;
        }
        catch (Exception e)
        {
            log.error("Failed to write log file", e);
        }
        return result;
    }

    /**
     * Run "logcat -v threadtime -d" and return the result without "chatty" lines.
     *
     */
    public static String getDeviceLog()
    {
        final StringBuilder logBuilder = new StringBuilder();
        BufferedReader reader = null;
        try
        {
            // -d dumps the current buffer and exits instead of following it, which lets the read
            // loop end. threadtime adds date, time, process id and thread id to each line.
            Process process = Runtime.getRuntime().exec("logcat -v threadtime -d");
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null)
            {
                // Any line containing chatty anywhere is dropped, including logcat's notices about
                // suppressed repeated messages.
                if (!line.contains("chatty"))
                {
                    logBuilder.append(line);
                    logBuilder.append('\n');
                }
            }
            // Logs the number of characters kept.
            log.debug("getDeviceLog: read {}", logBuilder.length());
        }
        catch (Exception ioe)
        {
            log.error("readLogs Exception", ioe);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException ioe)
                {
                    log.error("readLogs IOException", ioe);
                }
            }
        }

        // Never null. On failure it holds whatever was read before the error, possibly nothing.
        return logBuilder.toString();
    }

    /**
     * Log information about the app, the device and the user.
     */
    public static void logDeviceInfo(BaseActivity activity)
    {
        // Geofence lines are written first, then the build, device and user details.
        logGeofenceData(activity);

        log.debug("-- DEVICE INFO --");

        // get app version and build info
        try
        {
            PackageManager manager = activity.getPackageManager();
            PackageInfo info = manager.getPackageInfo(activity.getPackageName(), 0);

            // DEBUG is always logged as false; it is not read from a build flag.
            log.debug("BUILD_CONFIG: versionName:{}, versionCode:{}, DEBUG:{}"
                    , info.versionName
                    , info.versionCode
                    , Boolean.FALSE);

        }
        catch (PackageManager.NameNotFoundException e)
        {
            log.error("logDeviceInfo: ", e);
        }

        // get device info
        log.debug("DEVICE: MODEL:{}, OS:{}, SDK:{}"
                , android.os.Build.MODEL
                , android.os.Build.VERSION.RELEASE
                , android.os.Build.VERSION.SDK_INT
        );

        // get user info
        User user = User.retrieveAuthUser();
        if(user != null) {
            log.debug("User: name:{}, email:{}"
                    , user.getFullName()
                    , user.getEmail());
        }
    }

    /**
     * Log the geofences that have enabled robots.
     */
    public static void logGeofenceData(Context context)
    {
        List<WinkGeofence> geofences = WinkGeofence.retrieveListFromProvider();
        for (WinkGeofence geofence : geofences)
        {
            // Only geofences with at least one enabled robot are logged.
            if (Robot.robotsEnabledWithGeofence(geofence.getId()).size() > 0)
            {
                log.debug("logGeofenceData: monitoring: {}", geofence);
            }
        }
    }

    public static void sendLog(BaseActivity activity)
    {
        // Runs first so that its log lines are written before createLogFile reads the device log.
        DebugHelper.logDeviceInfo(activity);
        File logFile = createLogFile(activity);
        if (logFile == null)
        {
            log.error("sendLog: unable to create log file!");
        }
        else
        {
            Intent emailIntent = DebugHelper.createEmailIntent();
            try
            {
                // The authority is the package name plus .logprovider. It must match a
                // FileProvider declared for the app, and that provider must expose the file's
                // path, or getUriForFile throws into the catch below.
                Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".logprovider", logFile);

                emailIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                // setFlags replaces any existing flags with the read grant, so the chosen app can
                // open the content URI.
                emailIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(emailIntent, "Select app to send log"));
            }
            catch (Exception ex)
            {
                log.error("sendLog: Exception: ", ex);
            }
        }
    }
}
