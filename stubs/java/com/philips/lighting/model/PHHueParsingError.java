/* Stand-in for the Philips Hue SDK's PHHueParsingError: a bridge answer the SDK could not parse (the in-memory bridge gives none). */
package com.philips.lighting.model;

public class PHHueParsingError {
}
