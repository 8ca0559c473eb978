package app.billinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.PriceFormatter
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getDiscountPrice
import com.fensaren.module_checkout.model.getDishTax
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.model.getServiceFee
import com.fensaren.module_checkout.model.getTemporaryChargeFee
import com.fensaren.module_checkout.model.getTipsAmount
import com.fensaren.module_checkout.model.calcSubtotal
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.ui.view.ButtonArrangement
import theme.AppColors2
import theme.AppTypography
import ui.common.PriceRow
import ui.common.commonDialog

/*
 * The bill page's overlays that BillPageTopLayerView draws beside the dialogs of checkout.dialog.
 */

/**
 * The bill on screen worked out fee by fee (fees v1: dishes, order discount, tax, service fee,
 * charges, tips and the total), at the price of the selected payment; shown while the bill view
 * model's feeInfoVisible is set.
 */
@Composable
fun DefaultFeeInfoViewV1() {
    val billViewModel: BillViewModel = viewModel()
    if (!billViewModel.feeInfoVisible.value) return
    val bill = billViewModel.currentBill()
    val card = billViewModel.isCardPriceSelected()
    val color = AppColors2.primaryText
    commonDialog(
        visible = true,
        title = stringResource(R.string.bill_details),
        arrangement = ButtonArrangement.Single,
        confirmText = stringResource(R.string.common_close),
        onConfirm = { billViewModel.feeInfoVisible.value = false },
        onDismissRequest = { billViewModel.feeInfoVisible.value = false },
        content = {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                PriceRow(title = stringResource(R.string.bill_items), textColor = color, amount = bill.calcSubtotal(isCardPrice = card))
                PriceRow(title = stringResource(R.string.pay_order_discount), textColor = color, amount = bill.getDiscountPrice(card).value, operator = "-")
                if (bill.isDishesInclusiveTax != true) {
                    PriceRow(title = stringResource(R.string.common_tax), textColor = color, amount = bill.getDishTax(card).value)
                }
                PriceRow(title = stringResource(R.string.common_service_fee), textColor = color, amount = bill.getServiceFee(card).value)
                PriceRow(title = stringResource(R.string.bill_temporary_charge), textColor = color, amount = bill.getTemporaryChargeFee(card))
                PriceRow(title = stringResource(R.string.tips_xiaofei), textColor = color, amount = bill.getTipsAmount(card).value)
                PriceRow(title = stringResource(R.string.common_total), textColor = color, amount = bill.getPayable(card).value, isBold = true)
            }
        },
    )
}

/**
 * The reason of a charge typed in a dialog (at most 50 characters, as the charge panel takes
 * it); shown while the bill view model's reasonTextVisible is set, confirm keeps the text.
 */
@Composable
fun ReasonTextField() {
    val billViewModel: BillViewModel = viewModel()
    if (!billViewModel.reasonTextVisible.value) return
    commonDialog(
        visible = true,
        title = stringResource(R.string.pay_temp_reason),
        onConfirm = { billViewModel.reasonTextVisible.value = false },
        onCancel = {
            billViewModel.updateTemporaryChargeReason("")
            billViewModel.reasonTextVisible.value = false
        },
        onDismissRequest = { billViewModel.reasonTextVisible.value = false },
        content = {
            com.fensaren.module_common.ui.view.ReasonTextField(
                value = billViewModel.temporaryChargeReason(),
                onValueChange = { billViewModel.updateTemporaryChargeReason(it.take(50)) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = stringResource(R.string.pay_temp_reason),
                autoFocus = true,
            )
        },
    )
}

/**
 * The payment is being moved to a payment terminal: [title] with a spinner. With
 * [mixPaymentEnable] (more than one terminal) the cashier can split the payment over several
 * terminals instead ([onMixPayment]).
 */
@Composable
fun ShiftingTerminalDialog(
    title: String = stringResource(R.string.shifting_terminal),
    mixPaymentEnable: Boolean,
    onMixPayment: (() -> Unit)? = null,
) {
    if (!mixPaymentEnable || onMixPayment == null) {
        ui.common.LoadingWithText(text = title)
        return
    }
    commonDialog(
        visible = true,
        title = title,
        arrangement = ButtonArrangement.Single,
        confirmText = stringResource(R.string.bill_mix_payment),
        onConfirm = onMixPayment,
        onDismissRequest = {},
    )
}

/**
 * A payment went through on a terminal: its amount, method, channel, the terminal's invoice
 * number ([instructions]), time and transaction number; closing runs [onDismiss].
 */
@Composable
fun PaymentSuccessDialogView(
    amount: Long,
    paymentMethod: String,
    paymentChannel: String,
    instructions: String,
    time: String,
    txtTransactionNumber: String,
    onDismiss: () -> Unit,
) {
    val style = AppTypography.body.copy(color = AppColors2.primaryText)
    commonDialog(
        visible = true,
        title = stringResource(R.string.pay_success_text, PriceFormatter.formatWithCurrency(amount)),
        arrangement = ButtonArrangement.Single,
        confirmText = stringResource(R.string.common_close),
        onConfirm = onDismiss,
        onDismissRequest = onDismiss,
        content = {
            Column(modifier = Modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(text = PriceFormatter.formatWithCurrency(amount), style = AppTypography.title.copy(color = AppColors2.primaryText))
                Text(text = stringResource(R.string.bill_payment_method) + ": " + paymentMethod, style = style)
                Text(text = stringResource(R.string.pay_payment_channel) + ": " + paymentChannel, style = style)
                if (instructions.isNotEmpty()) Text(text = instructions, style = style)
                Text(text = stringResource(R.string.pay_reocrd_time) + ": " + time, style = style)
                Text(text = stringResource(R.string.bill_number_transaction_id) + ": " + txtTransactionNumber, style = style)
            }
        },
    )
}

/**
 * The reasons of the order discount to pick from (amount or percentage reasons, as the discount
 * is entered), in a dialog; closing clears the bill view model's reasonVisible.
 */
@Composable
fun ReasonDialog(visible: Boolean) {
    val billViewModel: BillViewModel = viewModel()
    commonDialog(
        visible = visible,
        title = stringResource(R.string.bill_number_select_a_reason),
        arrangement = ButtonArrangement.Single,
        onConfirm = { billViewModel.reasonVisible.value = false },
        onDismissRequest = { billViewModel.reasonVisible.value = false },
        content = { DiscountReasonView() },
    )
}
