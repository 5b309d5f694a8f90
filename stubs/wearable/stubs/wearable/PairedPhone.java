/*
 * Stand-in for the phone paired with the watch (none is paired here, and Robolectric runs one app
 * in a sandbox): the phone app itself, made in the Wear app's sandbox on the phone app's own
 * resources and manifest (those that com/android/tools/test_config.properties names). start()
 * creates the phone's Application on a context bound to the WearableLink's PHONE node, runs its
 * onCreate as the phone does, and makes the services that its manifest declares for
 * com.google.android.gms.wearable.MESSAGE_RECEIVED, which get the messages sent to PHONE as Play
 * services hands them over. Everything the phone app builds its GoogleApiClient from is on PHONE.
 */
package stubs.wearable;

import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.manifest.AndroidManifest;
import org.robolectric.manifest.ServiceData;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.nio.file.Paths;
import java.util.Properties;

public final class PairedPhone extends ContextWrapper {
    private static final String MESSAGE_RECEIVED = "com.google.android.gms.wearable.MESSAGE_RECEIVED";

    private final Resources resources;
    private final String packageName;
    private Application app;

    private PairedPhone(Context base, Resources resources, String packageName) {
        super(base);
        this.resources = resources;
        this.packageName = packageName;
    }

    /** The phone app, started and listening on the link. */
    public static PairedPhone start() throws Exception {
        Properties config = new Properties();
        try (InputStream in = PairedPhone.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Application watch = RuntimeEnvironment.getApplication();
        AssetManager assets = new AssetManager();
        assets.addAssetPath(config.getProperty("android_resource_apk"));
        Resources resources = new Resources(assets, watch.getResources().getDisplayMetrics(),
                watch.getResources().getConfiguration());
        AndroidManifest manifest = new AndroidManifest(Paths.get(config.getProperty("android_merged_manifest")), null, null);
        PairedPhone phone = new PairedPhone(watch.getBaseContext(), resources, manifest.getPackageName());
        WearableLink.get().bind(phone, WearableLink.PHONE);
        phone.app = (Application) Class.forName(manifest.getApplicationName()).getDeclaredConstructor().newInstance();
        ReflectionHelpers.callInstanceMethod(Application.class, phone.app, "attach", ClassParameter.from(Context.class, phone));
        // The phone app installs EventBus's default bus, which may be installed once per class loader: as
        // AppTestRunner does for the phone app, a later test's phone installs its own, then the first is put back.
        Object bus = ReflectionHelpers.getStaticField(EventBus.class, "defaultInstance");
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        phone.app.onCreate();
        if (bus != null) {
            ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", bus);
        }
        GoogleApiClient client = new GoogleApiClient.Builder(phone).addApi(Wearable.API).build();
        client.blockingConnect();
        for (ServiceData service : manifest.getServices()) {
            if (service.getActions().contains(MESSAGE_RECEIVED)) {
                WearableLink.get().addListener(client, phone.service(Class.forName(service.getName()).asSubclass(Service.class)));
            }
        }
        return phone;
    }

    /** A service of the phone app, created on the phone (its onCreate has run). */
    public <T extends Service> T service(Class<T> type) throws Exception {
        T service = type.getDeclaredConstructor().newInstance();
        service.attach(this, (ActivityThread) RuntimeEnvironment.getActivityThread(), type.getName(), null, app, null);
        service.onCreate();
        return service;
    }

    @Override
    public Resources getResources() {
        return resources;
    }

    @Override
    public AssetManager getAssets() {
        return resources.getAssets();
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public Context getApplicationContext() {
        return app;
    }
}
