/* Stand-in for the Philips Hue SDK's PHHueError: one error a bridge reported for a request (the in-memory bridge reports none). */
package com.philips.lighting.model;

public class PHHueError {
}
