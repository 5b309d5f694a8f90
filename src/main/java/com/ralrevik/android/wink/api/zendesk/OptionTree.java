/*
 * A named Node that holds child nodes; getName returns mName and getNodes returns the stored list
 * reference itself.
 */
package com.ralrevik.android.wink.api.zendesk;

import java.util.List;

public class OptionTree extends Node {

    public String mName;

    protected List<Node> mNodes;

    @Override
    public final String getName() {
        return mName;
    }

    public final List<Node> getNodes() {
        return mNodes;
    }
}
