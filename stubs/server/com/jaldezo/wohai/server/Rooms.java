package com.jaldezo.wohai.server;

/** [E][F] live rooms: stream, follow, chat, gifts, reward, boxes, audience endpoints. */
class Rooms {

    static void register(Backend b) {
    }
}
