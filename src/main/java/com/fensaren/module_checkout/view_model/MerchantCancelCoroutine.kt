/*
 * Runs a merchant cancel of a bill through the view model and decides when the cancel flow ends.
 * An empty bill id or a successful request ends it at once.
 */
package com.fensaren.module_checkout.view_model

import com.fensaren.module_checkout.R
import com.fensaren.project_common.net.OfflinePayCancelRejectedChannelTxSucceededException
import kotlinx.coroutines.CoroutineScope
import app.common.util.ToastUtil

internal class MerchantCancelCoroutine(
    private val cancelRequest: BillViewModel.CancelRequest,
    private val vm: BillViewModel,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (cancelRequest.billId.isEmpty()) {
            vm.finishCancel()
            return
        }
        val result = vm.requestCancel(
            cancelRequest.billId,
            cancelRequest.merchantId,
            cancelRequest.reason,
            "merchant_cancel",
        )
        if (result.isSuccess) {
            vm.finishCancel()
            return
        }
        // A failure also ends the flow, except when the channel reports that the transaction
        // already succeeded. In that case a wait tip is shown and the flow stays open.
        val ex = result.exceptionOrNull()
        if (ex != null) {
            if (ex is OfflinePayCancelRejectedChannelTxSucceededException) {
                ToastUtil.showPlainRes(R.string.offline_pay_channel_tx_succeeded_processing_wait_tips)
                return
            }
            vm.finishCancel()
        }
    }
}
