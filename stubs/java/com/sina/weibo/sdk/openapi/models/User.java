// Stand-in for the Weibo SDK: a Weibo user read from its JSON.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	public String name;
	public String avatar_large;

	public static User parse(String json) {
		try {
			JSONObject obj = new JSONObject(json);
			User user = new User();
			user.name = obj.optString("name", "");
			user.avatar_large = obj.optString("avatar_large", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
