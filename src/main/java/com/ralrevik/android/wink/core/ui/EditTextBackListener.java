package com.ralrevik.android.wink.core.ui;

/**
 * Declares no methods, so it is only a marker type.
 */
public interface EditTextBackListener {
}
