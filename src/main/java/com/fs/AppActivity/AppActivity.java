/*
 * Hosts a stack of AppWebView windows in one RelativeLayout, showing only the topmost while lower
 * ones stay alive in views. onCreate sets window flags and orientation, registers the JS plugins
 * in baseList, then builds the first window. Every window created later binds that same plugin
 * list as JavaScript interfaces. open, redirect and closeAndRedirect push a new window once its
 * page has loaded and then trim the stack by mode; closeCurrentView pops one. Most UI work is
 * posted through the shared handler, and keyEvent follows the window most recently created or
 * revealed.
 */
package com.fs.AppActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import com.fs.BasePlugin.ActionCall;
import com.fs.BasePlugin.ajax;
import com.fs.BasePlugin.session;
import com.fs.BasePlugin.shared;
import com.fs.BasePlugin.webSystem;
import com.fs.BasePlugin.webdb;
import com.fs.CallBack.JSCallBack;
import com.fs.FileUtils.FileUtils;
import com.fs.PluginManager.PluginListener;
import com.fs.PluginManager.PluginManager;
import com.fs.update.update;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用的基类，以 webview 窗口承载页面
 */

@SuppressLint("NewApi")
public abstract class AppActivity extends Activity {
	// 创建一个窗口
	public static final int M_OPEN = 0;
	// 重定向当前窗口
	public static final int M_REDIRECT = 1;
	// 关闭所有窗口并在最底层窗口中重定向
	public static final int M_CLOSEANDREDIRECT = 2;
	// 窗口列表
	private List<AppWebView> views = new ArrayList<AppWebView>();
	// 线程队列
	protected Handler handler = new Handler();
	// Js功能列表
	protected List<BasePlugin> baseList = new ArrayList<BasePlugin>();
	//按键事件模块
	protected AppKeyEvent keyEvent;
	//容纳窗口的根Layout
	private RelativeLayout layout;

	boolean isPause = false;

	/**
	 * Synchronous hook: the ActionCall plugin's listener forwards page calls here and hands this
	 * string back to the page.
	 */
	public abstract String onJsAction(String action, String args);

	/**
	 * Asynchronous counterpart; the result returns through the given JSCallBack instead of a
	 * return value.
	 */
	public abstract void onJsAction(String action, String args,
			JSCallBack back);

	/**
	 * Called once per window after its first page load is reported, with the options the window
	 * was opened with.
	 */
	public abstract void onWebLoaded(AppWebView webview, JSONObject options);

	public abstract ScreenInfo getScreenInfo();

	/**
	 * May return null, in which case onCreate falls back to getUrl.
	 */
	public abstract String initUrl();

	public abstract boolean useLocation();

