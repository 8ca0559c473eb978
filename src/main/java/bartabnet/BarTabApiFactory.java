/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * BarTabNetworkModule.provideBarTabApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package bartabnet;

import api.BarTabApi;

import dagger.internal.Preconditions;

public final class BarTabApiFactory {
    private BarTabApiFactory() {
    }

    public static BarTabApi provide(BarTabNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideBarTabApi());
    }
}
