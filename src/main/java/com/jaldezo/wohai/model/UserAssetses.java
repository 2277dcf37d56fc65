/*
 * Holds one user's asset counters: long wealthsent, haicoin, haicoinConsumed, popular, uid and
 * wealthCbgiven, a double wealthrecv, and int user and anchor levels. Every field has a plain
 * getter and setter with no checks.
 */
package com.jaldezo.wohai.model;

public class UserAssetses {
    private long wealthsent;
    /**
     * wealthrecv is the only double here, so it can hold fractional values that the long counters
     * can't.
     */
    private double wealthrecv;
    private int userlevel;
    private int anchorlevel;
    private long uid;
    private long wealthCbgiven;
    private long haicoin;
    /**
     * haicoinConsumed is kept separately; setting it does not change haicoin.
     */
    private long haicoinConsumed;
    private long popular;

    public long getWealthsent() {
        return wealthsent;
    }

    public void setWealthsent(long wealthsent) {
        this.wealthsent = wealthsent;
    }

    public double getWealthrecv() {
        return wealthrecv;
    }

    public void setWealthrecv(double wealthrecv) {
        this.wealthrecv = wealthrecv;
    }

    public int getUserlevel() {
        return userlevel;
    }

    public void setUserlevel(int userlevel) {
        this.userlevel = userlevel;
    }

    public int getAnchorlevel() {
        return anchorlevel;
    }

    public void setAnchorlevel(int anchorlevel) {
        this.anchorlevel = anchorlevel;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getWealthCbgiven() {
        return wealthCbgiven;
    }

    public void setWealthCbgiven(long wealthCbgiven) {
        this.wealthCbgiven = wealthCbgiven;
    }

    public long getHaicoin() {
        return haicoin;
    }

    public void setHaicoin(long haicoin) {
        this.haicoin = haicoin;
    }

    public long getHaicoinConsumed() {
        return haicoinConsumed;
    }

    public void setHaicoinConsumed(long haicoinConsumed) {
        this.haicoinConsumed = haicoinConsumed;
    }

    public long getPopular() {
        return popular;
    }

    public void setPopular(long popular) {
        this.popular = popular;
    }

    /**
     * getWealth and setWealth read and write the same wealthrecv field as getWealthrecv and
     * setWealthrecv.
     */
    public double getWealth() {
        return wealthrecv;
    }

    public void setWealth(double wealth) {
        this.wealthrecv = wealth;
    }
}
