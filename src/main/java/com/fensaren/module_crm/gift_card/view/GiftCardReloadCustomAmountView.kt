/*
 * Shows an amount dialog for a custom gift card reload, preset to 50000 with
 * PriceFormatter.options as quick chips. The 500 and 50000 bounds are formatted twice: as plain
 * amounts joined by "~" for the right-hand hint, and as currency strings inside the range message.
 * On confirm, amounts under 500 show that message; others clear isBusy and finish with the amount.
 */
package com.fensaren.module_crm.gift_card.view

import amountinput.AmountInputDialog
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.R
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_crm.gift_card.GiftCardViewModel

/**
 * ================================================
 * 礼品卡充值自定义金额输入弹窗
 *
 * 【设计意图】
 * - 页面只负责输入与初步校验（金额不低于 500），之后交给 ViewModel 处理。
 * ================================================
 */
@Composable
fun GiftCardReloadCustomAmountView(
    onDismissRequest: () -> Unit,
) {
    val viewModel: GiftCardViewModel = viewModel()
    val minAmountId =
        PriceFormatter.formatAmount(500L) + "~" + PriceFormatter.formatAmount(
            50000L
        )
    // Resolved during composition because stringResource is composable; the finished string is
    // captured for the confirm callback, which runs outside composition.
    val rangeMessage = stringResource(
        R.string.gift_card_reload_range,
        PriceFormatter.formatCurrency(500L),
        PriceFormatter.formatCurrency(50000L)
    )
    AmountInputDialog(
        isShow = true,
        title = stringResource(R.string.bill_number_custom_amount),
        defaultValue = 50000L,
        chipList = PriceFormatter.options.map { it },
        onlyPrice = true,
        definePRightHint = minAmountId,
        onConfirm = {
            viewModel.submitCustomAmount(rangeMessage, it)
        },
        onDismissRequest = onDismissRequest,
    )
}

/**
 * For example 0 or 499 shows the range message and stops; 600 passes and reaches finishWithResult.
 */
private fun GiftCardViewModel.submitCustomAmount(message: String, amount: Long) {
    if (amount <= 0L || amount < 500L) {
        showToast(message)
        return
    }
    isBusy = false
    finishWithResult(amount)
}
