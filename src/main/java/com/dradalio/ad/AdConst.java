/*
 * Holds shared sizes, color values and banner placement for the ad views. Most colors are either
 * fixed signed ARGB integers or are built once at class load through getColor; with zero offsets,
 * getColor returns the given RGB as a fully opaque color. LOCATION_X, LOCATION_Y and
 * LOCATION_VALUE are mutable static state. LOCATION_CUSTOM writes them, and every reader in the
 * process shares them.
 */
package com.dradalio.ad;

import android.graphics.Color;
import android.view.Gravity;

public class AdConst 
{
	/*Image 圆角图片每个边的大小*/
	public final static int lbutton_start = 1; 
	public final static int lbutton_end = 128;
	public final static int lbutton2_start = 128; 
	public final static int lbutton2_end = 16;
	/*Image 背景图片每个边的大小*/
	public final static int gole_start = 53; 
	public final static int gole_end = 53;
	/*Image 按钮图片每个边的大小*/
	public final static int button_start = 32; 
	public final static int button_end = 64;
	/*Image 背景图片每个边的大小*/
	public final static int bg_start = 64; 
	public final static int bg_end = 32;
	/*Image 内页图片每个边的大小*/
	public final static int content_start = 80; 
	public final static int content_end = 96;
	/**
	 * getColor is a static method declared lower in the class, and a static initializer can still
	 * call it. Example: getColor(0xFF0000,0,0,0) splits the value into 255, 0 and 0 and returns
	 * opaque red through Color.argb.
	 */
	public final static int COLOR_RED = getColor(0xFF0000,0,0,0);

	public final static int COLOR_BLUE = getColor(0xFF7F00,0,0,0);

	public final static int COLOR_CLARITY = -11382446;
	public final static int COLOR_CLARITYS = -5658455;
	/*游戏/应用名称颜色*/
	public final static int COLOR_GRAYNAME = -12434878;
	/*游戏/应用标签颜色*/
	public final static int COLOR_GRAYPUY = -11382190;
	/*按钮背景*/
	public final static int COLOR_BLACK_SHADOW = -13421773;
	/*线颜色*/
	public final static int COLOR_BLACK = -16777216;
	/*游戏安装颜色*/
	public final static int COLOR_GREEN = -6488669;
	/*下载管理顶部颜色*/
	public final static int COLOR_DOWEN_TOP = -16161870;
	/*下载管理背景颜色*/
	public final static int COLOR_DOWEN_BEIJING = -2960430;
	/*下载管理顶部颜色*/
	public final static int COLOR_DOWEN_BANNER = -3942938;
	/*下载按钮背景颜色*/
	public final static int COLOR_DOWEN_BUTTON = -2139917965;
	/*下载管理工具颜色*/
	public final static int COLOR_DOWEN_XIAZAIGUANLI = getColor(0x4c4c4c,0,0,0);
	/*下载管理背景颜色*/
	public final static int COLOR_DOWEN_GRAY = getColor(0x4c4c4c,0,0,0);
	/*下载管理主内容颜色*/
	public final static int COLOR_WHITE = getColor(0xffffff,0,0,0);
	/**
	 * These two are literal ARGB values with a partial alpha byte, unlike getColor results, which
	 * are always fully opaque.
	 */
	public final static int COLOR_WHITE_CLARITYS = 0x10000000;
	public final static int COLOR_WHITE_CLARITYWED = 0x50ffffff;
	/*加载灰色颜色*/
	public final static int COLOR_GRAY = getColor(0xdddddd,0,0,0);
	public final static int COLOR_THEMEN = -10197916;
	public final static int COLOR_ZHONG = getColor(0x777777,0,0,0);

	public final static int COLOR_ORANGE = -10092544;
	public final static int COLOR_ORANGEBUTTEN = -673710;
	public final static int COLOR_ORANGEBUTTENWALL = -805041;
	public final static int COLOR_ORANGEBUTTEN1 = getColor(0xff6600,0,0,0);
	public final static int COLOR_ORANGEBUTTEN2 = getColor(0xfff8d2,0,0,0);
	public final static int COLOR_ORANGEBUTTEN3 = getColor(0xffe742,0,0,0);
	/*加载边框颜色*/
	public final static int COLOR_BIAN = getColor(0xd48129,0,0,0);
	public final static int COLOR_WHITE_CLARITY = getColor(0xf1f1f1,0,0,0);

	public final static int COLOR_CONTENT1 = getColor(0xff6600,0,0,0);
	public final static int COLOR_CONTENT2 = getColor(0xf1f1f1,0,0,0);

	public final static int LOCATION_TOP = Gravity.TOP; // 顶部
	public final static int LOCATION_BOTTOM = Gravity.BOTTOM; // 底部
	public final static int LOCATION_LEFT_TOP = Gravity.LEFT | Gravity.TOP; // 左上
	public final static int LOCATION_RIGHT_TOP = Gravity.RIGHT | Gravity.TOP; // 右上
	public final static int LOCATION_LEFT_BOTTOM = Gravity.LEFT | Gravity.BOTTOM; // 左下
	public final static int LOCATION_RIGHT_BOTTOM = Gravity.RIGHT | Gravity.BOTTOM; // 右下
	public final static int LOCATION_CENTER = Gravity.CENTER; // 中心
	/**
	 * These are not final, so LOCATION_CUSTOM overwrites them and any later reader sees the values
	 * from the last call.
	 */
	public static int LOCATION_X = 0;
	public static int LOCATION_Y = 0;
	public static int LOCATION_VALUE = LOCATION_LEFT_TOP;
	public static String changdata ="0";
	/**
	 * Stores a custom position and gravity into the shared static fields and returns the fixed
	 * value 100 whatever the input. No range check is done, so negative coordinates are stored as
	 * given. The method is not synchronized, so concurrent callers can leave x, y and gravity from
	 * different calls.
	 */
	public static int LOCATION_CUSTOM(int location, int x, int y)
	{
		LOCATION_X = x;
		LOCATION_Y = y;
		LOCATION_VALUE = location;
		return 100;
	}
	/**
	 * 颜色混合
	 * @param RGB 原本颜色
	 * @param R 红色
	 * @param G 绿色
	 * @param B 蓝色
	 * @return 返回一个新颜色
	 */
	public static int getColor(int RGB,int R, int G, int B)
	{
		// Unpacks RGB into red, green and blue bytes; the shifts and masks drop any alpha bits in
		// the top byte.
		int mColor[] = new int[3];
		mColor[0] = (RGB >> 16) & 0xFF;
		mColor[1] = (RGB >> 8) & 0xFF;
		mColor[2] = (RGB >> 0) & 0xFF;
		
		// Adds signed per-channel offsets, then clamps each channel to 0..255, so a color can be
		// lightened or darkened without wrapping. Example: 0x4c4c4c with R=+200 gives 76+200=276
		// for red, which is clamped to 255.
		mColor[0] += R;
		mColor[1] += G;
		mColor[2] += B;
		
		if (mColor[0] < 0) mColor[0] = 0;
		if (mColor[1] < 0) mColor[1] = 0;
		if (mColor[2] < 0) mColor[2] = 0;
		
		if (mColor[0] > 255) mColor[0] = 255;
		if (mColor[1] > 255) mColor[1] = 255;
		if (mColor[2] > 255) mColor[2] = 255;
		
		// Alpha is always forced to 255, so every result is opaque.
		return Color.argb(255, mColor[0], mColor[1], mColor[2]);
	}
}
