/*
 * Builds rounded GradientDrawable backgrounds with a stroke, either in one solid colour or as a
 * two-colour vertical gradient.
 */
package com.dradalio.tool;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.dradalio.ad.AdConst;

/**
 * 用颜色生成圆角背景
 */
public class ColorTool {
	/**
	 * 纯色圆角背景
	 * @param color 背景色
	 * @param strokeWidth 边框宽度
	 * @param strokeColor 边框颜色
	 * @param radii 四个角的圆角(8个值)
	 */
	public static Drawable getColorDrawable(int color, float strokeWidth, int strokeColor, float[] radii) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		// radii needs eight values, an x/y pair for each corner starting at top-left and going
		// clockwise.
		drawable.setCornerRadii(radii);
		// Stroke width is rounded up: 0.7 becomes 1, while 0 stays 0.
		drawable.setStroke((int) Math.ceil(strokeWidth), strokeColor);
		return drawable;
	}

	/**
	 * 渐变圆角背景: 从color提亮start到color提亮end(见AdConst的各组start/end)
	 * @param reverse true时自下而上渐变(按下状态)
	 */
	public static Drawable getColorDrawable(int color, int start, int end, float strokeWidth, int strokeColor,
			boolean reverse, float[] radii) {
		// reverse makes the gradient run bottom to top; each end colour comes from
		// AdConst.getColor, with start or end passed for all three of its shade arguments.
		GradientDrawable drawable = new GradientDrawable(reverse ? GradientDrawable.Orientation.BOTTOM_TOP
				: GradientDrawable.Orientation.TOP_BOTTOM, new int[] { AdConst.getColor(color, start, start, start),
				AdConst.getColor(color, end, end, end) });
		drawable.setCornerRadii(radii);
		drawable.setStroke((int) Math.ceil(strokeWidth), strokeColor);
		return drawable;
	}
}
