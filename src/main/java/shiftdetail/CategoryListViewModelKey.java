/*
 * Hand-written in place of Hilt's generated key module for CategoryListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks CategoryListViewModel as a Hilt view model.
 */
package shiftdetail;

public final class CategoryListViewModelKey {
    private CategoryListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
