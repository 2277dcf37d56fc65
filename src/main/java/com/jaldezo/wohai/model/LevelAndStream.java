/*
 * Bundles level info, stream info and CheatData for one response, with plain accessors.
 */
package com.jaldezo.wohai.model;

import com.jaldezo.wohai.model.mqtt.CheatData;

public class LevelAndStream {
    /**
     * The fields are package-private, so classes in the same package can read them without the
     * getters.
     */
    LevelInfo level;    // 等级信息
    RoomStream live;    // 流信息
    CheatData cheating;  // 假大哥

    public LevelInfo getLevel() {
        return level;
    }

    public void setLevel(LevelInfo level) {
        this.level = level;
    }

    /**
     * getLiveVO and setLiveVO read and write the field named live.
     */
    public RoomStream getLiveVO() {
        return live;
    }

    public void setLiveVO(RoomStream live) {
        this.live = live;
    }

    public CheatData getCheating() {
        return cheating;
    }

    public void setCheating(CheatData cheating) {
        this.cheating = cheating;
    }
}
