/*
 * Hand-written in place of Hilt's generated key module for MoneyOperateListViewModel (no processor runs here): its
 * entry in the activity graph's view-model keys marks MoneyOperateListViewModel as a Hilt view model.
 */
package money;

public final class MoneyOperateListViewModelKey {
    private MoneyOperateListViewModelKey() {
    }

    public static boolean provide() {
        return true;
    }
}
