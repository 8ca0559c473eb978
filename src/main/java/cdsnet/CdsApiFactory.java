/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * CdsNetworkModule.provideCalculatorHelper (no processor runs here); DaggerCalriLioComponent calls it.
 */
package cdsnet;

import callservice.CalculatorHelper;

import dagger.internal.Preconditions;

public final class CdsApiFactory {
    private CdsApiFactory() {
    }

    public static CalculatorHelper provide(CdsNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.provideCalculatorHelper());
    }
}
