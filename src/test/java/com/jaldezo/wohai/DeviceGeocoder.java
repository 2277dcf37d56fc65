package com.jaldezo.wohai;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;

/** The device's geocoder: answers the address a test gives it for any position. */
@Implements(Geocoder.class)
public class DeviceGeocoder {
	/**
	 * Every getFromLocation call answers this list, whatever the position or maxResults. A test
	 * that sets it must reset it, as DiscoverTest.cleanUp does, or later tests see its address.
	 */
	static List<Address> sAddresses = Collections.emptyList();

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		return sAddresses;
	}
}
