/*
 * Reads and writes tb_mts rows by their string key mts_no. Paging uses SQLite's LIMIT offset,count
 * on newest-key-first order, so offset 20 and number 10 return the 21st to 30th rows. updateMts
 * returns how many rows matched the key.
 */
package com.fenvavel.GPBIBLE.Rooms

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

/**
 * updateMts takes the open flag as an Int because Room stores the entity's Boolean as a 0 or 1
 * integer column.
 */
@Dao
interface DaoMTS {
    //전체 리스트 가져오기
    @Query("SELECT * FROM tb_mts ORDER BY mts_no ASC")
    fun getAll_mythanks(): List<EntityMyThanks>

    //페이징 처리하기
    @Query("SELECT * FROM tb_mts ORDER BY mts_no DESC LIMIT :offset,:number")
    fun getMtsListFromDB_offset(offset: Int, number: Int): List<EntityMyThanks>

    //Mts 입력하기
    @Insert
    fun insertMts(mem: EntityMyThanks)

    //Mts 수정하기
    @Query("UPDATE tb_mts SET mts_modify_time = :tKey, mts_memo = :mts_memo, mts_flag_open = :mts_flag_open WHERE mts_no = :sMtsNo")
    fun updateMts(tKey: String, mts_memo: String, sMtsNo: String, mts_flag_open: Int): Int

    //Mts 하나 삭제하기
    @Query("DELETE FROM tb_mts WHERE mts_no = :sMtsNo")
    fun deleteMts(sMtsNo: String)

    //Mts 전체 삭제하기
    @Query("DELETE FROM tb_mts")
    fun deleteMts_all()

    //Mts count
    @Query("SELECT COUNT(*) FROM tb_mts")
    fun getMtsCount(): Int
}
