/*
 * Hand-written in place of Hilt's generated key module for TipsListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks TipsListViewModel as a Hilt view model.
 */
package tips;

public final class TipsListViewModelKey {
    private TipsListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
