/*
 * Asks for one runtime permission on behalf of a BaseActivity and reports the outcome through
 * abstract callbacks that subclasses implement; within this class only onPermissionGranted is
 * invoked directly. checkForPermission grants at once when the permission is already held.
 * Otherwise it registers this handler with the activity and issues a system request with request
 * code 0. Location permissions take their own path, which accepts either fine or background
 * location as enough and may first show a rationale dialog. A per-permission flag in default
 * shared preferences records permanent denial, and this class clears it whenever a rationale can
 * still be shown.
 */
package com.ralrevik.android.wink.core.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.callbacks.PermissionDialogClickListener;

import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.R;
import com.ralrevik.android.wink.core.ui.WinkDialogBuilder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PermissionHandler {
    public static final Logger log = LoggerFactory.getLogger(PermissionHandler.class);

    public abstract void onPermissionGranted();

    public abstract void onPermissionDenied();

    public abstract void onPermissionDeniedPermanently();

    public String mPermission;
    /**
     * Static, so it is shared by every handler. It is set once the rationale dialog appears, and
     * while it is true, later location checks skip the dialog and request permissions directly.
     */
    public static boolean isShowingDialog = false;

    public PermissionHandler(final String permission) {
        mPermission = permission;
    }

    public void checkForPermission(final BaseActivity activity) {
        log.debug("checkForPermission: {}", mPermission);
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(mPermission)
                ||  Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(mPermission)) {

            final int fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION);
            final int background = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            // A request is made only when neither permission is held. For example, fine granted
            // with background denied counts as granted and calls onPermissionGranted at once.
            if (fine != PackageManager.PERMISSION_GRANTED
                    && background != PackageManager.PERMISSION_GRANTED) {
                // The activity holds this handler before the dialog or request starts, on both the
                // dialog path and the direct request path.
                activity.registerPermissionHandler(this);
                final String[] fineLocationPermissions = new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                final String[] backgroundLocationPermission = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                // When all three return false, as on a first request, the system request is made
                // directly.
                if ((ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) // NOTE: shouldShowRequestPermissionRationale always returns false if the permission has not been asked for
                        && activity.isPresent() && !isShowingDialog) {
                        // The dialog itself requests nothing; its positive button hands both
                        // permission arrays to the click listener.
                        WinkDialogBuilder builder = new WinkDialogBuilder(activity);
                        builder.setMessage(R.string.allow_background_location);
                        builder.setTitle(R.string.location);
                        builder.setPositiveButton(R.string.close, new PermissionDialogClickListener(this, activity, fineLocationPermissions, backgroundLocationPermission));
                        builder.show();
                        isShowingDialog = true;
                    } else {
                        // On Q, background location is requested in the same call as fine and
                        // coarse location; other versions request fine and coarse only.
                        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
                            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION}, 0);
                        } else {
                            ActivityCompat.requestPermissions(activity, fineLocationPermissions, 0);
                        }
                        // Checked after the request. When all three can still show a rationale,
                        // none of them is under a "don't ask again" denial, so the stored
                        // permanent-denial flag is cleared.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                                && ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
                            setHasPermanentlyDeniedPermission(activity, false);
                        }
                    }
            } else {
                onPermissionGranted();
            }
        } else if (ContextCompat.checkSelfPermission(activity, getPermission()) ==
                PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            // Non-location permissions follow the same pattern with a single-element request and a
            // single rationale check.
            activity.registerPermissionHandler(this);
            ActivityCompat.requestPermissions(
                    activity,
                    new String[]{getPermission()},
                    0);
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    activity,
                    getPermission())) {
                // Uses the application context, but default preferences are one app-wide file, so
                // the flag lands where the location path writes it.
                setHasPermanentlyDeniedPermission(activity.getApplicationContext(), false);
            }
        }
    }

    public String getPermission() {
        return mPermission;
    }

    /**
     * For ACCESS_FINE_LOCATION the key is
     * "PERMISSION_DENIED:android.permission.ACCESS_FINE_LOCATION"; a key that was never written
     * reads as false.
     */
    public boolean hasPermanentlyDeniedPermission(Context context) {
        final String key = String.format(
                "PERMISSION_DENIED:%s", mPermission);
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    /**
     * apply() writes to disk asynchronously, yet an immediate hasPermanentlyDeniedPermission call
     * already sees the new value from the in-memory preferences.
     */
    public void setHasPermanentlyDeniedPermission(Context context, boolean permanentlyDenied) {
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(String.format("PERMISSION_DENIED:%s", mPermission), permanentlyDenied)
                .apply();
    }

}
