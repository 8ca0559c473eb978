/*
 * Hand-written in place of Hilt's generated entry point: Hilt_TableFragment has the fragment graph inject a TableFragment through it.
 */
package tabledi;

import com.fensaren.module_table.ui.tableList.TableFragment;

public interface TableFragmentComponent {
    void injectTableFragment(TableFragment target);
}
