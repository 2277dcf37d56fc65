// Stand-in for the Baidu location SDK: hands on to Android's LocationManager (last known fix) and Geocoder (address).
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;


import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private volatile boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
	}

	public void stop() {
		mStarted = false;
	}

	public void requestLocation() {
		if (!mStarted) {
			return;
		}
		final LocationClientOption option = mOption;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = locate(option);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mStarted) {
							for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
								listener.onReceiveLocation(location);
							}
						}
					}
				});
			}
		}).start();
	}

	private BDLocation locate(LocationClientOption option) {
		BDLocation result = new BDLocation();
		Location fix = lastKnownFix(option.openGps);
		if (fix == null) {
			result.locType = BDLocation.TypeCriteriaException;
			return result;
		}
		result.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider())
				? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
		// Android's coordinates are reported as they are: this stub ignores setCoorType, while
		// Baidu's client converts to the requested type.
		result.latitude = fix.getLatitude();
		result.longitude = fix.getLongitude();
		if (option.needAddress) {
			try {
				List<android.location.Address> found = new Geocoder(mContext, Locale.getDefault())
						.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					android.location.Address a = found.get(0);
					result.address = new Address(a.getAdminArea(), a.getLocality(), a.getSubLocality(),
							a.getThoroughfare());
					result.addrStr = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0)
							: join(a.getAdminArea(), a.getLocality(), a.getSubLocality(), a.getThoroughfare());
				}
			} catch (Exception e) {
				// No address: the fix is reported without one.
			}
		}
		return result;
	}

	private Location lastKnownFix(boolean useGps) {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		String[] providers = useGps
				? new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER }
				: new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER };
		Location best = null;
		for (String provider : providers) {
			try {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) {
					best = fix;
				}
			} catch (RuntimeException e) {
				// No permission or no such provider.
			}
		}
		return best;
	}

	private static String join(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			if (part != null) {
				sb.append(part);
			}
		}
		return sb.length() == 0 ? null : sb.toString();
	}
}
