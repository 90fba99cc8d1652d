/*
 * Caches the display density, which stays 1 until init reads it from a Context.
 */
package com.fs.AppActivity;

import android.content.Context;

/**
 * 保存屏幕密度
 */
public class DensityUtil {

	private static float density = 1;

	public static void init(Context context) {
		density = context.getResources().getDisplayMetrics().density;
	}
}
