/*
 * When a drag is cancelled while the item is pressed, turns dragging off so later moves are
 * ignored.
 */
package app.table.ui

import androidx.compose.runtime.MutableState

internal class TableDragCancelAction(
    private val pressedFlag: MutableState<Boolean>,
    private val dragFlag: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        if (pressedFlag.value) {
            dragFlag.value = false
        }
    }
}
