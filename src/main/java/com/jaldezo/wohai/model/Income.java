/*
 * Holds five float income figures, each with a plain getter and setter.
 */
package com.jaldezo.wohai.model;

public class Income {
    /**
     * float keeps exact whole numbers only up to 16,777,216, so larger amounts round; every field
     * defaults to 0.0f.
     */
    private float userIncome;      //	用户收益(勾币)
    private float anchorIncome;    //   主播收益（勾币）
    private float privateLiveIncome; //时长计费收益(勾币)
    /**
     * totalIncome is stored as given; changing the other figures does not update it, and the same
     * holds for withdraw.
     */
    private float totalIncome;    //	总收入（勾币）
    private float withdraw;       //	可提现(勾币)


    public float getAnchorIncome() {
        return anchorIncome;
    }

    public void setAnchorIncome(float anchorIncome) {
        this.anchorIncome = anchorIncome;
    }

    public float getPrivateLiveIncome() {
        return privateLiveIncome;
    }

    public void setPrivateLiveIncome(float privateLiveIncome) {
        this.privateLiveIncome = privateLiveIncome;
    }

    public float getTotalIncome() {
        return totalIncome;
    }

    public void setTotalIncome(float totalIncome) {
        this.totalIncome = totalIncome;
    }

    public float getUserIncome() {
        return userIncome;
    }

    public void setUserIncome(float userIncome) {
        this.userIncome = userIncome;
    }

    public float getWithdraw() {
        return withdraw;
    }

    public void setWithdraw(float withdraw) {
        this.withdraw = withdraw;
    }
}
