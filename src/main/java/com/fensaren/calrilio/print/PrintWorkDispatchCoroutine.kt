/*
 * Sends one print work entry to label printing when its custom data is flagged for labels, and
 * otherwise to receipt printing.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.PrintWorkListEntity

class PrintWorkDispatchCoroutine(
    private val entity: PrintWorkListEntity,
    private val viewModel: AutoPrintViewModel
) {
    suspend fun run() {
        val isLabel = entity.customData?.is_label_print == true
        if (isLabel) {
            // isLabel is true only when customData was non-null at the check above.
            viewModel.printLabelCustom(entity.customData!!)
        } else {
            viewModel.printReceipt(entity)
        }
    }
}
