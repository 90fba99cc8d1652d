/*
 * Base for page-script plugins: each holds the activity it was built with and supplies a name and
 * a destroy step.
 */
package com.fs.AppActivity;

/**
 * Js 插件基类，以 getName() 的名称加入每个窗口
 */
public abstract class BasePlugin {

	private AppActivity activity;

	public BasePlugin(AppActivity activity) {
		this.activity = activity;
	}

	public final AppActivity getActivity() {
		return activity;
	}

	public abstract String getName();

	public abstract void destroy();
}
