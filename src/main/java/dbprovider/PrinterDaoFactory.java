/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DatabaseModule.provideLogDao (no processor runs here); DaggerCalriLioComponent calls it.
 */
package dbprovider;

import app.dao.PrinterDao;
import com.fensaren.export_db.AppDatabase;

import database.di.DatabaseModule;

import dagger.internal.Preconditions;

public final class PrinterDaoFactory {
    private PrinterDaoFactory() {
    }

    public static PrinterDao provide(DatabaseModule module, AppDatabase appDatabase) {
        return Preconditions.checkNotNullFromProvides(module.provideLogDao(appDatabase));
    }
}
