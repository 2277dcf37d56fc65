package com.easemob.domain;

/**
 * A chat user as the app shows it: the chat user name (the app's uid), nick and avatar url.
 */
public class User {
    private String username;
    private String nick;
    private String avatar;

    /**
     * nick and avatar stay null until set.
     */
    public User(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
