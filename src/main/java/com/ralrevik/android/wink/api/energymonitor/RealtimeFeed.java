/*
 * subscribe splits a realtime address into a subscribe key and a channel. It creates one client
 * the first time it is called and subscribes that client to the channel. The shared callback
 * converts each incoming JSON message into a BaseReading array and passes it to the current
 * ReadingListener. A separate runnable can produce mock readings once a second by nudging the last
 * pair of values. For that, mMockRandom, mHandler and mMockReading must be set before it first
 * runs.
 */
package com.ralrevik.android.wink.api.energymonitor;

import android.os.Handler;

import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;
import com.ralrevik.android.wink.api.GsonSingle;
import com.ralrevik.android.wink.api.reading.BaseReading;

import java.util.Collections;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Uses pubnub to subscribe to real time energy/power readings.
 */
public class RealtimeFeed {
    public static final Logger log = LoggerFactory.getLogger(RealtimeFeed.class);
    public PubNub mPubNub;

    public interface ReadingListener {
        void newReading(BaseReading[] reading);
    }

    public ReadingListener mReadingListener;

    public Random mMockRandom;
    public Handler mHandler;
    public BaseReading[] mMockReading;
    /**
     * mMockReading needs at least two entries. Each run posts itself again after 1000 ms, so it
     * keeps going until it is removed from the handler.
     */
    public Runnable mGenerateMockData = new Runnable() {
        @Override
        public void run() {
            BaseReading[] readings = new BaseReading[2];
            readings[0] = new BaseReading();
            readings[1] = new BaseReading();
            readings[0].created_at = System.currentTimeMillis() / 1000L;
            readings[1].created_at = System.currentTimeMillis() / 1000L;
            // change is in [0, 0.01), and both values move by the same factor in the same
            // direction. For example, 100 becomes a value in [100, 101) or in (99, 100].
            double change = mMockRandom.nextDouble() * .01;

            if (mMockRandom.nextBoolean()) {
                readings[0].value = mMockReading[0].getDoubleValue() * (1 + change);
                readings[1].value = mMockReading[1].getDoubleValue() * (1 + change);
            }
            else {
                readings[0].value = mMockReading[0].getDoubleValue() * (1 - change);
                readings[1].value = mMockReading[1].getDoubleValue() * (1 - change);
            }

            if (mReadingListener != null) {
                mReadingListener.newReading(readings);
            }

            // The next run starts from these values, so the mock data drifts as a random walk
            // instead of returning to a baseline.
            mMockReading = readings;

            mHandler.postDelayed(mGenerateMockData, 1000L);
        }
    };

    public void setReadingListener(ReadingListener listener) {
        mReadingListener = listener;
    }

    public void subscribe(String realtime) {

        // For a made-up address "x/KEY@CHAN", the key is "KEY" and the channel is "CHAN". With no
        // '/', the key starts at index 0. With no '@', both substring calls throw.
        String subscribeKey = realtime.substring(realtime.lastIndexOf("/") + 1, realtime.lastIndexOf("@"));
        String channelId = realtime.substring(realtime.lastIndexOf("@") + 1);

        log.debug("key " + subscribeKey);
        log.debug("channel " + channelId);

        // The client is built once. Later calls reuse the first subscribe key even if the address
        // changes, and the listener is not added a second time.
        if (mPubNub == null) {
            PNConfiguration config = new PNConfiguration();
            config.setSubscribeKey(subscribeKey);
            mPubNub = new PubNub(config);
            mPubNub.addListener(mPubnubcallback);

        }
        mPubNub.subscribe().channels(Collections.singletonList(channelId)).execute();
    }

    /**
     * The client is kept, so a later subscribe reuses it and its listener.
     */
    public void unsubscribe() {
        if (mPubNub != null) {
            mPubNub.unsubscribeAll();
        }
    }

    /**
     * Errors are logged and nothing more is done. Messages that arrive while no listener is set
     * are dropped.
     */
    public SubscribeCallback mPubnubcallback = new SubscribeCallback() {
        @Override
        public void status(PubNub pubnub, PNStatus status) {
            log.debug("status = {}", status.isError());
            if (status.isError()) {
                log.error("error {} subscribing to {}", status.getErrorData().getInformation(), status.getAffectedChannels(), status.getErrorData().getThrowable());
            }
        }

        @Override
        public void message(PubNub pubnub, PNMessageResult message) {
            log.debug("Got message - {}", message.getMessage().toString());
            if (mReadingListener != null) {
                // The payload must be a JSON array of readings.
                BaseReading[] readings =
                        GsonSingle.getInstance().fromJson(message.getMessage(), BaseReading[].class);
                mReadingListener.newReading(readings);
            }
        }

        @Override
        public void presence(PubNub pubnub, PNPresenceEventResult presence) {

        }
    };
}
