/*
 * Handles a click on the permission dialog. It asks the system for the supplied permissions and
 * clears the handler's permanently-denied flag when a rationale can still be shown for all three
 * location permissions. It then dismisses the dialog and clears the shared static flag on
 * PermissionHandler. The permission arrays come from whoever builds this listener.
 */
package app.callbacks;

import android.os.Build;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.core.BaseActivity;
import com.ralrevik.android.wink.core.util.PermissionHandler;

public final class PermissionDialogClickListener implements MaterialDialog.SingleButtonCallback {
    public final PermissionHandler permissionHandler;
    public final BaseActivity activity;
    public final String[] permissions;
    public final String[] backgroundPermissions;

    public PermissionDialogClickListener(PermissionHandler permissionHandler, BaseActivity baseActivity, String[] permissions, String[] backgroundPermissions) {
        this.permissionHandler = permissionHandler;
        this.activity = baseActivity;
        this.permissions = permissions;
        this.backgroundPermissions = backgroundPermissions;
    }

    @Override
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        // On Android 10 (API 29) the request combines the first two entries of permissions with
        // the first background permission, so permissions needs at least two elements and
        // backgroundPermissions at least one. Other versions pass permissions unchanged, and
        // request code 0 is used in both cases.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            ActivityCompat.requestPermissions(activity, new String[] {permissions[0], permissions[1], backgroundPermissions[0]}, 0);
        } else {
            ActivityCompat.requestPermissions(activity, permissions, 0);
        }
        // A rationale is offered only for a permission that was denied without "don't ask again",
        // so the flag is cleared only when this holds for fine, coarse and background location
        // together. If any one of them fails, the flag is left as it was.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_FINE_LOCATION") && ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_COARSE_LOCATION") && ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
            permissionHandler.setHasPermanentlyDeniedPermission(activity, false);
        }
        materialDialog.dismiss();
        // The static field is shared by every PermissionHandler user, and it is reset here only
        // after the dialog has been dismissed.
        PermissionHandler.isShowingDialog = false;
    }
}
