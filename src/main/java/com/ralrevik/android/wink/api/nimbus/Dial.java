package com.ralrevik.android.wink.api.nimbus;

import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.configuration.ChannelConfiguration;

/**
 * JSON mapping class for Nimbus dial capabilities
 *
 */
public class Dial extends ApiElement {
    public String name;
    public String label;
    public String dial_id;
    /**
     * Set up front so a dial built in code has non-null configurations.
     */
    public ChannelConfiguration channel_configuration = new ChannelConfiguration();
    public DialConfiguration dial_configuration = new DialConfiguration();
    public double position;   // The dial position
    public double value;                         // The dial value
    public int dial_index;     // The index of the dial

    @Override
    public String toString() {
        return "dial: " + dial_id + " " + dial_index + " " + name;
    }
}
