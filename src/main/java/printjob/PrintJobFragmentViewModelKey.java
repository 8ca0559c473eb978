/*
 * Hand-written in place of Hilt's generated key module for PrintJobFragmentViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks PrintJobFragmentViewModel as a Hilt view model.
 */
package printjob;

public final class PrintJobFragmentViewModelKey {
    private PrintJobFragmentViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
