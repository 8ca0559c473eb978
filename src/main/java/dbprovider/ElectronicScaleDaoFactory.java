/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DatabaseModule.providePrinterDao (no processor runs here); DaggerCalriLioComponent calls it.
 */
package dbprovider;

import app.dao.ElectronicScaleDao;
import com.fensaren.export_db.AppDatabase;

import database.di.DatabaseModule;

import dagger.internal.Preconditions;

public final class ElectronicScaleDaoFactory {
    private ElectronicScaleDaoFactory() {
    }

    public static ElectronicScaleDao provide(DatabaseModule module, AppDatabase appDatabase) {
        return Preconditions.checkNotNullFromProvides(module.providePrinterDao(appDatabase));
    }
}
