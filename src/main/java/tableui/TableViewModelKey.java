/*
 * Hand-written in place of Hilt's generated key module for TableViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks TableViewModel as a Hilt view model.
 */
package tableui;

public final class TableViewModelKey {
    private TableViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
