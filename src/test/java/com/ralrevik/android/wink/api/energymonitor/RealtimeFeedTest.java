/*
 * Checks that a RealtimeFeed subscribed with a realtime_channel string passes readings published
 * on that channel to its reading listener. The listener collects each array it is given. The test
 * waits for the channel to appear among the client's subscriptions and lets it settle. It then
 * publishes two readings through the test server's pubsub and checks the first reading's value and
 * the second one's created_at.
 */
package com.ralrevik.android.wink.api.energymonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.norrefen.AppTest;
import com.norrefen.AppTestRunner;
import com.ralrevik.android.wink.api.reading.BaseReading;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class RealtimeFeedTest {
    @Test
    public void aPublishedReadingReachesTheScreensListener() {
        // A thread-safe list, since the listener may add to it while the test thread polls it.
        List<BaseReading[]> got = new CopyOnWriteArrayList<>();
        RealtimeFeed feed = new RealtimeFeed();
        feed.setReadingListener(got::add);
        // As the gang's realtime_channel names it: the key before the "@", the channel after.
        feed.subscribe("https://pubsub.example/sub-key@gang-power-7");
        assertTrue("subscribed", AppTest.waitFor(() -> feed.mPubNub.getSubscribedChannels().contains("gang-power-7"), 10000));
        // Gives the new subscription time to take effect before anything is published on the
        // channel.
        AppTest.settle(1500);

        JsonArray readings = JsonParser.parseString("[{\"created_at\":1700000000,\"value\":412.5},"
                + "{\"created_at\":1700000000,\"value\":0.06}]").getAsJsonArray();
        AppTest.server().pubnub.publish("gang-power-7", readings);
        assertTrue("reading", AppTest.waitFor(() -> !got.isEmpty(), 15000));
        // A delta of 0 demands the exact value 412.5 from the first element of the first delivered
        // array.
        assertEquals(412.5, got.get(0)[0].getDoubleValue(), 0);
        assertEquals(1700000000L, (long) got.get(0)[1].created_at);
        feed.unsubscribe();
    }
}
