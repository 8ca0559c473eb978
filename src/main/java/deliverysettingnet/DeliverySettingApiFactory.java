/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DeliverySettingNetworkModule.provideSessionService (no processor runs here); DaggerCalriLioComponent calls it.
 */
package deliverysettingnet;

import api.SessionService;

import dagger.internal.Preconditions;

public final class DeliverySettingApiFactory {
    private DeliverySettingApiFactory() {
    }

    public static SessionService provide(DeliverySettingNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideSessionService());
    }
}
