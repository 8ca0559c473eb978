/*
 * Runs when a drag ends, and only while the item is pressed. If the item is selected, it raises
 * the view model's loading flags and leaves the positions as they are. Otherwise it stops dragging
 * and puts the drawn position back to point and the anchor back to initialX and initialY.
 */
package app.table.ui

import androidx.compose.runtime.MutableState
import com.fensaren.module_table.view_model.TableViewModel

internal class TableDragEndAction(
    private val viewModel: TableViewModel,
    private val point: Point,
    private val initialX: Int,
    private val initialY: Int,
    private val pressedFlag: MutableState<Boolean>,
    private val selectFlag: MutableState<Boolean>,
    private val dragFlag: MutableState<Boolean>,
    private val dragX: MutableState<Int>,
    private val dragY: MutableState<Int>,
    private val anchorX: MutableState<Int>,
    private val anchorY: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        if (!pressedFlag.value) {
            return
        }
        if (selectFlag.value) {
            viewModel.loadingDialogFlag.value = true
            viewModel.loadingFlag.value = true
        } else {
            dragFlag.value = false
            dragX.value = point.x
            dragY.value = point.y
            anchorX.value = initialX
            anchorY.value = initialY
        }
    }
}
