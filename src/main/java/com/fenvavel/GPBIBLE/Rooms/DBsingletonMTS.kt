/*
 * Room database holding the tb_mts table, shared through a single cached instance in the
 * companion. getInstance builds it on the first call and returns the cached object afterwards, and
 * destroyInstance closes it and clears the cache.
 */
package com.fenvavel.GPBIBLE.Rooms

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [EntityMyThanks::class], version = 1, exportSchema = false)
abstract class DBsingletonMTS : RoomDatabase() {

    abstract fun Dao_mts(): DaoMTS
    companion object {
        private var INSTANCE: DBsingletonMTS? = null

        fun getInstance(context: Context): DBsingletonMTS? {
            if (INSTANCE == null) {
                // The application context keeps the database from holding an Activity, and a
                // version change with no migration drops and recreates the tables.
                INSTANCE = Room.databaseBuilder(
                    context.applicationContext,
                    DBsingletonMTS::class.java, "mts.db"
                )
                    .fallbackToDestructiveMigration()
                    .build()
            }
            return INSTANCE
        }

        /**
         * Closes the database and drops the reference; the next getInstance builds a new database object.
         */
        fun destroyInstance() {
            INSTANCE?.close()
            INSTANCE = null
        }
    }
}
