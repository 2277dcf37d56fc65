package com.jaldezo.wohai.model;

/**
 * A room's stream: the HLS address (null while the anchor is off air) and the viewer's uid, which
 * the server gives as a negative number to a guest.
 */
public class RoomStream {
    /**
     * A boxed Long, so uid is null when it was never filled.
     */
    private Long uid;
    private String streamUrl;

    public Long getUid() {
        return uid;
    }

    public String getStreamUrl() {
        return streamUrl;
    }
}
