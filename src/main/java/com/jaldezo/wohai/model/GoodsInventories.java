package com.jaldezo.wohai.model;

/**
 * 用户持有的某种礼物的数量
 */
public class GoodsInventories {
    private long gid;
    private long numbers;

    public long getGid() {
        return gid;
    }

    /**
     * Returns the numbers field under a different name.
     */
    public long getCount() {
        return numbers;
    }
}
