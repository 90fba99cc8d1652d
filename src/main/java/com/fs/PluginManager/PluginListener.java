/*
 * Handles page actions by name, either returning a string or answering through a callback.
 */
package com.fs.PluginManager;

import com.fs.CallBack.JSCallBack;

/**
 * 页面操作调用监听
 */
public interface PluginListener {

	String onJsAction(String name, String params);

	void onJsAction(String name, String params, JSCallBack back);
}
