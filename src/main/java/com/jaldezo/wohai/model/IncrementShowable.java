/*
 * Adapts a nick, a long increment and a time string to IChatShowable for display.
 */
package com.jaldezo.wohai.model;

public class IncrementShowable implements IChatShowable {
    /*** nick ***/
    private String nick;
    /*** increment ***/
    private long increment;
    /*** time ***/
    private String time;

    /**
     * No constructor argument or setter changes this field, so getType always returns -1.
     */
    private int type = -1;


    public IncrementShowable(String nick, long increment, String time) {
        this.nick = nick;
        this.increment = increment;
        this.time = time;
    }

    @Override
    public String getNick() {
        return nick;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public String getSContent() {
        // Puts a plus sign before the raw number: an increment of 5 gives "+5", and -3 gives
        // "+-3".
        return "+" + increment;
    }

    @Override
    public String getTime() {
        return time;
    }



}
