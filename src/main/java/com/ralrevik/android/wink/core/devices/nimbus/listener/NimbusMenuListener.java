package com.ralrevik.android.wink.core.devices.nimbus.listener;

/**
 * Declares no methods, so it serves only as a type.
 */
public interface NimbusMenuListener {
}
