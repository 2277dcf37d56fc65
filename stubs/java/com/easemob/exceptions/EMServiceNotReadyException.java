// Stand-in for the Easemob chat SDK 2.x: thrown when the client is not logged in.
package com.easemob.exceptions;

public class EMServiceNotReadyException extends EaseMobException {
    public EMServiceNotReadyException(String message) {
        super(message);
    }
}
