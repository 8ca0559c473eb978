/*
 * Hand-written in place of Hilt's generated entry point: Hilt_MoveTableActivity has the activity graph inject a MoveTableActivity through it.
 */
package movetabledi;

import com.fensaren.module_table.ui.moveTable.MoveTableActivity;

public interface MoveTableActivityComponent {
    void injectMoveTableActivity(MoveTableActivity target);
}
