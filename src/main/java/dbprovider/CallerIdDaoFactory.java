/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DatabaseModule.provideOrderDao (no processor runs here); DaggerCalriLioComponent calls it
 * for the CallerIDRepository of the caller-ID view model.
 */
package dbprovider;

import app.dao.CallerIdDao;
import com.fensaren.export_db.AppDatabase;

import database.di.DatabaseModule;

import dagger.internal.Preconditions;

public final class CallerIdDaoFactory {
    private CallerIdDaoFactory() {
    }

    public static CallerIdDao provide(DatabaseModule module, AppDatabase appDatabase) {
        return Preconditions.checkNotNullFromProvides(module.provideOrderDao(appDatabase));
    }
}
