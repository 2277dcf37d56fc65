package com.jaldezo.wohai.model;

/**
 * An anchor's level: experience now (current), experience the next level needs (expect), level.
 */
public class LevelInfo {
    /**
     * Progress is current out of expect. With current 300 and expect 1000 the anchor is 30% of the
     * way to the next level.
     */
    private long current;
    private long expect;
    private int level;

    public long getCurrent() {
        return current;
    }

    public void setCurrent(long current) {
        this.current = current;
    }

    public long getExpect() {
        return expect;
    }

    public void setExpect(long expect) {
        this.expect = expect;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
