/*
 * Wraps a Baidu LocationClient to get one location fix and pass the result on. The constructor
 * registers an inner listener, and startLocation applies the options, starts the client and asks
 * for a fix. When a fix arrives, the listener decides whether it succeeded and uploads the
 * coordinates for a logged-in account. It then hands the result to the registered callback, writes
 * the address into the optional TextView and saves city plus district in shared preferences. Two
 * static helpers stand outside this flow: one sends a broadcast to the system settings widget
 * provider, and the other formats a distance for display.
 */
package com.jaldezo.wohai.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jaldezo.wohai.base.WoHaiApplication;
import com.jaldezo.wohai.model.Location;
import com.jaldezo.wohai.net.AccountNet;
import com.jaldezo.wohai.net.BaseHttpCallBack;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONException;

public class LocationUtil {

	private static final String TAG = "LocationUtil";

	private static final int span = 0;

	private Context context;

	/**
	 * Optional target view. logMsg checks it for null, so a null here only skips the on-screen
	 * address.
	 */
	private TextView show;

	private LocationClient mLocationClient;

	private MyLocationListener mMyLocationListener;

	/**
	 * The listener calls this on every received fix without a null check, so setLocationCallbaks
	 * has to run before startLocation.
	 */
	private LocationCallbaks locationCallbaks;

	public LocationUtil(Context context, TextView show) {
		this.context = context;
		this.show = show;
		init();
	}

