/*
 * Turns dragging on when a drag starts, but only if the item is already pressed; the start offset
 * is ignored.
 */
package app.table.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset

internal class TableDragStartAction(
    private val pressedFlag: MutableState<Boolean>,
    private val dragFlag: MutableState<Boolean>,
) : (Offset) -> Unit {
    override fun invoke(offset: Offset) {
        if (pressedFlag.value) {
            dragFlag.value = true
        }
    }
}
