/*
 * Draws one printer row of the horizontal list. The row shows the printer's name with its
 * work-list count, a selected flag and a click callback, then a divider beneath it.
 */
package com.fensaren.module_home.ui.view

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.fensaren.data.printer.work.PrintStatusViewModel
import com.fensaren.export_db.entity.PrinterEntity
import theme.AppColors2
import ui.common.CommonDivider

class PrintWorkHorizontalListItem(
    val items: List<Any>,
    val printStatusViewModel: PrintStatusViewModel,
    val onItemClick: (PrinterEntity) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val printer = items[index] as PrinterEntity
        // The count is the size of the work lists stored under printer.sn, or 0 when there are
        // none, which gives labels like "P1(0)". The row is selected when its sn equals the
        // repository's selected value.
        PrintWorkItem(
            "${printer.name}(${printStatusViewModel.printStatusWorkListRepository.getWorkListsByPrintSn()[printer.sn]?.size ?: 0})",
            printer.sn == printStatusViewModel.printStatusWorkListRepository.getSelectedPrintSn().value,
            OnPrinterClick(onItemClick, printer)
        )
        CommonDivider(color = AppColors2.neutral())
    }
}
