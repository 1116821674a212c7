/*
 * Subclass of SQLiteOpenHelper that forwards the create and upgrade callbacks to a DBHelperOpt
 * supplied after construction. The two shorter constructors fall back to db.sqlite at version 1.
 * The framework fires these callbacks on the first open, so setDBOpt must be called before the
 * first getWritableDatabase, or onCreate runs with no DBHelperOpt and creates nothing.
 */
package com.common.evrelin.basic.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.common.evrelin.basic.inter.DBHelperOpt;

/**
 * 本地数据库操作，使用构造方法来初始化，使用dbOpt来进行建表等相关操作
 */
public class DBHelper extends SQLiteOpenHelper {
	private static int db_version = 1;
	private static String db_name = "db.sqlite";

	protected DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	protected DBHelper(Context context, String name) {
		super(context, name, null, db_version);
	}

	protected DBHelper(Context context) {
		super(context, db_name, null, db_version);
	}

	private DBHelperOpt dbOpt;

	public void setDBOpt(DBHelperOpt dbOpt) {
		this.dbOpt = dbOpt;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		if (dbOpt != null)
			dbOpt.dbOncreate(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (dbOpt != null) {
			dbOpt.dbUpdate(db, oldVersion, newVersion);
		}
	}
}
