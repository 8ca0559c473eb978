/*
 * Records a print task's outcome by passing the event's work id, success flag and printer type,
 * together with the current shop id, to printWorkUpdateFailRetry on the print work list table.
 */
package com.fensaren.calrilio.print

import events.PrintTaskEvent
import kotlinx.coroutines.CoroutineScope
import com.fensaren.module_common.utils.ShopUtil

class SendPrintWorkAction(
    private val viewModel: AutoPrintViewModel,
    private val event: PrintTaskEvent
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val repository = viewModel.printStatusWorkListRepository

        repository.printWorkUpdateFailRetry(
            viewModel.database.printWorkListDao(),
            event.workId,
            ShopUtil.getShopId(viewModel.shopRepository),
            event.isSuccess,
            event.printerType
        )
    }

}
