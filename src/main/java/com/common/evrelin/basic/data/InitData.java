/*
 * Carries the parameters for opening a SQLite database: context, database name and version, a
 * helper type fixed to DBHelperType.INITALL by the constructor, and an operation type that
 * defaults to DBOptType.INITHELPER. Only dbOpt and dbOptType can change after construction.
 */
package com.common.evrelin.basic.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.common.evrelin.basic.define.DBHelperType;
import com.common.evrelin.basic.define.DBOptType;
import com.common.evrelin.basic.inter.DBHelperOpt;

/**
 * 数据库初始化参数：dbHelperType为构建类型，dbOptType为操作方式
 */
public class InitData {
	private Context context;
	private String name;
	private int version;
	private int dbHelperType;
	/**
	 * No setter or constructor argument assigns factory, so getFactory always returns null.
	 */
	private SQLiteDatabase.CursorFactory factory;
	private DBHelperOpt dbOpt;
	private int dbOptType = DBOptType.INITHELPER;

	/**
	 * 以数据库名称和版本初始化，cursorFactory为空
	 */
	public InitData(Context context, String name, int version) {
		this.context = context;
		this.name = name;
		this.version = version;
		this.dbHelperType = DBHelperType.INITALL;
	}

	public Context getContext() {
		return context;
	}

	public String getName() {
		return name;
	}

	public int getVersion() {
		return version;
	}

	public int getDBHelperType() {
		return dbHelperType;
	}

	public SQLiteDatabase.CursorFactory getFactory() {
		return factory;
	}

	public DBHelperOpt getDbOpt() {
		return dbOpt;
	}

	public void setDbOpt(DBHelperOpt dbOpt) {
		this.dbOpt = dbOpt;
	}

	public int getDbOptType() {
		return dbOptType;
	}

	public void setDbOptType(int dbOptType) {
		this.dbOptType = dbOptType;
	}
}
