/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * PrinterModule.providePrinterApi (no processor runs here); DaggerCalriLioComponent calls it.
 */
package printernet;

import printer.api.PrinterApi;

import dagger.internal.Preconditions;

public final class PrinterApiFactory {
    private PrinterApiFactory() {
    }

    public static PrinterApi provide(PrinterModule module) {
        return Preconditions.checkNotNullFromProvides(module.providePrinterApi());
    }
}