	// 初始化函数
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and requestWindowFeature must run before setContentView at the end of
		// this method, or Android rejects the feature request.
		ScreenInfo info = getScreenInfo();
		// 设置全屏
		if (info.isFullScreen) {
			// 全屏设置，隐藏窗口所有装饰
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// 取消标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置放向
		if (info.direct == ScreenInfo.PORTRAIT) {
			// Any direct value other than these four, such as ScreenInfo.NONE, leaves the
			// orientation unrequested.
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (info.direct == ScreenInfo.LANDSCAPE) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else if (info.direct == ScreenInfo.LANDSCAPE_180) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else if (info.direct == ScreenInfo.PORTRAIT_180) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
		}

		DensityUtil.init(this);

		// 创建基础模块

		// 创建Js调用功能模块

		ActionCall action = new ActionCall(this);

		action.setListener(new PluginListener() {

			@Override
			public String onJsAction(String name, String params) {
				return AppActivity.this.onJsAction(name, params);
			}

			@Override
			public void onJsAction(String name, String params, JSCallBack back) {
				AppActivity.this.onJsAction(name, params, back);
			}

		});

		// Plugins must be joined before the first createWebView, because each window binds
		// baseList once in its constructor; a plugin joined later is not exposed to windows that
		// already exist.
		this.joinBasePlugin(new webSystem(this));
		this.joinBasePlugin(new session(this));
		this.joinBasePlugin(new shared(this));
		this.joinBasePlugin(new webdb(this));
		this.joinBasePlugin(new ajax(this));

		this.joinBasePlugin(action);
		this.joinBasePlugin(new PluginManager(this));
		this.joinBasePlugin(new update(this));
		JSCallBack.set(this);
		// 初始化一个窗口 并加载到页面中

		String url = this.initUrl();
		if (url == null) {
			url = getUrl();
		}
		// This callback only posts onWebLoaded and leaves layout alone, since the first view is
		// added directly below; before KitKat it fires inside the constructor, before views.add,
		// so posting defers it.
		AppWebView view = createWebView(this, url, null, new loadInterface() {
			// 回调事件
			@Override
			public void onComplete(final AppWebView view, final JSONObject options) {
				handler.post(new Runnable() {

					@Override
					public void run() {
						onWebLoaded(view, options);
					}
				});

			}
		});
		// The first window is shown at once, before its page finishes, and becomes index 0, the
		// bottom of the stack.
		views.add(view);
		layout = new RelativeLayout(this);
		setContentView(layout);
		layout.addView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	// 添加一个Js插件
	public final void joinBasePlugin(BasePlugin base) {
		baseList.add(base);
	}

	//获取一个Js插件
	public final BasePlugin getPlugin(Class c) {
		// Matches the exact runtime class, so a subclass instance does not satisfy its parent
		// class; the earliest match wins and null means none.
		for (BasePlugin base : baseList) {
			if (base.getClass().equals(c)) {
				return base;
			}
		}
		return null;
	}

	// 创建一个新的webView
	protected AppWebView createWebView(Context ctx, String url,
			JSONObject options, loadInterface load) {

		// Each window binds every plugin under its getName(); keyEvent switches to the new
		// window's hooks even before that window is shown.
		AppWebView mWebView = new AppWebView(ctx, url, load, options, false) {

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

	public final String urlToFile(String url) {
		String fileUrl = null;
		try {
			fileUrl = FileUtils.getLocalInfo(this).getJSONObject("application")
					.getString("path")
					+ url;
		} catch (JSONException e) {
			fileUrl = "file:///android_asset/www/" + url;
			e.printStackTrace();
		}
		return fileUrl;

	}

	public final String getUrl() {
		String url = null;
		try {
			JSONObject info = FileUtils.getLocalInfo(this).getJSONObject(
					"application");
			// Start page is application.path followed by application.root; null when either key is
			// missing.
			url = info.getString("path") + info.getString("root");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	// 获得当前窗口
	public final AppWebView getCurrentWebView() {
		return views.get(views.size() - 1);
	}

	// 获得上一层窗口
	public final AppWebView getParentWebView() {

		// Throws IndexOutOfBoundsException unless at least two windows exist; check
		// haveParentWebView first.
		return views.get(views.size() - 2);
	}

	// 判断是否有上一层窗口
	public final boolean haveParentWebView() {
		return views.size() >= 2;
	}

	// 打开一个新的窗口
	public final void open(final String url, final JSONObject options,
			final int mode) {
		final AppActivity activity = this;
		// The new window joins views only in its load callback, so until its page loads the old
		// window stays current.
		handler.post(new Runnable() {

			@Override
			public void run() {
				createWebView(activity, url, options, new loadInterface() {

					@Override
					public void onComplete(AppWebView view,
							final JSONObject options) {
						AppActivity.this.onWebLoaded(view, options);
						// The layout holds one child, the visible window, so removing index 0
						// swaps it out; in M_OPEN mode the old window stays in views.
						layout.removeViewAt(0);
						layout.addView(view, new ViewGroup.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
						views.add(view);
						if (mode == AppActivity.M_REDIRECT) {
							// With [A, B, C], opening D gives [A, B, C, D]; redirect removes index
							// size-2, C, leaving [A, B, D].
							AppWebView v = views.remove(views.size() - 2);
							v.destroy();
						} else if (mode == AppActivity.M_CLOSEANDREDIRECT) {
							// On [A, B, C, D] this removes from the bottom until only D remains.
							while (views.size() > 1) {
								AppWebView v = views.remove(0);
								v.destroy();
							}
						}
					}

				});
			}

		});
	}

	// 重定向当前窗口
	public final void redirect(String url, JSONObject options) {
		open(url, options, AppActivity.M_REDIRECT);
	}

	// 关闭所有窗口并重定向主窗口
	public final void closeAndRedirect(String url, JSONObject options) {
		open(url, options, AppActivity.M_CLOSEANDREDIRECT);
	}

	// 动态往当前窗口加载js文件
	public final void loadJS(final String file) {

		// loadJS and reload look up the current window inside the posted task, so they act on
		// whichever window is on top when it runs.
		getCurrentWebView().post(new Runnable() {

			@Override
			public void run() {
				getCurrentWebView().joinJS(file);
			}

		});
	}

	// 重新加载当前页面
	public final void reload() {

		getCurrentWebView().post(new Runnable() {

			@Override
			public void run() {
				getCurrentWebView().reload();
			}

		});
	}

	public final void runScript(String script) {
		// The target window is fixed at call time, not when the posted script runs.
		runScript(getCurrentWebView(), script);
	}

	public final void runScript(final AppWebView view, final String script) {

		handler.post(new Runnable() {

			@Override
			public void run() {
				// The evaluateJavascript result is ignored; before KitKat the script runs as a
				// javascript: URL.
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

	public final void reInstall() {
		handler.post(new Runnable() {

			@Override
			public void run() {

				// Below Android N the installer gets a file URI to update.apk on external storage;
				// from N, update.apk in the app's files dir is shared through FileProvider under
				// the package name plus .fileprovider, with a read grant.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(
							Uri.fromFile(new File(Environment
									.getExternalStorageDirectory().getPath()
									+ "/update.apk")),
							"application/vnd.android.package-archive");
					startActivity(intent);

				} else {
					File file = new File(AppActivity.this.getFilesDir()
							+ "/update.apk");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Uri apkUri = FileProvider.getUriForFile(AppActivity.this,
							AppActivity.this.getPackageName() + ".fileprovider",
							file);
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					intent.setDataAndType(apkUri,
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
			}
		});
	}

	public final void reStart() {

		handler.post(new Runnable() {

			@Override
			public void run() {
				Intent i = AppActivity.this
						.getBaseContext()
						.getPackageManager()
						.getLaunchIntentForPackage(
								AppActivity.this.getBaseContext()
										.getPackageName());
				// CLEAR_TOP finishes activities above the launcher activity if it is already in
				// the task.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}

		});

	}

	public final String getID() {
		// ID of the top window: its url, or the id given in its options.
		AppWebView view = views.get(views.size() - 1);
		return view.getID();
	}

	public AppWebView getAppViewByID(String id) {
		for (AppWebView view : views) {
			// Returns the first match from the bottom; ids can repeat because they default to the
			// url.
			if (view.getID().equals(id)) {
				return view;
			}
		}
		return null;
	}

	public void closeAppViewByID(String id) {
		Iterator<AppWebView> iterator = views.iterator();
		while (iterator.hasNext()) {
			AppWebView view = iterator.next();
			if (view.getID().equals(id)) {
				// The top window goes through closeCurrentView, which only posts its removal and
				// does nothing when it is the last one, so the iteration is undisturbed; every
				// lower match is removed and destroyed at once.
				if (view.equals(views.get(views.size() - 1))) {
					this.closeCurrentView();
				} else {
					iterator.remove();
					view.destroy();
				}

			}
		}
	}

	public final AppWebView getWebViewByIndex(int index) {
		return views.get(index);
	}

	private final void postMsg(AppWebView view, String name, String params) {
		// quote turns name and params into JS string literals, so the page's jQuery handler always
		// receives params as a string.
		runScript(view,"$(document).trigger(" + JSONObject.quote(name) + ","
				+ JSONObject.quote(params) + ");");
	}

	public final void sendMsgTo(String id, String name, String params) {
		AppWebView appview = getAppViewByID(id);
		if (appview != null) {
			postMsg(appview, name, params);
		}
	}

	public final void sendMsg(String name, String params) {
		runScript("$(document).trigger(" + JSONObject.quote(name) + ","
				+ JSONObject.quote(params) + ");");
	}

	// 关闭当前窗口
	public final void closeCurrentView() {
		// With one window this does nothing, so the bottom window is never closed here.
		if (views.size() >= 2) {

			handler.post(new Runnable() {

				@Override
				public void run() {
					// Pops the top window, makes the one beneath the visible child and the
					// key-event target, destroys the popped one, then triggers onResume with
					// params "null" in the revealed page.
					AppWebView view = views.remove(views.size() - 1);
					view.setVisibility(View.GONE);
					AppWebView view1 = views.get(views.size() - 1);
					keyEvent = view1.getKeyEvent();
					layout.removeView(view);
					layout.addView(view1, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
					view.removeAllViews();
					view.destroy();
					postMsg(view1, "onResume", "null");
				}

			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back goes first to the page's onBack hook if one is registered; otherwise it pops a
			// window, and only with a single window does default handling apply.
			boolean b = keyEvent.fire();
			if (b) {
				return true;
			} else {
				if (views.size() > 1) {
					closeCurrentView();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			int keyCode = event.getKeyCode();
			// Each key press reaches the page's onKeyDown hook if registered; its result is
			// ignored, so normal dispatch continues.
			keyEvent.keyDown(keyCode);
		}
		return super.dispatchKeyEvent(event);
	}

	public final void runSync(Runnable runnable) {
		// Runs later on the looper of the thread that created this activity.
		handler.post(runnable);
	}

	@Override
	public void onResume() {
		super.onResume();
		JSCallBack.set(this);
	}

	@Override
	public void onDestroy() {
		// Errors while destroying windows are swallowed so super.onDestroy and each plugin's
		// destroy still run.
		try {
			for (AppWebView view : views) {
				view.destroy();
			}
		} catch (Exception e) {

		}
		super.onDestroy();
		for (BasePlugin base : baseList) {
			base.destroy();
		}
	}

}
