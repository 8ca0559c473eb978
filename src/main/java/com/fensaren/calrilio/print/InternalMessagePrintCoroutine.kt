/*
 * Routes custom print data. Internal messages go straight to label printing or a print state
 * update. Other data is first submitted as pending print work and reaches that same step only if
 * the submission succeeds.
 */
package com.fensaren.calrilio.print

import com.fensaren.export_db.entity.CustomData
import ext.orFalse
class InternalMessagePrintCoroutine(
    private val customData: CustomData,
    private val viewModel: AutoPrintViewModel
) {
    suspend fun run() {
        // 判断是不是内部信息
        if (customData.isInternalMessage.orFalse()) {
            // A null is_label_print counts as false, so that data takes the print state path.
            val isLabel = customData.is_label_print == true
            if (isLabel) {
                // 标签打印
                viewModel.printLabel(customData)
            } else {
                viewModel.updatePrintState(customData, false)
            }
        } else {
            val status = "pending"
            val updateVal = viewModel.printWork(customData, status)

            // If the submission fails, nothing is printed or updated.
            if (updateVal.isSuccess) {
                val isLabel = customData.is_label_print == true
                if (isLabel) {
                    // 标签打印
                    viewModel.printLabel(customData)
                } else {
                    viewModel.updatePrintState(customData, false)
                }
            }
        }
    }
}
