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

    @Override // com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback
    public final void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
        PermissionHandler permissionHandler = this.permissionHandler;
        BaseActivity baseActivity = this.activity;
        String[] permissions = this.permissions;
        String[] backgroundPermissions = this.backgroundPermissions;
        if (Build.VERSION.SDK_INT == 29) {
            ActivityCompat.requestPermissions(baseActivity, new String[] {permissions[0], permissions[1], backgroundPermissions[0]}, 0);
        } else {
            ActivityCompat.requestPermissions(baseActivity, permissions, 0);
        }
        if (ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, "android.permission.ACCESS_FINE_LOCATION") && ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, "android.permission.ACCESS_COARSE_LOCATION") && ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, "android.permission.ACCESS_BACKGROUND_LOCATION")) {
            permissionHandler.setHasPermanentlyDeniedPermission(baseActivity, false);
        }
        materialDialog.dismiss();
        PermissionHandler.isShowingDialog = false;
    }
}
