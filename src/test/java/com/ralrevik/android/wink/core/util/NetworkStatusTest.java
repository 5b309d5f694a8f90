package com.ralrevik.android.wink.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class NetworkStatusTest {
    @Test
    public void losingTheNetworkIsBroadcast() {
        Context app = RuntimeEnvironment.getApplication();
        List<Object> seen = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getSerializableExtra("NetworkStatus"));
            }
        }, new IntentFilter("com.ralrevik.android.wink.core.netstatus"));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NetworkStatus service = Robolectric.buildService(NetworkStatus.class).create().get();
        service.onHandleWork(new Intent(app, NetworkStatus.class));
        assertTrue(AppTest.waitFor(() -> !seen.isEmpty(), 5000));
        assertEquals(NetworkStatus.ConnectionStatus.NO_NETWORK, seen.get(0));
    }
}
