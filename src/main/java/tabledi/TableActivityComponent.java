/*
 * Hand-written in place of Hilt's generated entry point: Hilt_TableActivity has the activity graph inject a TableActivity through it.
 */
package tabledi;

import com.fensaren.module_table.ui.tableList.TableActivity;

public interface TableActivityComponent {
    void injectTableActivity(TableActivity target);
}
