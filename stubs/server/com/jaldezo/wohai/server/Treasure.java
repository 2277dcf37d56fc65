package com.jaldezo.wohai.server;

/** [K] treasure lottery endpoints. */
class Treasure {

    static void register(Backend b) {
    }
}
