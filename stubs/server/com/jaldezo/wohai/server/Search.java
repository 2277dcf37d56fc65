package com.jaldezo.wohai.server;

/** [H] home: nearby, regions, tags, search endpoints. */
class Search {

    static void register(Backend b) {
    }
}
