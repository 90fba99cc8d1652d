/*
 * Variant of AppActivity with a hardware-accelerated window and hardware-layer web views. The flag
 * is set before super.onCreate, so it is already on the window when the content view is set;
 * createWebView repeats the base plugin binding with hardware true.
 */
package com.fs.AppActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.WindowManager;

import org.json.JSONObject;

public abstract class HardwareActivity extends AppActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.getWindow()
				.setFlags(
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		super.onCreate(savedInstanceState);
		
	}

	@Override
	protected AppWebView createWebView(Context ctx, String url,
			JSONObject options, loadInterface load) {

		AppWebView mWebView = new AppWebView(ctx, url, load, options, true) {

			@Override
			public void joinBase(AppWebView view) {
				for (BasePlugin base : baseList) {
					view.addJavascriptInterface(base, base.getName());
				}
			}
		};
		keyEvent = mWebView.getKeyEvent();
		return mWebView;
	}
}
