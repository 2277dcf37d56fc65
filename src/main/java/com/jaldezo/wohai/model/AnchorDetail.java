/*
 * Plain holder with a public long aid and a public nickname.
 */
package com.jaldezo.wohai.model;

public class AnchorDetail {

    /**
     * 主播id
     */
    public long aid;

    /**
     * 昵称
     */
    public String nickname;

}
