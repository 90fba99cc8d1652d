package com.fs.AppActivity;

/**
 * 用于初始化 activity 的屏幕显示方式
 */
public class ScreenInfo {
	// 正方向
	public static final int PORTRAIT = 1;
	// 逆时针90度
	public static final int LANDSCAPE = 0;
	// 逆时针270度
	public static final int LANDSCAPE_180 = 2;
	// 反向竖屏
	public static final int PORTRAIT_180 = 3;
	// 不设置方向
	public static final int NONE = 4;
	// 是否全屏
	public boolean isFullScreen = false;
	// 方向
	public int direct = 0;

	public ScreenInfo(boolean isFullScreen, int direct) {
		this.isFullScreen = isFullScreen;
		this.direct = direct;
	}
}
