/*
 * A click action, usable as a plain () -> Unit, that stores printerStatus into mapState and passes
 * setPendingIndex a value looked up from lastPrinterStatusIndex.
 */
package home.banner

import androidx.compose.runtime.MutableState
import data.printer.work.PrintStatusWorkListRepository

class SelectPrintRetentionAction(
    private val mapState: MutableState<String>,
    private val printerStatus: String,
    private val controller: PrintStatusWorkListRepository,
    private val lastPrinterStatusIndex: Int
) : Function0<Unit> {
    override fun invoke() {
        mapState.value = printerStatus
        // Indexes 0 to 4 map to 0, 1, 5, 10 and 30, so an index of 3 gives 10. Any other index,
        // including a negative one, gives null.
        val newIndex: Int? = when (lastPrinterStatusIndex) {
            0 -> 0
            1 -> 1
            2 -> 5
            3 -> 10
            4 -> 30
            else -> null
        }
        controller.setPendingIndex(newIndex)
    }
}
