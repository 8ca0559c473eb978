/*
 * Hand-written in place of Hilt's generated key module for PrintJobViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks PrintJobViewModel as a Hilt view model.
 */
package printjob;

public final class PrintJobViewModelKey {
    private PrintJobViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
