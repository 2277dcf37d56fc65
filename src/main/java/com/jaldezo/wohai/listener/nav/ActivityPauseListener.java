/*
 * Declares one callback, onPause, that receives the affected Activity.
 */
package com.jaldezo.wohai.listener.nav;

import android.app.Activity;

public interface ActivityPauseListener {
    public void onPause(Activity activity);
}
