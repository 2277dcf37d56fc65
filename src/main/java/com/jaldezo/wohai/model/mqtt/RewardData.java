/*
 * Serializable data for one reward event: an id, the anchor's wealth, level, next-level threshold
 * and nickname, the user's nickname and a change amount. Every method only reads or writes one
 * field.
 */
package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;

public class RewardData implements Serializable {
    private long aid;
    /**
     * Wealth and the threshold are both long, so they can hold values beyond int range, unlike
     * delta.
     */
    private long anchorWealth;
    private int anchorLevel;
    private String anchorNickName;
    private String userNickName;
    /**
     * RewardAnchor.getSContent divides this by 10000 with integer division, so values below 10000
     * display as 0 there.
     */
    private int delta;
    private long anchorNextLevelThreshold;

    public long getAnchorNextLevelThreshold() {
        return anchorNextLevelThreshold;
    }

    public void setAnchorNextLevelThreshold(long anchorNextLevelThreshold) {
        this.anchorNextLevelThreshold = anchorNextLevelThreshold;
    }

    public long getAnchorWealth() {
        return anchorWealth;
    }

    public void setAnchorWealth(long anchorWealth) {
        this.anchorWealth = anchorWealth;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    public int getAnchorLevel() {
        return anchorLevel;
    }

    public void setAnchorLevel(int anchorLevel) {
        this.anchorLevel = anchorLevel;
    }

    public int getDelta() {
        return delta;
    }

    public void setDelta(int delta) {
        this.delta = delta;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    public String getAnchorNickName() {
        return anchorNickName;
    }

    public void setAnchorNickName(String anchorNickName) {
        this.anchorNickName = anchorNickName;
    }

}
