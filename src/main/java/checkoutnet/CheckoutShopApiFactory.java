/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * CheckoutNetworkModule.providePayDeviceApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package checkoutnet;

import api.PayDeviceApi;

import dagger.internal.Preconditions;

public final class CheckoutShopApiFactory {
    private CheckoutShopApiFactory() {
    }

    public static PayDeviceApi provide(CheckoutNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.providePayDeviceApi());
    }
}
