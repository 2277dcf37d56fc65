/*
 * Contract for screens that redraw for a cause id and report whether they can.
 */
package com.jaldezo.wohai.listener.nav;

public interface UIRefresh {
    // 将某物的某属性变化刷到UI上
    public void freshUi(int causeId);
    public boolean canRefresh();
    public int[] getCauseId();
}
