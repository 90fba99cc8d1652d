/*
 * Single-method callback that receives a window and its JSON options.
 */
package com.fs.AppActivity;

import org.json.JSONObject;

/**
 * 窗口页面加载完成回调
 */
public interface loadInterface {

	void onComplete(AppWebView view, JSONObject options);
}
