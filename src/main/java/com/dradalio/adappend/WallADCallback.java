package com.dradalio.adappend;

/**
 * WallAD 购买物品的结果：success 已购买（或早已拥有），defeated 未购买
 */
public interface WallADCallback {
	void success();

	void defeated();
}
