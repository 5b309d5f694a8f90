package com.drarevel.blinkup.retrofit;

/**
 * A setup token returned by POST setup_tokens; its id is the path of the status request.
 */
public class Token {
    public String id;
}
