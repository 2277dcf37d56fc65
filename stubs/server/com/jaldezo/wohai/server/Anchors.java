package com.jaldezo.wohai.server;

/** [G] anchor page: info, follow, album, tags endpoints. */
class Anchors {

    static void register(Backend b) {
    }
}
