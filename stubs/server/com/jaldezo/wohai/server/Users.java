package com.jaldezo.wohai.server;

/** [L] user centre: info, password, avatar, follows, history, income, promotion endpoints. */
class Users {

    static void register(Backend b) {
    }
}
