// Stand-in for the Baidu location SDK: one fix (or failure) as LocationClient reports it.
package com.baidu.location;

public class BDLocation {
	public static final int TypeGpsLocation = 61;
	public static final int TypeCriteriaException = 62;
	public static final int TypeNetWorkException = 63;
	public static final int TypeNetWorkLocation = 161;
	public static final int TypeServerError = 167;

	int locType;
	double latitude;
	double longitude;
	String addrStr;
	Address address = new Address(null, null, null, null);

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public Address getAddress() {
		return address;
	}

	public String getProvince() {
		return address.province;
	}

	public String getCity() {
		return address.city;
	}

	public String getDistrict() {
		return address.district;
	}

	public String getStreet() {
		return address.street;
	}
}
