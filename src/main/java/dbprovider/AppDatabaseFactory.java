/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DatabaseModule.provideAppDatabase (no processor runs here); DaggerCalriLioComponent calls it.
 */
package dbprovider;

import android.content.Context;

import com.fensaren.export_db.AppDatabase;

import database.di.DatabaseModule;

import dagger.internal.Preconditions;

public final class AppDatabaseFactory {
    private AppDatabaseFactory() {
    }

    public static AppDatabase provide(DatabaseModule module, Context context) {
        return Preconditions.checkNotNullFromProvides(module.provideAppDatabase(context));
    }
}
