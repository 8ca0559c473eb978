/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DeliveryNetworkModule.provideDeliveryApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package deliverynet;

import app.delivery.api2.DeliveryApi;

import dagger.internal.Preconditions;

public final class DeliveryApiFactory {
    private DeliveryApiFactory() {
    }

    public static DeliveryApi provide(DeliveryNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideDeliveryApi());
    }
}
