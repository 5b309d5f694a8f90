package com.ralrevik.android.wink.api.robot;

import com.ralrevik.android.wink.api.ApiElement;

/**
 * The text a robot effect delivers to its recipients.
 */
public class Note extends ApiElement {
    public String body;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