	/**
	 * 初始化百度定位sdk
	 */
	private void init() {
		// The client gets the application context rather than the one passed in. The passed
		// context is still kept in the field because the listener uses it for shared preferences.
		mLocationClient = new LocationClient(context.getApplicationContext());
		mMyLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mMyLocationListener);
	}

	/**
	 * 打开GPS
	 * 
	 * @param context
	 */
	public static final void openGPS(Context context) {

		Intent GPSIntent = new Intent();

		GPSIntent.setClassName("com.android.settings",

		"com.android.settings.widget.SettingsAppWidgetProvider");

		GPSIntent.addCategory("android.intent.category.ALTERNATIVE");

		GPSIntent.setData(Uri.parse("custom:3"));

		try {

			// The broadcast goes out through a PendingIntent with request code 0 and no flags. If
			// it was cancelled, the exception is only printed.
			PendingIntent.getBroadcast(context, 0, GPSIntent, 0).send();

		} catch (PendingIntent.CanceledException e) {
			e.printStackTrace();
		}

	}

	/**
	 * 开启定位
	 */
	public void startLocation() {
		// Options are applied on every start, before start(), so each run uses the settings built
		// in initLocation.
		initLocation();
		mLocationClient.start();
		mLocationClient.requestLocation();
	}

	/**
	 * 关闭定位
	 * 
	 */
	public void stopLocation() {
		mLocationClient.stop();
	}

	/**
	 * 定位的参数设置
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		option.setCoorType("bd09ll");// 返回的定位结果是百度经纬度
		option.setScanSpan(span);// 间隔为0，单次定位
		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		option.setOpenGps(true);// 打开GPS
		option.setLocationNotify(false);
		option.setIgnoreKillProcess(false);
		option.setServiceName("com.baidu.location.service_v3_6_1");// 设置定位的service
		option.setAddrType("all");// 设置地址信息
		option.setPriority(2);
		option.setPriority(1);
		//禁用缓存定位数据
		option.disableCache(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 在文本控件中显示定位地址
	 * 
	 * @param location
	 * @param isSuccess
	 */
	public void logMsg(BDLocation location, boolean isSuccess) {
		try {
			// City, district and street are written only for a successful fix, and a failed fix
			// leaves the view's text unchanged. Any exception while building the text is printed
			// and swallowed.
			if (show != null && isSuccess) {
				show.setText(location.getCity() + location.getDistrict()
						+ location.getStreet());
				show.invalidate();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 实现实时位置回调监听
	 * 
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// This first pass marks the fix failed when it is null or carries an empty address
			// string. The type branches below can only downgrade it, and types that are not listed
			// keep this result.
			boolean isSuccess = true;
			if (location == null
					|| String.valueOf(location.getLatitude()).length() <= 0
					|| TextUtils.isEmpty(location.getAddrStr())) {
				isSuccess = false;
			} else {
				isSuccess = true;
			}
			// Collects the text for the log line at the end: the address for GPS or network fixes,
			// or a description for the listed error types.
			StringBuffer sb = new StringBuffer(256);

			// A null result has no type to report; it goes on as a failed fix.
			if (location == null) {
				isSuccess = false;
			} else if (location.getLocType() == BDLocation.TypeGpsLocation) {
				sb.append(location.getAddrStr());
			} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
				sb.append(location.getAddress().city);
				sb.append(location.getAddress().district);
				sb.append(location.getAddress().street);
			} else if (location.getLocType() == BDLocation.TypeServerError) {
				sb.append("\ndescribe : ");
				sb.append("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
				isSuccess = false;
			} else if (location.getLocType() == BDLocation.TypeNetWorkException) {
				sb.append("\ndescribe : ");
				sb.append("网络不同导致定位失败，请检查网络是否通畅");
				isSuccess = false;
			} else if (location.getLocType() == BDLocation.TypeCriteriaException) {
				sb.append("\ndescribe : ");
				sb.append("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
				isSuccess = false;
			}
			// Only a successful fix for a logged-in account is uploaded. User type 2 posts to the
			// anchor endpoint, and every other type posts to the user endpoint.
			if (WoHaiApplication.getAccountInfo() != null && isSuccess) {
				String url = "";
				if (WoHaiApplication.getAccountInfo().getUserType() == 2) {
					url = Constants.ANCHOR_UPDATE_LOCATION;
				} else {
					url = Constants.ACCOUNT_UPDATE_USER_LOCATION;
				}
				// The upload carries city, province, latitude and longitude plus the account uid,
				// which is also passed separately to updateLocation.
				Location locationModule = new Location();
				locationModule.setCity(location.getAddress().city);
				locationModule.setProvince(location.getAddress().province);
				locationModule.setLatitude(location.getLatitude());
				locationModule.setLongitude(location.getLongitude());
				locationModule.setUid(WoHaiApplication.getAccountInfo()
						.getUid());
				Log.d("debug", "" + locationModule);
				// Both callbacks only log the server reply. An encoding error while building the
				// request is printed, and the listener carries on.
				try {
					AccountNet.updateLocation(url, WoHaiApplication
							.getAccountInfo().getUid(), locationModule,
							new BaseHttpCallBack() {

								@Override
								public Context getContext() {
									return null;
								}

								@Override
								public void onServiceSuccess(String result)
										throws JSONException {
									Log.d("debug", "update location success."
											+ "result = " + result);
								}

								@Override
								public void onServiceFailure(int statusCode,
										String msg) {
									Log.e("debug", "update location failure."
											+ "msg = " + msg + " code = "
											+ statusCode);
								}

							});
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			// The callback and the TextView run for failed fixes too, with isSuccess false, so the
			// callback may receive a null location.
			locationCallbaks.refreshLocation(location, isSuccess);
			logMsg(location, isSuccess);
			// Only success is persisted. The preference file and key are both "location", and the
			// value is city followed by district, so city "A" and district "B" store "AB".
			if (isSuccess) {
				context.getSharedPreferences("location", Context.MODE_PRIVATE)
						.edit()
						.putString("location",
								location.getCity() + location.getDistrict())
						.commit();
			}
			Log.e(TAG, sb.toString());
		}
	}

	public void setLocationCallbaks(LocationCallbaks locationCallbaks) {
		this.locationCallbaks = locationCallbaks;
	}

	/**
	 * Receives every fix, successful or not, before the TextView and preferences are updated.
	 */
	public interface LocationCallbaks {
		public void refreshLocation(BDLocation location, boolean isSuccess);
	}

	/**
	 * 将数值转化为距离字符串
	 * 
	 * @param distance
	 *            距离数值
	 * @return
	 */
	public static String getDistanceString(double distance) {
		String str = "";
		// There are three ranges. Above 1000 returns the fixed text "大于1000". Above 1 up to 1000
		// truncates to an integer, so 12.7 gives "12" and 1000 gives "1000". A value of 1 or less,
		// negatives included, is rounded half up to two decimals, so 0.456 gives "0.46".
		if (distance > 1000) {
			str = "大于1000";
		} else if (distance > 1) {
			str = String.valueOf((int) distance);
		} else {
			BigDecimal bigDecimal = new BigDecimal(distance);
			str = String.valueOf(bigDecimal.setScale(2, RoundingMode.HALF_UP)
					.floatValue());
		}
		return str;
	}

}
