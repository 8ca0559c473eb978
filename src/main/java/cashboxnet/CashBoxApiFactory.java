/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * CashBoxNetworkModule.provideCashDrawerApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package cashboxnet;

import app.cashdrawer.api.CashDrawerApi;

import dagger.internal.Preconditions;

public final class CashBoxApiFactory {
    private CashBoxApiFactory() {
    }

    public static CashDrawerApi provide(CashBoxNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideCashDrawerApi());
    }
}
