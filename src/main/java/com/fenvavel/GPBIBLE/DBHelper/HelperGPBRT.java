/*
 * Opens brtable_source.sqlite at version 1 and, the first time the file is created, builds the
 * three tables read_tables, read_record and read_unique. It then adds indexes on read_record and
 * read_unique, keyed by rdt_no alone and by rdt_no with unit_r1 and unit_r2. Both child tables
 * carry an integer rdt_no column of the same type as the read_tables key, but no foreign key is
 * declared.
 */
package com.fenvavel.GPBIBLE.DBHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

//SQLiteOpenHelper 상속 받아야 SQLite 사용가능.

public class HelperGPBRT extends SQLiteOpenHelper {

    /**
     * The file name is fixed here, so every instance opens the same database.
     */
    public HelperGPBRT(Context context) {
        super(context, "brtable_source.sqlite", null, 1);
        Log.i("sql", "start?");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 테이블 만들기 같은것들...

        Log.i("brtable_source.sqlite","onCreate");

        // SQLite ignores sizes such as (10,0) in CHAR and VARCHAR and gives these columns TEXT
        // affinity, so lengths are not enforced. The defaults show the expected forms, such as
        // 0000-00-00 for dates.
        String tables_sql="CREATE TABLE `read_tables` ( `rdt_no` INTEGER NOT NULL DEFAULT (1) PRIMARY KEY AUTOINCREMENT, `hope_start_date` CHAR(10,0) NOT NULL DEFAULT `0000-00-00`, `hope_last_date` CHAR(10,0) NOT NULL DEFAULT `0000-00-00`, `hope_read_su` INTEGER NOT NULL DEFAULT (1), `start_rd_date` CHAR(10,0) NOT NULL DEFAULT ``, `last_rd_date` CHAR(10,0) NOT NULL DEFAULT ``, `one_read_su` INTEGER NOT NULL DEFAULT (0), `valid_sum_read_su` INTEGER NOT NULL DEFAULT (0), `total_read_su` INTEGER NOT NULL DEFAULT (0), `one_reaj_su` INTEGER NOT NULL DEFAULT (0), `valid_sum_reaj_su` INTEGER NOT NULL DEFAULT (0), `total_reaj_su` INTEGER NOT NULL DEFAULT (0))";
        // SQLiteOpenHelper runs onCreate inside a transaction. If any later statement throws,
        // every table here is rolled back and onCreate runs again on the next open.
        db.execSQL(tables_sql);
        String record_sql="CREATE TABLE `read_record` ( `rdr_no` INTEGER NOT NULL DEFAULT (1) PRIMARY KEY AUTOINCREMENT, `rdt_no` INTEGER NOT NULL DEFAULT (1), `unit_r1` VARCHAR(4,0) NOT NULL DEFAULT `시`, `unit_r2` INTEGER NOT NULL DEFAULT (1), `plus_r2` INTEGER NOT NULL DEFAULT (1), `jang_su` INTEGER NOT NULL DEFAULT (1), `rd_date` CHAR(10,0) NOT NULL DEFAULT `0000-00-00`, `rd_time` CHAR(8,0) NOT NULL DEFAULT `00:00:00`)";
        db.execSQL(record_sql);
        String unique_sql="CREATE TABLE `read_unique` ( `rdu_no` INTEGER NOT NULL DEFAULT (1) PRIMARY KEY AUTOINCREMENT, `rdt_no` INTEGER NOT NULL DEFAULT (1), `unit_r1` VARCHAR(4,0) NOT NULL DEFAULT `시`, `unit_r2` INTEGER NOT NULL DEFAULT (1), `read_su` INTEGER NOT NULL DEFAULT (1), `jeol_su_per_one` INTEGER NOT NULL DEFAULT (1))";
        db.execSQL(unique_sql);

        // Indexes come after their tables because CREATE INDEX needs the table to exist. The
        // composite index serves lookups that filter on rdt_no, then unit_r1, then unit_r2, in
        // that leftmost order.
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
        // 버전 1만 있으므로 업그레이드 작업 없음
    }
}
