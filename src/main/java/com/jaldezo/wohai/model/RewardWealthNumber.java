/*
 * Holds a reward snapshot keyed by uid: levels and their next thresholds, a coin balance,
 * popularity and three wealth counters. Every field has a plain getter and setter with no
 * validation.
 */
package com.jaldezo.wohai.model;

public class RewardWealthNumber {
    /**
     * Both next-level thresholds are int, while the coin and wealth counters are long.
     */
    private int aNextLevelTh;
    private int anchorlevel;
    private long haiCoin;
    /**
     * popular is int here, but UserAssetses stores it as long.
     */
    private int popular;
    private int uNextLevelTh;
    private long uid;
    private int userlevel;
    /**
     * wealthCbgiven is a long counter with no derived relation to the other wealth fields.
     */
    private long wealthCbgiven;

    /**
     * wealthRecv is long here, while UserAssetses keeps it as a double, so copying from there
     * needs a cast that drops any fraction.
     */
    private long wealthRecv;
    private long wealthSent;

    public int getaNextLevelTh() {
        return aNextLevelTh;
    }

    public void setaNextLevelTh(int aNextLevelTh) {
        this.aNextLevelTh = aNextLevelTh;
    }

    public int getAnchorlevel() {
        return anchorlevel;
    }

    public void setAnchorlevel(int anchorlevel) {
        this.anchorlevel = anchorlevel;
    }

    public long getHaiCoin() {
        return haiCoin;
    }

    public void setHaiCoin(long haiCoin) {
        this.haiCoin = haiCoin;
    }

    public int getPopular() {
        return popular;
    }

    public void setPopular(int popular) {
        this.popular = popular;
    }

    public int getuNextLevelTh() {
        return uNextLevelTh;
    }

    public void setuNextLevelTh(int uNextLevelTh) {
        this.uNextLevelTh = uNextLevelTh;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(int userlevel) {
        this.userlevel = userlevel;
    }

    public long getWealthCbgiven() {
        return wealthCbgiven;
    }

    public void setWealthCbgiven(long wealthCbgiven) {
        this.wealthCbgiven = wealthCbgiven;
    }

    public long getWealthRecv() {
        return wealthRecv;
    }

    public void setWealthRecv(long wealthRecv) {
        this.wealthRecv = wealthRecv;
    }

    public long getWealthSent() {
        return wealthSent;
    }

    public void setWealthSent(long wealthSent) {
        this.wealthSent = wealthSent;
    }
}
