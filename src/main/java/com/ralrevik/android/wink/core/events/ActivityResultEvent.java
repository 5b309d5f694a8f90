/*
 * Carries one activity result (request code, result code and returned Intent), all set in the
 * constructor; the result code has no getter, only its public field.
 */
package com.ralrevik.android.wink.core.events;

import android.content.Intent;

public class ActivityResultEvent {
    public Intent mIntent;
    public int mRequestCode, mResultCode;

    public ActivityResultEvent(int requestCode, int resultCode, Intent data) {
        mRequestCode = requestCode;
        mResultCode = resultCode;
        mIntent = data;
    }

    public Intent getIntent() {
        return mIntent;
    }

    public int getRequestCode() {
        return mRequestCode;
    }
}
