package com.jaldezo.wohai.net;

/**
 * 服务器返回的错误信息 {status, message}。
 */
public class ErrorModel {

	/**
	 * status is the error code and message the server's text.
	 */
	private int status;
	private String message;

	public int getStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
