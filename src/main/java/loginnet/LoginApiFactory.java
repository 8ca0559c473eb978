/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * LoginNetworkModule.provideUserApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package loginnet;

import app.api.user.UserApi;

import dagger.internal.Preconditions;

public final class LoginApiFactory {
    private LoginApiFactory() {
    }

    public static UserApi provide(LoginNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideUserApi());
    }
}
