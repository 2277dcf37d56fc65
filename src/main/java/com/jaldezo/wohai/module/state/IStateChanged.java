/*
 * Called when a box state becomes active: it shows a dialog or sends a request.
 */
package com.jaldezo.wohai.module.state;

public interface IStateChanged {
    public void onStateChanged();
}
