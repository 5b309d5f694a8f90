/*
 * Wraps an ObjectState in an element whose only field is desired_state.
 */
package com.ralrevik.android.wink.api;

public class StateWrapper extends ApiElement {
    public ObjectState desired_state;

    public StateWrapper(ObjectState desiredState) {
        this.desired_state = desiredState;
    }
}
