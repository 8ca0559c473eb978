/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * ShopNetworkModule.provideShopSettingApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package shopnet;

import app.shop.net.ShopSettingApi;

import dagger.internal.Preconditions;

public final class ShopApiFactory {
    private ShopApiFactory() {
    }

    public static ShopSettingApi provide(ShopNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideShopSettingApi());
    }
}
