/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DralaRelNetworkModule.provideDralaRelApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package gofoodnet;

import app.dralarel.api.DralaRelApi;

import dagger.internal.Preconditions;

public final class DralaRelApiFactory {
    private DralaRelApiFactory() {
    }

    public static DralaRelApi provide(DralaRelNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideDralaRelApi());
    }
}
