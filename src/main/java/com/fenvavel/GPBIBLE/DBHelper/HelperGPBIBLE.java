/*
 * Opens a SQLite database file whose name the caller passes, at schema version 1; onCreate only
 * logs, so a newly created file gets no tables.
 */
package com.fenvavel.GPBIBLE.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//SQLiteOpenHelper 상속 받아야 SQLite 사용가능.

public class HelperGPBIBLE extends SQLiteOpenHelper {

    /**
     * A null cursor factory means default cursors; since 1 is the only version, onUpgrade is not
     * called until this number rises.
     */
    public HelperGPBIBLE(Context context, String dbName) {
        super(context, dbName, null, 1);
        Log.i("sql", "start?");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.i("HelperGPBIBLE","onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 버전 1만 있으므로 업그레이드 작업 없음
    }
}
