/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * OrderNetworkModule.provideOrderApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package ordernet;

import app.evlatra.OrderApi;

import dagger.internal.Preconditions;

public final class OrderApiFactory {
    private OrderApiFactory() {
    }

    public static OrderApi provide(OrderNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideOrderApi());
    }
}
