/*
 * Shows the refund-result dialog for an order. It appears only while the operation view model's
 * billState holds a bill. When refundBackInfoState also holds a result, the title, the right
 * button and the body switch to one status row per refund transaction. Every close path sets both
 * states to null, which is how the dialog is hidden. The left button prints a refund receipt,
 * using the order id from the detail view model and the bill id from billState.
 */
package refund

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.order.model.detail_v2.allTransRefundHasSuccess
import com.fensaren.module_checkout.R
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

import app.pricing.PaymentChannels

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import ui.common.NewCommonDialog

@Composable
fun RefundSuccessBillView() {
    // viewModel() returns the instance held by the current ViewModelStoreOwner, so these states
    // are the same ones the refund flow writes to.
    val operationModel = viewModel<OrderOperationViewModel>()
    // A null bill skips the whole body below, so nothing is drawn.
    val orderOperationResult = operationModel.billState.value
    val detailModel = viewModel<OrderDetailViewModel>()
    if (orderOperationResult != null) {
        // With a per-transaction result the title is a generic notice, because some transactions
        // may have failed; without one it states that the refund completed.
        val title =  if (operationModel.refundBackInfoState.value != null ) stringResource(R.string.common_notice) else stringResource(R.string.bill_number_refund_completed)
        var leftBtnText = stringResource(R.string.print_receipt)
        // The !! relies on the null check just made on the same state. For example, three
        // transactions with one failure give "got it"; when all succeed, or when there is no
        // result, the label is "confirm".
        var rightBtnText =  if (operationModel.refundBackInfoState.value != null ) {
            val ret = operationModel.refundBackInfoState.value
            if (allTransRefundHasSuccess(ret!!)) stringResource(R.string.common_confirm) else stringResource(R.string.got_it)
        }  else stringResource(R.string.common_confirm)
        // A partly failed refund leaves only a single button
        val arrangement = if (operationModel.refundBackInfoState.value != null ) {
            val ret = operationModel.refundBackInfoState.value
            if (allTransRefundHasSuccess(ret!!)) NewButtonArrangement.Horizontal else NewButtonArrangement.Single
        }  else NewButtonArrangement.Horizontal
        // Taps outside do not close the dialog. onDismissRequest and onConfirm both clear both
        // states, so the next showing does not reuse an old result.
        NewCommonDialog(
            true,
            onDismissRequest = {
                operationModel.billState.value = null
                operationModel.refundBackInfoState.value = null
            },
            title = title,
            properties = DialogProperties(
                dismissOnClickOutside = false
            ),
            buttonArrangement = arrangement,
            cancelText = leftBtnText,
            confirmText = rightBtnText,
            onCancel = {
                operationModel.billState.value?.let { bill ->
                    val orderId = detailModel.currentOrderDetail.orderId
                    // A missing bill id is sent to printing as an empty string rather than
                    // skipping the print.
                    val billId = bill.bill_id ?: ""
                    operationModel.printBillRefundReceipt(orderId, billId)
                }
            },
            onConfirm = {
                operationModel.billState.value = null
                operationModel.refundBackInfoState.value = null
            },
            bottomContent =  {
                Column(
                    modifier = Modifier.fillMaxWidth().heightIn(max = 500.dp).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The column is capped at 500dp and scrolls, so a long transaction list stays
                    // inside the dialog. A null result, a null list or an empty list all take the
                    // plain success branch below.
                    val ret = operationModel.refundBackInfoState.value
                    if (ret?.trans_list?.isNotEmpty() ?: false) {
                        operationModel.refundBackInfoState.value?.let { ret ->
                            ret.trans_list?.forEach {
                                // A missing is_success counts as a failure, and a missing err_msg
                                // leaves the status text blank.
                                val success = it.is_success ?: false
                                val errorMsg = it.err_msg ?: ""
                                Row(modifier = Modifier
                                    .fillMaxWidth()
                                    .clip(AppShapes.card())
                                    .background(AppColors.surface())
                                    .padding(vertical = 0.dp, horizontal = 20.dp)
                                    .padding(vertical = 12.dp) ,
                                    verticalAlignment = Alignment.CenterVertically,
                                    horizontalArrangement = Arrangement.Start)
                                {
                                    // The icon follows each transaction's own result, so a mixed
                                    // refund shows both icons.
                                    Image(
                                        painter = painterResource(if (success) R.drawable.ic_success else R.drawable.ic_toast_error),
                                        contentDescription = null,
                                        modifier = Modifier.size(24.dp)
                                    )
                                    Spacer(modifier = Modifier.size(10.dp))
                                    // Both texts take weight 1f, so the channel label and the
                                    // status split the row width left of the icon equally. A null
                                    // channel is looked up as an empty string.
                                    Text(
                                        text = PaymentChannels.getPayChannelLabel(it.pay_channel ?: ""),
                                        style = AppTypography.body1.copy(color = AppColors.primaryText()),
                                        modifier = Modifier.weight(1f)
                                    )
                                    // A failed row shows the returned error message in the
                                    // secondary colour instead of the processed text.
                                    val text = if (success)  stringResource(R.string.bill_number_refund_processed) else errorMsg
                                    val style = AppTypography.subtitle.copy(color =  if (success) AppColors.primaryText() else AppColors.secondaryText())
                                    Text(
                                        text = text,
                                        textAlign = TextAlign.End,
                                        style = style,
                                        modifier = Modifier.weight(1f))
                                }
                            }

                    }
                    } else {
                        // With no transactions to list, a single large success icon and the
                        // processed message are shown.
                        Image(
                            painter = painterResource(R.drawable.ic_success),
                            contentDescription = null,
                            modifier = Modifier.size(60.dp)
                        )
                        Spacer(modifier = Modifier.size(20.dp))
                        Text(
                            text = stringResource(R.string.bill_number_refund_processed),
                            color = AppColors.primaryText(),
                            style = AppTypography.caption
                        )
                    }
                    // This trailing gap sits inside the scrolling column after either branch.
                    Spacer(modifier = Modifier.size(40.dp))
                }
            }
        )
    }
}
