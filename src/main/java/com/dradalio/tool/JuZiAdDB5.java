/*
 * Stores the download task list in SQLite, one text-keyed row per task plus the count and act
 * rows. Each lookup returns one column from the first row found for an id.
 */
package com.dradalio.tool;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/**
 * 下载列表数据库(SD卡上的JuZiDown.db)
 * 每行: 编号, 文件长度, 文件名, 下载地址, 状态, 应用id
 * 编号"0"的行记录任务总数, 编号"act"的行记录待上传的安装动作
 */
public class JuZiAdDB5 {
	private SQLiteDatabase db;

	public JuZiAdDB5(File file) {
		File dir = file.getParentFile();
		if (dir != null && !dir.exists())
			dir.mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// id is not a key here, so nothing stops the same id from appearing in several rows.
		db.execSQL("CREATE TABLE IF NOT EXISTS juzidown (id TEXT, length INTEGER, name TEXT, url TEXT, done TEXT, appid TEXT)");
	}

	public void save(String key, long length, String name, String url, String done, String appid) {
		ContentValues values = new ContentValues();
		values.put("id", key);
		values.put("length", length);
		values.put("name", name);
		values.put("url", url);
		values.put("done", done);
		values.put("appid", appid);
		// Always inserts: saving an id that exists adds a second row, and the lookups then read
		// whichever row the query returns first, so callers delete the id before saving it.
		db.insert("juzidown", null, values);
	}

	public void delete(String key) {
		db.delete("juzidown", "id = ?", new String[] { key });
	}

	public long selectLength(String key) {
		Cursor cursor = db.query("juzidown", new String[] { "length" }, "id = ?", new String[] { key }, null, null, null);
		// An absent id gives 0, so an empty list reads its row "0" as a task count of zero.
		long length = 0;
		if (cursor.moveToFirst())
			length = cursor.getLong(0);
		cursor.close();
		return length;
	}

	public String selectName(String key) {
		return selectText("name", key);
	}

	public String selectUrl(String key) {
		return selectText("url", key);
	}

	public String selectDone(String key) {
		return selectText("done", key);
	}

	public String selectAppid(String key) {
		return selectText("appid", key);
	}

	private String selectText(String column, String key) {
		Cursor cursor = db.query("juzidown", new String[] { column }, "id = ?", new String[] { key }, null, null, null);
		// An absent id, or a NULL value in the column, gives null.
		String text = null;
		if (cursor.moveToFirst())
			text = cursor.getString(0);
		cursor.close();
		return text;
	}

	public void closeDB() {
		db.close();
	}
}
