/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). Sets PrinterStatusService's @Inject fields.
 */
package serviceinjector;

import com.fensaren.calrilio.print.service.PrinterStatusService;
import com.fensaren.data.printer.repository.PrinterRepository;
import com.fensaren.data.printer.work.PrintStatusWorkListRepository;

import user.UserRepository;

public final class PrinterStatusServiceInjector {
    private PrinterStatusServiceInjector() {
    }

    public static void injectUserRepository(PrinterStatusService instance, UserRepository userRepository) {
        instance.userRepository = userRepository;
    }

    public static void injectPrinterRepository(PrinterStatusService instance, PrinterRepository printerRepository) {
        instance.printerRepository = printerRepository;
    }

    public static void injectPrintStatusWorkListRepository(PrinterStatusService instance,
            PrintStatusWorkListRepository printerStatusRepository) {
        instance.printerStatusRepository = printerStatusRepository;
    }
}
