/*
 * Dialog button callback that opens the Android app-details settings page for the activity's own
 * package, whichever button was pressed.
 */
package wink.onboarding;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.core.BaseActivity;

public final class OpenAppSettingsListener implements MaterialDialog.SingleButtonCallback {

    public final BaseActivity activity;

    public OpenAppSettingsListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        Intent androidSettingsIntent = new Intent();
        androidSettingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The data URI has the form package:<name>; for example, an app whose package is
        // com.example.app yields package:com.example.app, which tells the settings screen which
        // app to show.
        androidSettingsIntent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(androidSettingsIntent);
    }

}
