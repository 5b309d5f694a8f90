/* Stand-in for Fabric's Kit (io.fabric.sdk.android): a part that Fabric.with installs. */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {
    protected abstract void onInstall(Context context);
}
