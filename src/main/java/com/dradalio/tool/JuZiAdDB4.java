/*
 * Same juziad3 table, but the context constructor opens JuZiGoods.db in the app's database
 * directory instead of JuZiAD.db.
 */
package com.dradalio.tool;

import android.content.Context;

import java.io.File;

/**
 * 虚拟物品图标缓存(MyGoosService): 与JuZiAdDB3相同, 但在自己的库文件中
 */
public class JuZiAdDB4 extends JuZiAdDB3 {
	static final String GOODS_DB_NAME = "JuZiGoods.db";

	public JuZiAdDB4(Context context) {
		super(context, context.getDatabasePath(GOODS_DB_NAME));
	}

	public JuZiAdDB4(Context context, File file) {
		super(context, file);
	}
}
