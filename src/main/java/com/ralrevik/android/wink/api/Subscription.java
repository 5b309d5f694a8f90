package com.ralrevik.android.wink.api;

import common.util.text.builder.LogMessageBuilder;

public class Subscription extends ApiElement {
    public Pubnub pubnub;

    public static class Pubnub extends ApiElement {
        public String channel;
        public String origin;
        public String subscribe_key;

        @Override
        public String toString() {
            // Only subscribe_key and channel go into the text; origin is left out.
            StringBuilder sb = LogMessageBuilder.begin("Pubnub{subscribe_key='");
            LogMessageBuilder.appendParts(sb, this.subscribe_key, '\'', ", channel='");
            return sb.append(this.channel).append('\'').append('}').toString();
        }
    }

    @Override
    public String toString() {
        // A null pubnub shows up as "null", because StringBuilder.append prints a null object that
        // way.
        return LogMessageBuilder.begin("Subscription{pubnub=").append(this.pubnub).append('}').toString();
    }
}
