package com.fs.AppActivity;

import android.webkit.JavascriptInterface;

import com.fs.CallBack.JSCallBack;

public class AppKeyEvent {

	private JSCallBack back = null;

	private JSCallBack back1 = null;
	@JavascriptInterface
	public void onBack(String fun) {
		back = new JSCallBack(fun);
	}
	@JavascriptInterface
	public void onKeyDown(String fun) {
		back1 = new JSCallBack(fun);
	}

	public boolean fire() {
		if (back == null) {
			return false;
		} else {
			if (back != null)
				back.call("");
		}

		return true;

	}

	public boolean keyDown(int code) {
		if (back1 == null) {
			return false;
		} else {
			if (back1 != null)
				back1.call(code + "");
		}
		return true;

	}

}
