/*
 * Room row linking one mts_no to one hashtag, each pair stored once.
 */
package com.fenvavel.GPBIBLE.Rooms

import androidx.room.Entity

@Entity(tableName = "tb_mts_hash", primaryKeys = ["mts_no", "hsh_tag"])
class EntityMtsHash(
    var mts_no: String,
    var hsh_tag: String
)
