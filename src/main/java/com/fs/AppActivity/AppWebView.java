/*
 * Configures a WebView for the app's pages: JavaScript, file and DOM storage access, no zoom or
 * cache, software layers unless hardware is requested, and long press swallowed. The constructor
 * loads the url, binds plugins through the abstract joinBase plus the KeyEvent interface, and sets
 * the window id. A page start/finish counter reports the first completed load once through
 * loadInterface.onComplete on KitKat and later; earlier versions get it straight from the
 * constructor. Link following and geolocation are limited to the current page's authority.
 */
package com.fs.AppActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用使用的 webview 基类
 */

@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
public abstract class AppWebView extends WebView {

	private AppKeyEvent keyEvent = new AppKeyEvent();
	// Defaults to the url; a non-null options id overrides it.
	private String id = "null";
	protected Handler handler = new Handler();
	// isFirst lets onComplete fire at most once per view; flag and pageCount track loads in
	// progress.
	private boolean isFirst = true;
	private boolean flag = false;
	private int pageCount = 0;

	private JSONObject options;
	private loadInterface load = null;

	@SuppressWarnings("deprecation")
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public AppWebView(Context ctx, String url, loadInterface load,
			JSONObject options, boolean hardware) {
		super(ctx);
		// 屏蔽滚动条，并取消滚动效果
		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		if (!hardware) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		} else {
			this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
		}

		webSettings.setMediaPlaybackRequiresUserGesture(false);

		this.load = load;

		this.options = options;

		// 允许 file 链接访问其他本地文件
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowFileAccessFromFileURLs(true);

		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			webSettings.setAllowContentAccess(true);
		}

		this.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// 禁用长按监听事件
				return true;
			}
		});
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);// 开启DOM storage API功能
		webSettings.setDatabaseEnabled(true); // 开启database storage API功能
		webSettings.setAppCacheEnabled(true);// 开启Application Caches功能
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setGeolocationEnabled(true);
		String dir = this.getContext().getDir("database", Context.MODE_PRIVATE)
				.getPath();

		webSettings.setGeolocationDatabasePath(dir);

		this.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			// Grants geolocation only when the origin's authority equals the current page's; the
			// final false means the grant is not remembered.
			@Override
			public void onGeolocationPermissionsShowPrompt(String origin,
					GeolocationPermissions.Callback callback) {
				// 只允许当前页面所在站点使用定位
				callback.invoke(origin, sameSite(origin, getUrl()), false);
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}

		});
		// 添加网络链接跳出处理程序
		this.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 其他站点的链接交给浏览器打开，不在带有插件的窗口中加载
				if (sameSite(url, view.getUrl())) {
					view.loadUrl(url);
				} else {
					getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (!flag) {
					flag = true;
				}
				// If two starts come before two finishes the count runs 1, 2, 1, 0, and completion
				// is reported only at 0.
				pageCount++;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (flag) {
					pageCount--;

					if (pageCount <= 0) {
						flag = false;
						if (isFirst) {
							isFirst = false;
							if (load != null) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									load.onComplete((AppWebView) view,
											AppWebView.this.options);
								}
							}
						}
					}

				}

			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				super.onReceivedError(view, errorCode, description, failingUrl);
				// An error ends a load like onPageFinished, so a failed first page still reports
				// completion.
				if (flag) {
					pageCount--;
					if (pageCount <= 0) {
						flag = false;

						if (isFirst) {
							isFirst = false;
							if (load != null) {
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
									load.onComplete((AppWebView) view,
											AppWebView.this.options);
								}
							}

						}
					}

				}
			}

		});
		this.loadUrl(url);
		this.joinBase(this);
		this.addJavascriptInterface(keyEvent, "KeyEvent");
		id = url;
		if (options != null) {
			if (!options.isNull("id")) {
				try {
					id = options.getString("id");
				} catch (JSONException e) {

				}
			}
			// HARDWARE true can switch a software-layer view to a hardware layer; false keeps the
			// layer chosen above.
			if (!options.isNull("HARDWARE")) {
				try {
					if (options.getBoolean("HARDWARE")) {

						this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
					}

				} catch (JSONException e) {
				}
			}

		}
		// Before KitKat the page listeners skip onComplete, so it is called here, synchronously
		// and before the page loads.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			if (load != null) {
				load.onComplete(this, options);
			}
		}

		setKeepScreenOn(true);
		setFocusable(true);
		setFocusableInTouchMode(true);

	}

	public abstract void joinBase(AppWebView view);

	private static boolean sameSite(String url, String page) {
		// Compares URI authorities, e.g. a.com:8080; false when the page has no url yet.
		return page != null && TextUtils.equals(Uri.parse(url).getAuthority(),
				Uri.parse(page).getAuthority());
	}

	// 使用js加载js文件

	public final void joinJS(String file) {
		this.loadUrl("javascript:document.write(\"<script src='" + file
				+ "'><\\/script>\");");
	}

	public final void runScript(final String script) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				final AppWebView view = AppWebView.this;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					view.evaluateJavascript(script, new ValueCallback() {

						@Override
						public void onReceiveValue(Object value) {

						}

					});
				} else {

					view.loadUrl("javascript:" + script);
				}
			}

		});
	}

	public final void sendMsg(String name, String param) {
		// Unlike the activity's sendMsg, name sits in single quotes unescaped and param is
		// inserted as raw JavaScript, so it must be a valid expression such as {a:1} or 'text'.
		runScript("$(document).trigger('" + name + "'," + param + ");");
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	public final String getID() {

		return id;
	}

	public final AppKeyEvent getKeyEvent() {
		return keyEvent;
	}

}
