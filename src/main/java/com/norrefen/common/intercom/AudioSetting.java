/*
 * Holds the UDP port on which intercom audio is both broadcast and received.
 */
package com.norrefen.common.intercom;

public class AudioSetting {

    public static int AUDIO_PORT = 10444;

}
