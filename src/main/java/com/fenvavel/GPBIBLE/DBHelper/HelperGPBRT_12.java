/*
 * Opens brtable_1_2.sqlite at version 1 and creates the same three tables and four indexes as the
 * source schema, with two changes. read_tables and read_record gain flag_sync_server and
 * flag_deleted columns. read_record's key rdr_no becomes a 24-character text key whose default has
 * a timestamp shape. The tables are created with IF NOT EXISTS.
 */
package com.fenvavel.GPBIBLE.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//SQLiteOpenHelper 상속 받아야 SQLite 사용가능.

public class HelperGPBRT_12 extends SQLiteOpenHelper {

    public HelperGPBRT_12(Context context) {
        //context database_name null version 얀습니다.
        super(context, "brtable_1_2.sqlite", null, 1);

        Log.i("sql", "start?");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 테이블 만들기 같은것들...

        Log.i("HelperMyBIBLE brtable_1_2","onCreate");


        // BOOL is not a SQLite type name, so the flag columns get NUMERIC affinity.
        String tables_sql="CREATE TABLE if not exists `read_tables` ( `rdt_no` INTEGER NOT NULL DEFAULT (1) PRIMARY KEY AUTOINCREMENT, `flag_sync_server` BOOL NOT NULL DEFAULT NO, `flag_deleted` BOOL NOT NULL DEFAULT NO, `hope_start_date` CHAR(10,0) NOT NULL DEFAULT `0000-00-00`, `hope_last_date` CHAR(10,0) NOT NULL DEFAULT `0000-00-00`, `hope_read_su` INTEGER NOT NULL DEFAULT (1), `start_rd_date` CHAR(10,0) NOT NULL DEFAULT ``, `last_rd_date` CHAR(10,0) NOT NULL DEFAULT ``, `one_read_su` INTEGER NOT NULL DEFAULT (0), `valid_sum_read_su` INTEGER NOT NULL DEFAULT (0), `total_read_su` INTEGER NOT NULL DEFAULT (0), `one_reaj_su` INTEGER NOT NULL DEFAULT (0), `valid_sum_reaj_su` INTEGER NOT NULL DEFAULT (0), `total_reaj_su` INTEGER NOT NULL DEFAULT (0))";
        db.execSQL(tables_sql);
        // rdr_no is a text primary key without AUTOINCREMENT, so each insert must supply a
        // distinct value. The default 2000-01-01 00:00:00 0000 is 10+1+8+1+4 = 24 characters, and
        // a second row left on the default would fail the uniqueness constraint.
        String record_sql="CREATE TABLE if not exists `read_record` ( `rdr_no` CHAR(24,0) NOT NULL DEFAULT `2000-01-01 00:00:00 0000` PRIMARY KEY, `rdt_no` INTEGER NOT NULL DEFAULT (1), `flag_sync_server` BOOL NOT NULL DEFAULT NO, `flag_deleted` BOOL NOT NULL DEFAULT NO, `unit_r1` VARCHAR(4,0) NOT NULL DEFAULT `시`, `unit_r2` INTEGER NOT NULL DEFAULT (1), `plus_r2` INTEGER NOT NULL DEFAULT (1), `jang_su` INTEGER NOT NULL DEFAULT (1), `rd_date` CHAR(10,0) NOT NULL DEFAULT `0000-00-00`, `rd_time` CHAR(8,0) NOT NULL DEFAULT `00:00:00`)";
        db.execSQL(record_sql);
        // read_unique is unchanged. It keeps an autoincrement integer key and an integer rdt_no
        // that matches read_tables' integer key.
        String unique_sql="CREATE TABLE  if not exists `read_unique` ( `rdu_no` INTEGER NOT NULL DEFAULT (1) PRIMARY KEY AUTOINCREMENT, `rdt_no` INTEGER NOT NULL DEFAULT (1), `unit_r1` VARCHAR(4,0) NOT NULL DEFAULT `시`, `unit_r2` INTEGER NOT NULL DEFAULT (1), `read_su` INTEGER NOT NULL DEFAULT (1), `jeol_su_per_one` INTEGER NOT NULL DEFAULT (1))";
        db.execSQL(unique_sql);

        // Unlike the tables, these CREATE INDEX statements lack IF NOT EXISTS. On a file that
        // already holds these indexes they throw, and the onCreate transaction rolls back.
        String idx_rr_rdt_no_sql="CREATE INDEX `idx_rr_rdt_no` ON `read_record` (`rdt_no` ASC)";
        db.execSQL(idx_rr_rdt_no_sql);
        String idx_rr_rdt_no12_sql="CREATE INDEX `idx_rr_rdt_no12` ON `read_record` (`rdt_no` ASC, `unit_r1` ASC, `unit_r2` ASC)";
        db.execSQL(idx_rr_rdt_no12_sql);
        String idx_ru_rdt_no_sql="CREATE INDEX `idx_ru_rdt_no` ON `read_unique` (`rdt_no` ASC)";
        db.execSQL(idx_ru_rdt_no_sql);
        String idx_ru_rdt_no12_sql="CREATE INDEX `idx_ru_rdt_no12` ON `read_unique` (`rdt_no` ASC, `unit_r1` ASC, `unit_r2` ASC)";
        db.execSQL(idx_ru_rdt_no12_sql);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only logs; with version 1 fixed in the constructor, this never runs.
        Log.i("HelperMyBIBLE brtable_1_2","onUpgrade");
    }
}
