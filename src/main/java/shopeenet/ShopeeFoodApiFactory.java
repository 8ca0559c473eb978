/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * ShopeeFoodNetworkModule.provideShopeeApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package shopeenet;

import shopee.api.ShopeeApi;

import dagger.internal.Preconditions;

public final class ShopeeFoodApiFactory {
    private ShopeeFoodApiFactory() {
    }

    public static ShopeeApi provide(ShopeeFoodNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideShopeeApi());
    }
}
