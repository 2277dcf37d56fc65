/*
 * Contract for chat rows: nick, content text, time string and int type.
 */
package com.jaldezo.wohai.model;

public interface IChatShowable {
	public String getNick();
	
	public String getSContent();
	
	public String getTime();

	public int getType();
}
