/*
 * Room row for one tb_mts entry, keyed by the string mts_no, with its Boolean flags stored as
 * integer columns.
 */
package com.fenvavel.GPBIBLE.Rooms

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tb_mts")
class EntityMyThanks(
    @PrimaryKey
    var mts_no: String,
    var mts_create_time: String,
    var mts_modify_time: String,
    var mts_flag_open: Boolean,
    var mts_flag_sync_server: Boolean,
    var mts_flag_deleted: Boolean,
    var mts_memo: String,
    var mts_etc: String
) {
}
