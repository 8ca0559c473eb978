/*
 * Hand-written in place of Hilt's generated key module for PrintStatusViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks PrintStatusViewModel as a Hilt view model.
 */
package printstatus;

public final class PrintStatusViewModelKey {
    private PrintStatusViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
