package com.jaldezo.wohai.model;

/**
 * One row of an anchor's local ranking: a user and what the user has given the anchor.
 */
public class SimpleRankingItem {
    private String avatarUrl;
    private String nickname;
    /**
     * A long, so totals above Integer.MAX_VALUE (2,147,483,647) still fit.
     */
    private long contribution;
    private int level;

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getNickname() {
        return nickname;
    }

    public long getContribution() {
        return contribution;
    }

    public int getLevel() {
        return level;
    }
}
