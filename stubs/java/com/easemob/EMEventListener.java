// Stand-in for the Easemob chat SDK 2.x: listener of new messages.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}
