// Stand-in for Cordova 3.x: no web assets are bundled, so the start page is blank.
package org.apache.cordova;

public class Config {
	public static String getStartUrl() {
		return "about:blank";
	}
}
