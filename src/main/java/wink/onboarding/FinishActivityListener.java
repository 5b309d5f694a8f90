/*
 * Dialog button callback that finishes the given activity when pressed, but only if finishOnClick
 * was set; otherwise the press does nothing here.
 */
package wink.onboarding;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralrevik.android.wink.core.BaseActivity;

public final class FinishActivityListener implements MaterialDialog.SingleButtonCallback {

    public final BaseActivity activity;
    public final boolean finishOnClick;

    public FinishActivityListener(BaseActivity activity, boolean finishOnClick) {
        this.activity = activity;
        this.finishOnClick = finishOnClick;
    }

    @Override
    public void onClick(MaterialDialog dialog, DialogAction which) {
        // The pressed button is ignored, so every button wired to this callback acts the same.
        if (finishOnClick) {
            activity.finish();
        }
    }

}
