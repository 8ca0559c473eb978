/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * DishNetworkModule.provideDishApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package dishnet;

import dish.DishApi;

import dagger.internal.Preconditions;

public final class DishApiFactory {
    private DishApiFactory() {
    }

    public static DishApi provide(DishNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideDishApi());
    }
}
