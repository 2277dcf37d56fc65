package com.jaldezo.wohai.server;

/** [D] private chat and video call orders endpoints. */
class Chat {

    static void register(Backend b) {
    }
}
