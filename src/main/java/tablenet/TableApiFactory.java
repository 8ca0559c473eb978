/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * TableNetworkModule.provideTableApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package tablenet;

import api.TableApi;

import dagger.internal.Preconditions;

public final class TableApiFactory {
    private TableApiFactory() {
    }

    public static TableApi provide(TableNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideTableApi());
    }
}
