/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * InventoryNetworkModule.provideInventoryApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package inventorynet;

import inventory.api.InventoryApi;

import dagger.internal.Preconditions;

public final class InventoryApiFactory {
    private InventoryApiFactory() {
    }

    public static InventoryApi provide(InventoryNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideInventoryApi());
    }
}
