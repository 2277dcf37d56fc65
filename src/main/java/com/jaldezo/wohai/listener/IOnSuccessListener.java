/*
 * Generic single-method callback that hands one value of type T to its implementer.
 */
package com.jaldezo.wohai.listener;

public interface IOnSuccessListener<T> {
    void onSuccess(T t);
}
