package com.jaldezo.wohai.server;

/** [B] account: login, register by phone, sessions endpoints. */
class Accounts {

    static void register(Backend b) {
    }
}
