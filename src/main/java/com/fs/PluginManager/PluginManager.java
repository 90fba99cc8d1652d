/*
 * Plugin registered under the name pluginManager; it adds no behaviour, and its destroy step does
 * nothing.
 */
package com.fs.PluginManager;

import com.fs.AppActivity.AppActivity;
import com.fs.AppActivity.BasePlugin;

/**
 * 插件管理
 */
public class PluginManager extends BasePlugin {

	public PluginManager(AppActivity activity) {
		super(activity);
	}

	@Override
	public String getName() {
		return "pluginManager";
	}

	@Override
	public void destroy() {

	}
}
