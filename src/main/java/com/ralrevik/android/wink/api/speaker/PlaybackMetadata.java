/*
 * Maps the speaker's playback_metadata reading. currentItem holds a track whose service, album and
 * artist are each a Named that carries just a name. container describes what is being played from,
 * with its own service.
 */
package com.ralrevik.android.wink.api.speaker;

import com.ralrevik.android.wink.api.ApiElement;

/**
 * The "playback_metadata" reading of a speaker: what is playing and from where.
 */
public class PlaybackMetadata extends ApiElement {
    public Item currentItem;
    public Container container;
    public String streamInfo;

    public static class Item extends ApiElement {
        public Track track;
    }

    public static class Track extends ApiElement {
        public String name;
        public String imageUrl;
        /**
         * Track length in milliseconds, as an int.
         */
        public int durationMillis;
        public Named service;
        public Named album;
        public Named artist;
    }

    public static class Container extends ApiElement {
        public String name;
        public String type;
        public Named service;
    }

    public static class Named extends ApiElement {
        public String name;
    }
}
