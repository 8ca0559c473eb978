/*
 * Acts as a sheet-value predicate that returns false for every ModalBottomSheetValue.
 */
package invoicerecord

import androidx.compose.material.ModalBottomSheetValue

object SheetValueFilter: Function1<ModalBottomSheetValue, Boolean> {
    override fun invoke(sheetValue: ModalBottomSheetValue): Boolean {
        return false
    }
}
