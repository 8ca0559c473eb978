/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DatabaseModule.provideTaskDao (no processor runs here); DaggerCalriLioComponent calls it.
 */
package dbprovider;

import app.dao.NewDishDao;
import com.fensaren.export_db.AppDatabase;

import database.di.DatabaseModule;

import dagger.internal.Preconditions;

public final class NewDishDaoFactory {
    private NewDishDaoFactory() {
    }

    public static NewDishDao provide(DatabaseModule module, AppDatabase appDatabase) {
        return Preconditions.checkNotNullFromProvides(module.provideTaskDao(appDatabase));
    }
}
