package com.jaldezo.wohai.server;

/** [I] discover: rich list, nearby and active users endpoints. */
class Discover {

    static void register(Backend b) {
    }
}
