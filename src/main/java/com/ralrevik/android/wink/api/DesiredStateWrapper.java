package com.ralrevik.android.wink.api;

/**
 * The StateWrapper body ({"desired_state": ...}) under the name the desired_state calls use.
 */
public class DesiredStateWrapper extends StateWrapper {

    public DesiredStateWrapper(ObjectState desiredState) {
        super(desiredState);
    }
}
