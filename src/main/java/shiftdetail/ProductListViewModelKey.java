/*
 * Hand-written in place of Hilt's generated key module for ProductListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks ProductListViewModel as a Hilt view model.
 */
package shiftdetail;

public final class ProductListViewModelKey {
    private ProductListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
