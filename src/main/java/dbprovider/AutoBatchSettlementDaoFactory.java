/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DatabaseModule.provideShopDao (no processor runs here); DaggerCalriLioComponent calls it.
 */
package dbprovider;

import app.dao.AutoBatchSettlementDao;
import com.fensaren.export_db.AppDatabase;

import database.di.DatabaseModule;

import dagger.internal.Preconditions;

public final class AutoBatchSettlementDaoFactory {
    private AutoBatchSettlementDaoFactory() {
    }

    public static AutoBatchSettlementDao provide(DatabaseModule module, AppDatabase appDatabase) {
        return Preconditions.checkNotNullFromProvides(module.provideShopDao(appDatabase));
    }
}
