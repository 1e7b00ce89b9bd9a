package com.huawei.hiad.core.data;

/**
 * Constant order fixes each ordinal, so reordering changes any use of ordinal().
 */
public enum  AnimationType{
	
	ANIMATION_OFF,//关闭动画
	
	ROTATE_HORIZONTAL_AXIS,//绕X轴旋转
	
	ANIMATION_ALPHA,//渐变效果
	
	ROTATE_VERTICAL_AXIS,//绕Y轴旋转
	
	TRANSLATE_LEFT,//左移透明消失
	
	TRANSLATE_RIGHT,//右移透明消失
	
	RANDOM//随机
}
