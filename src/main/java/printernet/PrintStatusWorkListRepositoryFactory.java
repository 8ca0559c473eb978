/*
 * Hand-written in place of the factory that Dagger's processor generates for
 * PrinterModule.providePrintStatusWorkListRepository (no processor runs here); DaggerCalriLioComponent calls it.
 */
package printernet;

import com.fensaren.data.printer.work.PrintStatusWorkListRepository;

import dagger.internal.Preconditions;

public final class PrintStatusWorkListRepositoryFactory {
    private PrintStatusWorkListRepositoryFactory() {
    }

    public static PrintStatusWorkListRepository provide(PrinterModule module) {
        return Preconditions.checkNotNullFromProvides(module.providePrintStatusWorkListRepository());
    }
}
