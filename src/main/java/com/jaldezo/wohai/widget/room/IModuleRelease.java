/*
 * Lets room modules be told to free their resources through release.
 */
package com.jaldezo.wohai.widget.room;

public interface IModuleRelease {
    public void release();
}
