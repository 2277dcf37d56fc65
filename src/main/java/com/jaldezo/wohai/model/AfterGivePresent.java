/*
 * Pairs two PresentUser records, stored as user and anchor, behind plain getters and setters.
 */
package com.jaldezo.wohai.model;

public class AfterGivePresent {
	private PresentUser user;
	private PresentUser anchor;
	
	public PresentUser getAnchor() {
		return anchor;
	}
	public void setAnchor(PresentUser anchor) {
		this.anchor = anchor;
	}
	public PresentUser getUser() {
		return user;
	}
	public void setUser(PresentUser user) {
		this.user = user;
	}
}
