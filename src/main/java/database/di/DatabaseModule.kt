/*
 * Hands out the app's Room-style AppDatabase and the seven DAOs drawn from it, with no state of
 * its own. A caller first gets the database from provideAppDatabase with a Context, then passes it
 * to any DAO provider, which just returns the matching accessor's result.
 */
package database.di

import android.content.Context
import app.dao.AutoBatchSettlementDao
import app.dao.CallerIdDao
import app.dao.ElectronicScaleDao
import app.dao.NewDishCategoryDao
import app.dao.NewDishDao
import app.dao.PrintWorkListDao
import app.dao.PrinterDao
import com.fensaren.export_db.AppDatabase

class DatabaseModule {

    /**
     * Delegates fully to AppDatabase.getInstance, so whether one instance is reused is decided
     * there, not here.
     */
    fun provideAppDatabase(context: Context): AppDatabase {
        return AppDatabase.getInstance(context)
    }

    /**
     * The DAO returned follows the return type, not the method name, and the same holds for each
     * provider below.
     */
    fun provideShopDao(appDatabase: AppDatabase): AutoBatchSettlementDao {
        return appDatabase.autoBatchSettlementDao()
    }

    fun provideOrderDao(appDatabase: AppDatabase): CallerIdDao {
        return appDatabase.callerIdDao()
    }

    fun providePrinterDao(appDatabase: AppDatabase): ElectronicScaleDao {
        return appDatabase.electronicScaleDao()
    }

    fun provideReceiptDao(appDatabase: AppDatabase): NewDishCategoryDao {
        return appDatabase.newDishCategoryDao()
    }

    fun provideTaskDao(appDatabase: AppDatabase): NewDishDao {
        return appDatabase.newDishDao()
    }

    fun provideSettingDao(appDatabase: AppDatabase): PrintWorkListDao {
        return appDatabase.printWorkListDao()
    }

    fun provideLogDao(appDatabase: AppDatabase): PrinterDao {
        return appDatabase.printerDao()
    }
}
