/*
 * Two callbacks taking a SQLiteDatabase: one on creation, one on version change.
 */
package com.common.evrelin.basic.inter;

import android.database.sqlite.SQLiteDatabase;

public interface DBHelperOpt {
    public void dbOncreate(SQLiteDatabase sdb);

    public void dbUpdate(SQLiteDatabase db,int oldVersion,int newVersion);
}
