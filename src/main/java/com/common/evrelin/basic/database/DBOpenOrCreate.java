/*
 * Opens or creates a private database file through Context in every constructor, with no
 * SQLiteOpenHelper, and handles versioning by hand in setDBOpt. If opening fails, database stays
 * null, so setDBOpt does nothing and getDatabase returns null.
 */
package com.common.evrelin.basic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Toast;

import com.common.evrelin.basic.inter.DBHelperOpt;

/**
 * 本地数据库操作，该类只含数据库打开或创建功能。与DBHelper功能相同。
 */
public class DBOpenOrCreate {
	private int newVersion = 1;
	private Context mContext;
	private String db_name = "db.sqlite";
	private SQLiteDatabase database;
	private SQLiteDatabase.CursorFactory factory;

	protected DBOpenOrCreate(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		this.mContext = context;
		this.db_name = name;
		this.newVersion = version;
		this.factory = factory;
		openDatabase();
	}

	protected DBOpenOrCreate(Context context, String name) {
		this.mContext = context;
		this.db_name = name;
		openDatabase();
	}

	protected DBOpenOrCreate(Context context) {
		this.mContext = context;
		openDatabase();
	}

	/**
	 * 打开或创建数据库，失败时提示错误
	 */
	private void openDatabase() {
		try {
			database = mContext.openOrCreateDatabase(db_name,
					Context.MODE_PRIVATE, factory);
		} catch (Exception ex) {
			// Shows the error as a toast instead of throwing, so construction still succeeds.
			Toast.makeText(mContext, "打开或创建数据库错误:" + ex, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * 对已打开或创建好的数据库执行建表操作并进行版本修整
	 * 
	 * @param dbOpt
	 */
	public void setDBOpt(DBHelperOpt dbOpt) {
		if (dbOpt != null) {
			if (database != null) {
				// This runs on every setDBOpt call, not only when the file is first created, so
				// the create statements have to tolerate tables that already exist.
				dbOpt.dbOncreate(database);
				int oldVersion = database.getVersion();
				// A newly created file reports SQLite's default version 0. With newVersion 1,
				// dbUpdate(db, 0, 1) runs and the version is then stored as 1, so the next open
				// skips the upgrade.
				if (oldVersion != newVersion) {
					dbOpt.dbUpdate(database, oldVersion, newVersion);
					database.setVersion(newVersion);
				}
			}
		}
	}

	/**
	 * 获取数据库操作对象
	 * 
	 * @return
	 */
	public SQLiteDatabase getDatabase() {
		return database;
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (database != null)
			database.close();
	}
}
