package com.jaldezo.wohai.server;

/** [J] families endpoints. */
class Families {

    static void register(Backend b) {
    }
}
