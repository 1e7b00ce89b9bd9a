/*
 * Caches ad image bytes in SQLite, one row per key with saved length, data and a completion flag,
 * so an interrupted download can resume. Subclasses reuse every method on another table through
 * the package-private constructor, which creates its table if needed.
 */
package com.dradalio.tool;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 广告图标缓存(JuZiAD.db): 每行 key, 已下载长度, 图片数据, 状态(1 完整, 0 部分)
 * 没有SD卡时放在程序私有目录, 否则放在给定的文件
 */
public class JuZiAdDB2 {
	static final String DB_NAME = "JuZiAD.db";
	private final String table;
	private SQLiteDatabase db;

	public JuZiAdDB2(Context context) {
		// Without a file, the database sits in the app's private database directory.
		this(context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null), "juziad2");
	}

	public JuZiAdDB2(Context context, File file) {
		this(open(file), "juziad2");
	}

	JuZiAdDB2(SQLiteDatabase db, String table) {
		this.db = db;
		this.table = table;
		db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id TEXT PRIMARY KEY, length INTEGER, data BLOB, status INTEGER)");
	}

	static SQLiteDatabase open(File file) {
		File dir = file.getParentFile();
		// The parent folder is created first, so a database file in a new folder can be opened.
		if (dir != null && !dir.exists())
			dir.mkdirs();
		return SQLiteDatabase.openOrCreateDatabase(file, null);
	}

	/** 已保存的长度, 没有时为0 */
	public int selectLength(String key) {
		Cursor cursor = db.query(table, new String[] { "length" }, "id = ?", new String[] { key }, null, null, null);
		// An absent key reads as 0, the same as nothing saved.
		int length = cursor.moveToFirst() ? cursor.getInt(0) : 0;
		cursor.close();
		return length;
	}

	/** 已保存的数据, 没有时为null */
	public byte[] select2(String key) {
		Cursor cursor = db.query(table, new String[] { "data" }, "id = ?", new String[] { key }, null, null, null);
		byte[] data = cursor.moveToFirst() ? cursor.getBlob(0) : null;
		cursor.close();
		return data;
	}

	public void save2(String key, int length, byte[] data, int status) {
		ContentValues values = new ContentValues();
		values.put("id", key);
		values.put("length", length);
		values.put("data", data);
		values.put("status", status);
		// replace works on the id primary key, so saving a key again overwrites its row rather
		// than adding a second one.
		db.replace(table, null, values);
	}

	public void delete2(String key) {
		db.delete(table, "id = ?", new String[] { key });
	}

	/** 1 表示有下载完整的图片 */
	public int selectfinde(String key) {
		// Matches only rows saved with status 1; a partial row gives 0.
		Cursor cursor = db.query(table, new String[] { "id" }, "id = ? AND status = 1", new String[] { key }, null, null, null);
		int found = cursor.moveToFirst() ? 1 : 0;
		cursor.close();
		return found;
	}

	public void closeDB() {
		db.close();
	}
}
