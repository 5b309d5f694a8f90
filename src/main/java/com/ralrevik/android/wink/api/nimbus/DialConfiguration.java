package com.ralrevik.android.wink.api.nimbus;

import com.ralrevik.android.wink.api.ApiElement;

/**
 * JSON mapping class for how a Nimbus dial draws its value: the value range shown over the
 * needle's range of positions. A dial sent with a null configuration gets it recomputed from its
 * channel by the server.
 */
public class DialConfiguration extends ApiElement {
    public String scale_type;
    public String rotation;
    public double min_value;
    public double max_value;
    public double min_position;
    public double max_position;
    public int num_ticks;
}
