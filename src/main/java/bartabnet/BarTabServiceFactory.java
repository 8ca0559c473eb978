/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * BarTabNetworkModule.provideBarTabService (no processor runs here); DaggerCalriLioComponent calls it.
 */
package bartabnet;

import api.BarTabApi;

import dagger.internal.Preconditions;

public final class BarTabServiceFactory {
    private BarTabServiceFactory() {
    }

    public static BarTabApi provide(BarTabNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideBarTabService());
    }
}
