/*
 * Lets a box state be stopped, by dismissing its dialog or aborting its request.
 */
package com.jaldezo.wohai.module.state;

public interface ICancel {
    public void cancel();
}
