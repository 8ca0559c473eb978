/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * FenveTixNetworkModule.provideAccountService (no processor runs here); DaggerCalriLioComponent calls it.
 */
package callwaiternet;

import api.AccountService;

import dagger.internal.Preconditions;

public final class FenveTixApiFactory {
    private FenveTixApiFactory() {
    }

    public static AccountService provide(FenveTixNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideAccountService());
    }
}
