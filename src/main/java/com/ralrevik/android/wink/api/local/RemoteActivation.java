package com.ralrevik.android.wink.api.local;

import com.ralrevik.android.wink.api.ApiElement;
import com.ralrevik.android.wink.api.ObjectState;
import com.ralrevik.android.wink.api.WinkObjectReference;

import java.util.List;

/**
 * Tells the server which objects a local hub already set to the desired state.
 */
public class RemoteActivation extends ApiElement {
    public ObjectState desired_state;
    public List<WinkObjectReference> locally_activated_objects;
}
