package com.ralrevik.android.wink.core.ui;

import android.widget.TextView;

/**
 * Told when the back key is pressed while the soft keyboard is up.
 */
public interface EditTextBackListener {
    void onImeBack(TextView view);
}
