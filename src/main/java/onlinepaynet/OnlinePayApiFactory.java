/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * OnlinePayNetworkModule.providePaymentApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package onlinepaynet;

import app.payment.api.PaymentApi;

import dagger.internal.Preconditions;

public final class OnlinePayApiFactory {
    private OnlinePayApiFactory() {
    }

    public static PaymentApi provide(OnlinePayNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.providePaymentApi());
    }
}
