// Stand-in for xUtils 2: a failed request; the code is the HTTP status, or 0 without a connection.
package com.lidroid.xutils.exception;

public class HttpException extends Exception {
    private final int mExceptionCode;

    public HttpException(int exceptionCode, String message) {
        super(message);
        mExceptionCode = exceptionCode;
    }

    public int getExceptionCode() {
        return mExceptionCode;
    }
}
