/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * CheckoutNetworkModule.provideCheckoutService (no processor runs here); DaggerCalriLioComponent calls it.
 */
package checkoutnet;

import api.CheckoutService;

import dagger.internal.Preconditions;

public final class CheckoutApiFactory {
    private CheckoutApiFactory() {
    }

    public static CheckoutService provide(CheckoutNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideCheckoutService());
    }
}
