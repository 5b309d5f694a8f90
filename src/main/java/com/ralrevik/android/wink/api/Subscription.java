/*
 * Holds a subscription's Pubnub channel settings, and gives both the outer and inner classes
 * readable toString text.
 */
package com.ralrevik.android.wink.api;


public class Subscription extends ApiElement {
    public Pubnub pubnub;

    public static class Pubnub extends ApiElement {
        public String channel;
        public String origin;
        public String subscribe_key;

        @Override
        public String toString() {
            // Only subscribe_key and channel are printed; origin is left out of the text.
            StringBuilder sb = new StringBuilder("Pubnub{subscribe_key='");
            sb.append(this.subscribe_key).append('\'').append(", channel='");
            return sb.append(this.channel).append('\'').append('}').toString();
        }
    }

    @Override
    public String toString() {
        return new StringBuilder("Subscription{pubnub=").append(this.pubnub).append('}').toString();
    }
}
