/*
 * Hand-written in place of Hilt's generated entry point: Hilt_UnpaidListFragment has the fragment graph inject a UnpaidListFragment through it.
 */
package unpaidinjection;

import com.fensaren.module_order_list.unpaid.UnpaidListFragment;

public interface UnpaidListFragmentComponent {
    void injectUnpaidListFragment(UnpaidListFragment target);
}
