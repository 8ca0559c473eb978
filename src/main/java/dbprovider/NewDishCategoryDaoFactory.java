/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DatabaseModule.provideReceiptDao (no processor runs here); DaggerCalriLioComponent calls it.
 */
package dbprovider;

import app.dao.NewDishCategoryDao;
import com.fensaren.export_db.AppDatabase;

import database.di.DatabaseModule;

import dagger.internal.Preconditions;

public final class NewDishCategoryDaoFactory {
    private NewDishCategoryDaoFactory() {
    }

    public static NewDishCategoryDao provide(DatabaseModule module, AppDatabase appDatabase) {
        return Preconditions.checkNotNullFromProvides(module.provideReceiptDao(appDatabase));
    }
}
