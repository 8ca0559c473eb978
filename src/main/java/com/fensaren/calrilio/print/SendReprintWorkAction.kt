/*
 * Reports a printer status event by passing the event's work id, sn and status, together with the
 * current shop id, to printAssemblyComplete on the print work list table.
 */
package com.fensaren.calrilio.print

import events.PrinterStatusEvent
import kotlinx.coroutines.CoroutineScope
import com.fensaren.module_common.utils.ShopUtil

class SendReprintWorkAction(
    private val viewModel: AutoPrintViewModel,
    private val event: PrinterStatusEvent
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val repository = viewModel.printStatusWorkListRepository

        repository.printAssemblyComplete(
            viewModel.database.printWorkListDao(),
            event.workId,
            ShopUtil.getShopId(viewModel.shopRepository),
            event.sn,
            event.status
        )
    }

}
