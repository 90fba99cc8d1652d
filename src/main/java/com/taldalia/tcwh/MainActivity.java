/*
 * Launch window that asks for location, SMS and storage permissions, starts a shared location
 * client, and answers the page's location action as a longitude,latitude string. The synchronous
 * form returns the last stored position, while the callback form waits for a position delivered
 * through a listener.
 */
package com.taldalia.tcwh;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.baidu.location.BDLocation;
import com.fs.AppActivity.AppWebView;
import com.fs.AppActivity.HardwareActivity;
import com.fs.AppActivity.ScreenInfo;
import com.fs.CallBack.JSCallBack;
import com.taldalia.TCOA.BDLoaction.LocationChangeListener;
import com.taldalia.TCOA.BDLoaction.MainApp;

import org.json.JSONObject;

/**
 * 应用启动窗口
 */
public class MainActivity extends HardwareActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runtime permission requests exist only from API 23; on older releases the permissions
		// are granted at install.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
					Manifest.permission.SEND_SMS, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
		}
		if (useLocation()) {
			MainApp.geoBD.mLocationClient.start();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// onCreate can start the client before the permission is granted, so it is started again
		// once fine location is granted, whatever the other results.
		if (useLocation() && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			MainApp.geoBD.mLocationClient.start();
		}
	}

	@Override
	public String onJsAction(String action, String args) {
		if (action.equals("location")) {
			// Reads fields on the shared location object, so the answer is whatever position was
			// stored last, for example 116.4,39.9.
			return MainApp.geoBD.longitudeBD + "," + MainApp.geoBD.latitudeBD;
		}
		return null;
	}

	@Override
	public void onJsAction(String action, String args, final JSCallBack back) {
		if (action.equals("location")) {
			MainApp.geoBD.Location(new LocationChangeListener() {
				@Override
				public void LocationChange(BDLocation location) {
					back.call(location.getLongitude() + "," + location.getLatitude());
				}
			});
		} else {
			// Other actions reuse the synchronous handler, so an unknown action calls back with
			// null.
			back.call(onJsAction(action, args));
		}
	}

	@Override
	public void onWebLoaded(AppWebView webview, JSONObject options) {
	}

	@Override
	public ScreenInfo getScreenInfo() {
		return new ScreenInfo(false, ScreenInfo.PORTRAIT);
	}

	@Override
	public String initUrl() {
		return null;
	}

	@Override
	public boolean useLocation() {
		return true;
	}
}
