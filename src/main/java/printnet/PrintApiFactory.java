/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * PrintNetworkModule.providePrinterApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package printnet;

import app.printer.api.PrinterApi;

import dagger.internal.Preconditions;

public final class PrintApiFactory {
    private PrintApiFactory() {
    }

    public static PrinterApi provide(PrintNetworkModule module) {
        return Preconditions.checkNotNullFromProvides(module.providePrinterApi());
    }
}
