/*
 * Holds one value with the time it was last set, so callers can use it as a cache with a maximum
 * age. A default instance has a zero timestamp and reads as stale for any practical maxAgeMillis.
 */
package com.ralrevik.android.wink.api.winkmicroapi.base;

/**
 *
 * A class used to associate a timestamp to a certain piece of data
 *
 */

public class TimeStamped<T> {

    public T mData;
    public long mTimeStamp;

    public TimeStamped() {
    }

    public T getData() {
        return mData;
    }

    /**
     * Gives null once the age reaches maxAgeMillis, the same boundary at which isStale turns true.
     */
    public T getData(long maxAgeMillis) {
        long ageMillis = System.currentTimeMillis() - mTimeStamp;
        return ageMillis < maxAgeMillis ? mData : null;
    }

    public boolean isStale(long maxAgeMillis) {
        long ageMillis = System.currentTimeMillis() - mTimeStamp;
        return ageMillis >= maxAgeMillis;
    }

    public void reset() {
        mData = null;
        mTimeStamp = 0;
    }

    public void set(T data) {
        mData = data;
        mTimeStamp = System.currentTimeMillis();
    }

    public TimeStamped(T data) {
        set(data);
    }

}
