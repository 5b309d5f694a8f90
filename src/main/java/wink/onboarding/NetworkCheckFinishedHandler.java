package wink.onboarding;

import com.ralrevik.android.wink.core.WinkActivity;
import com.ralrevik.android.wink.core.util.internetavailabilitychecker.TaskFinished;

public final class NetworkCheckFinishedHandler implements TaskFinished {

    /**
     * Keeps a strong reference to the activity for as long as this handler lives.
     */
    public final WinkActivity activity;

    public NetworkCheckFinishedHandler(WinkActivity activity) {
        this.activity = activity;
    }
}
