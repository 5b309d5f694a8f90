/*
 * Gson-mapped trial result from the concierge trial lookup. Only its trial group string is
 * exposed.
 */
package com.ralrevik.android.wink.api.winkmicroapi.concierge.model;

import com.ralrevik.android.wink.api.ApiElement;

public class Trial extends ApiElement {
    private String object_type;
    private String seed_value;
    private String trial_group;
    private String object_id;

    public String getGroup() {
        return trial_group;
    }
}
