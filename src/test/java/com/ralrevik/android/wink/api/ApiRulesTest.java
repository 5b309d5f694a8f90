/*
 * Checks three rules of the API layer in isolation. CacheableApiElement.fromJSON picks the device
 * class by object_type, or else by an id key, and gives null when neither is present.
 * BaseResponseHandler passes a 200 body on as text, and on a 429 calls onFailure, keeps the code
 * and posts a RequestRateLimitEvent on the default EventBus. A SupportedDevice and a UPC stored in
 * Realm under the same primary code find each other.
 */
package com.ralrevik.android.wink.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.lightbulb.LightBulb;
import com.ralrevik.android.wink.api.lock.Lock;
import com.ralrevik.android.wink.api.winkmicroapi.lorvonix.UPC;

import io.realm.Realm;

import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class ApiRulesTest {
    @Test
    public void aDeviceIsBuiltFromJsonByItsObjectTypeOrElseItsIdKey() {
        // With no object_type, the light_bulb_id key alone selects LightBulb.
        JsonObject byIdKey = JsonParser.parseString("{\"light_bulb_id\":\"7\",\"name\":\"Lamp\"}").getAsJsonObject();
        CacheableApiElement bulb = CacheableApiElement.fromJSON(byIdKey);
        assertTrue(bulb instanceof LightBulb);
        assertEquals("Lamp", bulb.getName());

        // object_type wins over the id key: this JSON also has light_bulb_id but yields a Lock.
        JsonObject typed = JsonParser.parseString("{\"object_type\":\"lock\",\"light_bulb_id\":\"7\"}").getAsJsonObject();
        assertTrue(CacheableApiElement.fromJSON(typed) instanceof Lock);
        assertNull(CacheableApiElement.fromJSON(JsonParser.parseString("{\"name\":\"x\"}").getAsJsonObject()));
    }

    @Test
    public void theHandlerTurnsResponsesIntoSuccessOrFailureAndReportsTheRateLimit() {
        // An array lets the anonymous handler record its calls: slot 0 holds the success body,
        // slot 1 the failure content.
        final String[] seen = new String[2];
        BaseResponseHandler handler = new BaseResponseHandler() {
            @Override
            public void onSuccess(String response) {
                seen[0] = response;
            }

            @Override
            public void onFailure(Throwable error, String content) {
                seen[1] = content;
            }
        };
        // The 200 body's bytes reach onSuccess(String) as the same text, decoded as UTF-8.
        handler.onSuccess(200, null, "{\"data\":{}}".getBytes(StandardCharsets.UTF_8));
        assertEquals("{\"data\":{}}", seen[0]);

        RateLimitCatcher subscriber = new RateLimitCatcher();
        EventBus.getDefault().register(subscriber);
        // The assertions run after unregistering, so they pass only if the event is delivered
        // during this call.
        handler.onFailure(429, null, "slow down".getBytes(StandardCharsets.UTF_8), new Exception());
        EventBus.getDefault().unregister(subscriber);
        assertEquals("slow down", seen[1]);
        assertEquals(429, handler.mResponseCode);
        assertTrue(subscriber.event != null);
    }

    public static class RateLimitCatcher {
        public Object event;

        @Subscribe
        public void on(BaseResponseHandler.RequestRateLimitEvent e) {
            event = e;
        }
    }

    @Test
    public void aStoredProductIsFoundAgainThroughItsUpc() {
        Realm realm = Realm.getDefaultInstance();
        SupportedDevice device = new SupportedDevice();
        // The realmSet$ accessor sets the primary code on this unmanaged object.
        device.realmSet$primary_upc_code("0123");
        UPC upc = new UPC("0123");
        upc.setPrimaryCode("0123");
        realm.beginTransaction();
        realm.insertOrUpdate(device);
        realm.insertOrUpdate(upc);
        // Both rows are committed in one transaction before the lookups, which each take this
        // realm.
        realm.commitTransaction();
        assertEquals("0123", device.getPrimaryUPC(realm).getCode());
        // assertSame checks identity: the device found through the UPC must be the very object the
        // query returns.
        assertSame(realm.where(SupportedDevice.class).findFirst(), upc.getSupportedDevice(realm));
        realm.close();
    }
}
