/*
 * Holds one discovered gateway's service type, description URL and UUID in final fields, in the
 * same order that GatewayResolver.Listener.onDetected reports them. toString renders them as a
 * braced url/type/uuid list.
 */
package com.ralrevik.android.wink.api.local;

import com.ralrevik.android.wink.api.ApiElement;

public class LocalGateway extends ApiElement {
    public final String mType;
    public final String mUrl;
    public final String mUuid;

    public LocalGateway(String type, String url, String uuid) {
        mType = type;
        mUrl = url;
        mUuid = uuid;
    }

    @Override
    public String toString() {
        return "{url='" + mUrl + '\''
                + ", type='" + mType + '\''
                + ", uuid='" + mUuid + '\''
                + '}';
    }
}
