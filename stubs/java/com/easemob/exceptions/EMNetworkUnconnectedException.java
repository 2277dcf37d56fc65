// Stand-in for the Easemob chat SDK 2.x: thrown when the client is not connected.
package com.easemob.exceptions;

public class EMNetworkUnconnectedException extends EaseMobException {
    public EMNetworkUnconnectedException(String message) {
        super(message);
    }
}
