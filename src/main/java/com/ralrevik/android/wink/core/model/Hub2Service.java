/*
 * WinkService subtype with every constructor argument null or zero.
 */
package com.ralrevik.android.wink.core.model;

public class Hub2Service extends WinkService {

    protected Hub2Service() {
        super(null, null,
                null, 0, 0, 0, 0);
    }
}
