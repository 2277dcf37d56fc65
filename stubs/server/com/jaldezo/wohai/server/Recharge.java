package com.jaldezo.wohai.server;

/** [C] recharge orders endpoints. */
class Recharge {

    static void register(Backend b) {
    }
}
