package com.drarevel.blinkup;

/**
 * The bytes of one BlinkUp transmission, sent as light frames by the BlinkupRenderer.
 */
public class BlinkupPacket {
    private final byte[] mData;

    public BlinkupPacket(byte[] data) {
        mData = data;
    }

    /**
     * One entry per frame, true for a white frame, framed the same way as BlinkupController.
     */
    public boolean[] getFrames() {
        return BlinkupController.toFrames(mData);
    }
}
