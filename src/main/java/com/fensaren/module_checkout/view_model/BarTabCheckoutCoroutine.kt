/*
 * Checks out a bar tab through the repository using the current shop id, and only on success
 * continues to the bill checkout with the caller's options. On failure it clears the bar tab text
 * and shows the error message as a toast.
 */
package com.fensaren.module_checkout.view_model

import app.common.util.ToastUtil
import com.fensaren.module_common.utils.ShopUtil
import kotlin.jvm.internal.Ref

class BarTabCheckoutCoroutine(
    private val viewModel: BillViewModel,
    private val barTabNo: String,
    private val keepOpen: Boolean,
    private val isSplit: Boolean,
    private val delay: Long,
    private val remark: String,
    private val orderIds: Ref.ObjectRef<List<*>>,
    private val forceRefresh: Boolean
) {
    suspend fun execute() {
        val barTabRepository = viewModel.barTabRepository
        val barTabResult = barTabRepository.checkoutBarTab(
            ShopUtil.getShopId(viewModel.shopRepository),
            barTabNo
        )
        if (barTabResult.isSuccess) {
            // A negative delay turns into true for the third flag, so -1 gives true and 0 gives
            // false. An empty order id list sets the fifth flag.
            viewModel.checkoutBill(
                keepOpen,
                isSplit,
                delay < 0,
                remark,
                orderIds.element.isEmpty(),
                forceRefresh = forceRefresh
            )
        }
        barTabResult.exceptionOrNull()?.run {
            viewModel.barTabText.value = ""
            ToastUtil.showPlainToast(this.message.toString())
        }
    }
}
