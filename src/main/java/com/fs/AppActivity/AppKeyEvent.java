/*
 * Keeps the back and key-down callbacks a page registers through the KeyEvent JavaScript
 * interface, which the activity fires from its key handlers; a new registration replaces the old
 * one.
 */
package com.fs.AppActivity;

import android.webkit.JavascriptInterface;

import com.fs.CallBack.JSCallBack;

public class AppKeyEvent {

	private JSCallBack backCallBack = null;

	private JSCallBack keyDownCallBack = null;
	@JavascriptInterface
	public void onBack(String fun) {
		backCallBack = new JSCallBack(fun);
	}
	@JavascriptInterface
	public void onKeyDown(String fun) {
		keyDownCallBack = new JSCallBack(fun);
	}

	public boolean fire() {
		if (backCallBack == null) {
			return false;
		} else {
			if (backCallBack != null)
				backCallBack.call("");
		}

		return true;

	}

	/**
	 * Passes the code as text, e.g. the back key 4 becomes "4", and reports whether a callback
	 * exists.
	 */
	public boolean keyDown(int code) {
		if (keyDownCallBack == null) {
			return false;
		} else {
			if (keyDownCallBack != null)
				keyDownCallBack.call(code + "");
		}
		return true;

	}

}
