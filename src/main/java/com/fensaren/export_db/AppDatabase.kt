/*
 * The app's Room database (app_db.db): printers and their print jobs, the dish menu cache, caller
 * ids, the electronic scale and batch settlements. One instance per process, opened on first use;
 * clear closes it so that the next use opens the file again (after it was deleted).
 */
package com.fensaren.export_db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import app.dao.AutoBatchSettlementDao
import app.dao.CallerIdDao
import app.dao.ElectronicScaleDao
import app.dao.NewDishCategoryDao
import app.dao.NewDishDao
import app.dao.PrintWorkListDao
import app.dao.PrinterDao
import com.fensaren.export_db.entity.AutoBatchSettlementEntity
import com.fensaren.export_db.entity.CallerIDEntity
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ElectronicScaleEntity
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.export_db.entity.PrintWorkListEntity
import com.fensaren.export_db.entity.PrinterEntity

@Database(
    entities = [
        PrinterEntity::class,
        PrintWorkListEntity::class,
        DishModelEntity::class,
        NewDishCategoryEntity::class,
        CallerIDEntity::class,
        ElectronicScaleEntity::class,
        AutoBatchSettlementEntity::class,
    ],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun printerDao(): PrinterDao
    abstract fun printWorkListDao(): PrintWorkListDao
    abstract fun newDishDao(): NewDishDao
    abstract fun newDishCategoryDao(): NewDishCategoryDao
    abstract fun callerIdDao(): CallerIdDao
    abstract fun electronicScaleDao(): ElectronicScaleDao
    abstract fun autoBatchSettlementDao(): AutoBatchSettlementDao

    companion object {
        const val DATABASE_NAME = "app_db.db"

        @Volatile
        private var instance: AppDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): AppDatabase {
            return instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, DATABASE_NAME)
                    .fallbackToDestructiveMigration()
                    .build()
                    .also { instance = it }
            }
        }

        /**
         * Closes the open database, if any, so that the next getInstance opens the file anew.
         */
        @JvmStatic
        fun clear(context: Context) {
            synchronized(this) {
                instance?.close()
                instance = null
            }
        }
    }
}
