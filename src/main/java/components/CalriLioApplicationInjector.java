/*
 * Hand-written in place of what Hilt's processor would generate (no annotation processor runs
 * here). Sets the Application's @Inject fields.
 */
package components;

public final class CalriLioApplicationInjector {
    private CalriLioApplicationInjector() {
    }

    public static void injectAutoPrintManager(com.fensaren.calrilio.CalriLioApplication instance,
            com.fensaren.calrilio.print.AutoPrintManager autoPrintManager) {
        instance.autoPrintManager = autoPrintManager;
    }
}
