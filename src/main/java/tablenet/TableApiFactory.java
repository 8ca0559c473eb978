/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * TableNetworkModule.provideTableApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package tablenet;

import api.OrderRepository2;

import dagger.internal.Preconditions;

public final class TableApiFactory {
    private TableApiFactory() {
    }

    public static OrderRepository2 provide(TableNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideTableApi());
    }
}
