/*
 * Contract for results that expose an int code and a String message.
 */
package com.jaldezo.wohai.model;

public interface IBaseModel {
    int getCode();

    String getMsg();
}
