/*
 * Serializable wrapper for a BonusUser list; the setter stores the caller's list itself, not a
 * copy, and users is null until set.
 */
package com.jaldezo.wohai.model.mqtt;

import java.io.Serializable;
import java.util.ArrayList;

public class BonusData implements Serializable {
	private ArrayList<BonusUser> users;

	public ArrayList<BonusUser> getUsers() {
		return users;
	}

	public void setUsers(ArrayList<BonusUser> users) {
		this.users = users;
	}
}
