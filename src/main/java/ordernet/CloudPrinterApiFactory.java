/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * OrderNetworkModule.providePrintApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package ordernet;

import app.evlatra.PrintApi;

import dagger.internal.Preconditions;

public final class CloudPrinterApiFactory {
    private CloudPrinterApiFactory() {
    }

    public static PrintApi provide(OrderNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.providePrintApi());
    }
}
