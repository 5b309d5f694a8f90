package wink.onboarding;

import com.ralrevik.android.wink.core.WinkActivity;
import com.ralrevik.android.wink.core.util.internetavailabilitychecker.TaskFinished;

public final class NetworkCheckFinishedHandler implements TaskFinished<Boolean> {

    /**
     * Keeps a strong reference to the activity for as long as this handler lives.
     */
    public final WinkActivity activity;

    public NetworkCheckFinishedHandler(WinkActivity activity) {
        this.activity = activity;
    }

    /**
     * Records whether the internet was reachable and goes on to the main screen, which copes with
     * being offline itself.
     */
    @Override
    public void onTaskFinished(Boolean isConnected) {
        WinkActivity._isConnectedToInternet = Boolean.TRUE.equals(isConnected);
        if (activity.isPresent()) {
            activity.openMainActivity();
        }
    }
}
