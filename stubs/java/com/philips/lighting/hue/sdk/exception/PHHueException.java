/* Stand-in for the Philips Hue SDK's PHHueException: a request the SDK refuses outright. */
package com.philips.lighting.hue.sdk.exception;

public class PHHueException extends Exception {
    public PHHueException(String message) {
        super(message);
    }
}
