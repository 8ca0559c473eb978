/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * OperatorNetworkModule.provideUserApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package operatornet;

import api.UserApi;

import dagger.internal.Preconditions;

public final class OperatorApiFactory {
    private OperatorApiFactory() {
    }

    public static UserApi provide(OperatorNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideUserApi());
    }
}
