/*
 * Holds one long increment value with a getter and setter, defaulting to 0.
 */
package com.jaldezo.wohai.model;

public class CustomData {
    private long increment;

    public long getIncrement() {
        return increment;
    }

    public void setIncrement(long increment) {
        this.increment = increment;
    }
}
