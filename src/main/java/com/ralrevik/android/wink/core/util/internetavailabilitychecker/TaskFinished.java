package com.ralrevik.android.wink.core.util.internetavailabilitychecker;

/**
 * Marker interface with no members; nothing here uses T.
 */
public interface TaskFinished <T> {

}
