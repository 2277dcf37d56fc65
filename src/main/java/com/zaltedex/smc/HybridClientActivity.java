package com.zaltedex.smc;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import com.zaltedex.smc.c.SmsObserver;
import com.zaltedex.smc.d.EnvConfig;
import com.zaltedex.smc.d.Logger;
import com.zaltedex.smc.d.HybridManager;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;

/**
 * Cordova host activity for the payment page; the result JSON is returned to the caller under
 * SMC_RETURN_VALUE with SMC_RESULT_CODE.
 */
@SuppressLint("HandlerLeak")
public class HybridClientActivity extends CordovaActivity {

	public static final int SMC_REQUEST_CODE = 1001;
	public static final int SMC_RESULT_CODE = 1002;
	public static final String SMC_RETURN_VALUE = "returnValue";

	Handler handler;
	HybridManager hybridManager;

	private boolean wifiTurnedOn = false;
	// 退出标志
	private boolean finished = false;
	// 起始页是否已加载
	private boolean startUrlLoaded = false;
	private String orderInfo;
	private SmsObserver smsObserver;
	private SharedPreferences prefs;
	private static EnvConfig envConfig;
	String serverUrl = "";

	StringBuffer logBuffer = new StringBuffer();
	Message resultMessage = null;

	// 主线程Handler
	public HybridClientActivity() {
		handler = new ActivityHandler(this);
	}

	@Override
	public void endActivity() {
		super.endActivity();
		this.finish();
	}

	/**
	 * activity退出
	 */
	@Override
	public void finish() {
		// Guards against running twice, since both endActivity and a direct finish() can reach
		// here.
		if (!finished) {
			// A non-null resultMessage means a result was delivered, so the stored order info is
			// cleared. Otherwise an "abnormal exit" message is built so the caller always receives
			// JSON.
			if (resultMessage != null) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("orderInfo", "");
				editor.commit();
			} else {
				resultMessage = new Message();
				resultMessage.obj = "{" + "\"msg\"" + ":\"" + "异常退出" + "\"}";
			}

			Logger.c("test", "退出应用" + (String) resultMessage.obj);
			logBuffer.append("退出应用" + (String) resultMessage.obj);

			final String logMsg = logBuffer.toString();
			// The exit log is sent on a separate thread so finishing is not blocked by network
			// I/O.
			new Thread(new ExitSendTask(this, logMsg)).start();
			try {
				if (smsObserver != null) {
					getContentResolver().unregisterContentObserver(smsObserver);
				}
			} catch (Exception e) {
				// An observer that was never registered is expected here and not logged; any other
				// failure is logged.
				if (!e.getMessage().contains("Receiver not registered")) {
					Logger.a("HybridClientActivity", e);
				}
			}

			Intent intent = new Intent();
			intent.putExtra(SMC_RETURN_VALUE, (String) resultMessage.obj);
			this.setResult(SMC_RESULT_CODE, intent);
			// Cleared before super.finish() so a later call starts without a stale result.
			resultMessage = null;
			this.finished = true;
			super.finish();
		}
	}

	/**
	 * 判断手机是否联网
	 */
	public boolean isConnectNet() {
		boolean isConnect = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo getConnectState = manager.getActiveNetworkInfo();

		if (getConnectState != null && getConnectState.isConnected()) {
			isConnect = true;
		}
		return isConnect;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 检查手机是否开启了wifi，如果没开启就自动开启
		// 如果wifi已连接、手机是启动状态，WifiManager 对象的isWifiEnabled()获取的状态为true；
		// 如果wifi没连接、手机是启动状态，WifiManager 对象的isWifiEnabled()获取的状态为true（在部分手机上获取的是false）；
		// 如果wifi没连接、手机是飞行模式状态，WifiManager 对象的isWifiEnabled()获取的状态为false；
		WifiManager wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
		// Wi-Fi is turned on only when it is off and no MAC address is reported. wifiTurnedOn
		// records that this activity turned it on and is passed to HybridManager.
		if (!wifiManager.isWifiEnabled() && wifiManager.getConnectionInfo().getMacAddress() == null) {
			wifiManager.setWifiEnabled(true);
			wifiTurnedOn = true;
		}

		hybridManager = HybridManager.a(this);

		String stage = this.getIntent().getStringExtra("stage");
		boolean isDebug = this.getIntent().getBooleanExtra("isDebug", false);
		envConfig = EnvConfig.a(stage, isDebug);
		serverUrl = envConfig.b();
		HybridManager.a(this).a(wifiTurnedOn);
		Logger.a(envConfig.a());

		Logger.c("HybridClientActivity",
				"input parameter stage=" + stage + ",isDebug=" + isDebug + ";\n inital smcServerUrl="
						+ serverUrl + ", isDebug=" + envConfig.a());

		// The order info passed in the Intent extras is stored here and cleared again on a normal
		// exit in finish().
		prefs = this.getSharedPreferences("smc_hybrid", MODE_PRIVATE);
		// 获取activity带过来的订单参数信息，存放在SharedPreferences
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				orderInfo = bundle.getString("orderInfo");
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("orderInfo", orderInfo);
				editor.commit();
			}
		}

		// init() creates appView, so the JavaScript interface and loader must come after it.
		super.init();

		ClientAppInterface clientAppInterface = new ClientAppInterface(handler, this, envConfig);
		appView.addJavascriptInterface(clientAppInterface, "clientApp");

		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		envConfig.a(0);
		BridgeLoader loader = new BridgeLoader(this, envConfig, clientAppInterface, logBuffer, appView);

		loader.b(null);
		
		smsObserver = new SmsObserver(this, new SmsCodeListener(this));
		this.getContentResolver()
				.registerContentObserver(Uri.parse("content://sms"), true, smsObserver);

		// The start page loads only when a network is connected; onResume shows the no-network
		// dialog otherwise, and loads it once a network is back.
		if (isConnectNet()) {
			super.loadUrl(Config.getStartUrl());
			startUrlLoaded = true;
		}

	}

	/**
	 * 当activity进入或者返回此画面时调用，未联网时弹出提示
	 */
	@Override
	protected void onResume() {
		// This check runs on every resume, so the dialog returns after the user comes back from
		// network settings still offline.
		if (!isConnectNet()) {
			new AlertDialog.Builder(this).setTitle(getString(DialogText.e))
					.setMessage(DialogText.c)
					.setCancelable(false)
					.setPositiveButton(DialogText.i,
							new NetworkSettingsListener(this))
					.setNegativeButton(DialogText.d,
							new CancelClickListener(this)).create().show();
		} else if (!startUrlLoaded) {
			super.loadUrl(Config.getStartUrl());
			startUrlLoaded = true;
		}
		super.onResume();
	}

	/**
	 * 在UI线程中处理splash画面
	 */
	@Override
	protected void showSplashScreen(int time) {
		runOnUiThread(new SplashRunnable(this));
	}
}
