/*
 * Holds one user's goods inventory list, an UserAssetses record, a wealth level and the threshold
 * for the next level, with plain accessors.
 */
package com.jaldezo.wohai.model;

import java.util.ArrayList;

public class PresentUser {

    private ArrayList<GoodsInventories> goodsInventories;
    private UserAssetses userAssetsesVO;
    private long wealthLevel;
    private long nextLevelThreshold;       //下一级所需经验值

    public ArrayList<GoodsInventories> getGoodsInventories() {
        return goodsInventories;
    }

    /**
     * Stores the given list reference itself, so later edits by the caller show up here.
     */
    public void setGoodsInventories(ArrayList<GoodsInventories> goodsInventories) {
        this.goodsInventories = goodsInventories;
    }

    public UserAssetses getUserAssetsesVO() {
        return userAssetsesVO;
    }

    public void setUserAssetsesVO(UserAssetses userAssetsesVO) {
        this.userAssetsesVO = userAssetsesVO;
    }

    /**
     * getUserAssetses and setUserAssetses are second names for the same userAssetsesVO field as
     * getUserAssetsesVO and setUserAssetsesVO.
     */
    public UserAssetses getUserAssetses() {
        return userAssetsesVO;
    }

    public void setUserAssetses(UserAssetses userAssetses) {
        this.userAssetsesVO = userAssetses;
    }

    public long getWealthLevel() {
        return wealthLevel;
    }

    public void setWealthLevel(long wealthLevel) {
        this.wealthLevel = wealthLevel;
    }

    public long getNextLevelThreshold() {
        return nextLevelThreshold;
    }

    public void setNextLevelThreshold(long nextLevelThreshold) {
        this.nextLevelThreshold = nextLevelThreshold;
    }
}
