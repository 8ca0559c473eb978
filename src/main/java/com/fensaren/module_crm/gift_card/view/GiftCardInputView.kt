/*
 * Shows a single-line dialog for typing a gift card number and routes edits and submissions into
 * GiftCardViewModel through private extension functions. The dialog's text is read from
 * viewModel.inputText and written back on every change, so the view model owns the typed value.
 * Submission checks the length before asking for a card lookup.
 */
package com.fensaren.module_crm.gift_card.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_crm.R
import com.fensaren.module_crm.gift_card.GiftCardViewModel
import app.utils.ResourceHelper
import textinput.TextInputDialog

/**
 * ================================================
 * 礼品卡号手动输入弹窗
 *
 * 【设计意图】
 * - 手动键入礼品卡号查询，卡号至少 8 位，否则提示。
 * ================================================
 */
@Composable
fun GiftCardInputView(
    onDismissRequest: () -> Unit,
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, shared with
    // other composables under that owner.
    val viewModel: GiftCardViewModel = viewModel()
    TextInputDialog(
        isShow = true,
        title = stringResource(R.string.gift_card_gift_card_number),
        inputContent = viewModel.inputText,
        hintContent = stringResource(R.string.customer_input),
        maxLength = 20,
        lineCount = 1,
        onInputChange = { viewModel.onCardNumberChanged(it) },
        onSubmit = { viewModel.submitCardNumber(it) },
        onDismissRequest = onDismissRequest,
    )
}

private fun GiftCardViewModel.onCardNumberChanged(value: String) {
    inputText = value
}

private fun GiftCardViewModel.submitCardNumber(value: String) {
    // A 7-character entry only shows a toast; 8 up to the 20 allowed by maxLength is queried.
    if (value.length < 8) {
        showToast(ResourceHelper.getString(R.string.gift_card_more_than))
        return
    }
    // Typed numbers are always looked up with input type "physical".
    queryCard(inputType = "physical", cardNumber = value)
}
