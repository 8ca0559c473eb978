/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * FenveTixNetworkModule.provideFenveTixApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package callwaiternet;

import fenvetix.api.FenveTixApi;

import dagger.internal.Preconditions;

public final class FenveTixApiFactory {
    private FenveTixApiFactory() {
    }

    public static FenveTixApi provide(FenveTixNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideFenveTixApi());
    }
}
