/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DatabaseModule.provideSettingDao (no processor runs here); DaggerCalriLioComponent calls it.
 */
package dbprovider;

import app.dao.PrintWorkListDao;
import com.fensaren.export_db.AppDatabase;

import database.di.DatabaseModule;

import dagger.internal.Preconditions;

public final class PrintWorkListDaoFactory {
    private PrintWorkListDaoFactory() {
    }

    public static PrintWorkListDao provide(DatabaseModule module, AppDatabase appDatabase) {
        return Preconditions.checkNotNullFromProvides(module.provideSettingDao(appDatabase));
    }
}
