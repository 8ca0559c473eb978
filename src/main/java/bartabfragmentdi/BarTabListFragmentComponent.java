/*
 * Hand-written in place of Hilt's generated entry point: Hilt_BarTabListFragment has the fragment graph inject a BarTabListFragment through it.
 */
package bartabfragmentdi;

import com.fensaren.module_table.bar_tab.fragment.BarTabListFragment;

public interface BarTabListFragmentComponent {
    void injectBarTabListFragment(BarTabListFragment target);
}
