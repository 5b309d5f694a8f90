package com.ralrevik.android.wink.api.speaker;

import com.ralrevik.android.wink.api.ApiElement;

/**
 * The "allowed_playback_actions" reading of a speaker.
 */
public class PlaybackActions extends ApiElement {
    public boolean canSkip;
    public boolean canSkipBack;
    public boolean canSeek;
}
