/*
 * The same cache as JuZiAdDB2 but in table juziad3, so full-screen images and icons can share one
 * database file without key clashes; the methods ending in 3 only forward to the parent's.
 */
package com.dradalio.tool;

import android.content.Context;

import java.io.File;

/**
 * 全屏广告图片缓存, 与JuZiAdDB2同一个库中的另一张表
 */
public class JuZiAdDB3 extends JuZiAdDB2 {
	public JuZiAdDB3(Context context) {
		super(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null), "juziad3");
	}

	public JuZiAdDB3(Context context, File file) {
		super(open(file), "juziad3");
	}

	public int selectLength3(String key) {
		return selectLength(key);
	}

	public byte[] select3(String key) {
		return select2(key);
	}

	public void save3(String key, int length, byte[] data, int status) {
		save2(key, length, data, status);
	}

	public void delete3(String key) {
		delete2(key);
	}
}
