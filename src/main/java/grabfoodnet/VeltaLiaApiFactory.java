/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * VeltaLiaNetworkModule.provideMerchantApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package grabfoodnet;

import app.delivery.api.MerchantApi;

import dagger.internal.Preconditions;

public final class VeltaLiaApiFactory {
    private VeltaLiaApiFactory() {
    }

    public static MerchantApi provide(VeltaLiaNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideMerchantApi());
    }
}
