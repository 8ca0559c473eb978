/*
 * Shows a refund dialog for the bill held in the shared OrderOperationViewModel, where the user
 * picks whole bill, by items or custom amount. Each choice writes refundType on the view model and
 * moves the caller-owned currentStep forward. Whole bill and custom amount also build refund
 * transactions and go to step 3, while by items goes to step 2. Closing or dismissing the dialog
 * clears isRefundDialogShown, and the optional back button lowers the step by one.
 */
package refund

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.tabs.CommonButton

import com.fensaren.data.order.model.detail_v2.ext.hasMoreBill
import com.fensaren.module_common.ui.view.NewButtonArrangement
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel

import ext.orFalse
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import ui.common.NewCommonDialog

@Composable
fun RefundBillMethodSelectView(
    currentStep: MutableState<Int>,
) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so selectedBill,
    // refundType and the dialog flag are shared with other composables in that owner.
    val viewModel: OrderOperationViewModel = viewModel()
    // When no bill is selected this composable emits nothing, so the dialog cannot open without a
    // selectedBill.
    viewModel.selectedBill?.let { selectedBill ->
        NewCommonDialog(
            visible = true,
            title = stringResource(R.string.bill_number_refund),
            isShowCloseIcon = true,
            buttonArrangement = NewButtonArrangement.None,
            // The bottom view is only shown when the order has more than one bill
            bottomContent = if (viewModel.orderDetailModel?.hasMoreBill().orFalse()) {
                {
                    // Back lowers the shared step by one, so the parent goes to the previous
                    // stage, for example from 1 to 0.
                    RefundBillBottomView(
                        onBackClick = {
                            currentStep.value -= 1
                        },
                    )
                }
            } else {
                // A null slot leaves the dialog with no bottom content and therefore no back
                // button.
                null
            },
            onCancel = {
                viewModel.isRefundDialogShown = false
            },
            onDismissRequest = {
                viewModel.isRefundDialogShown = false
            },
            contentSlot = {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // refundType is set before buildRefundTransactions reads it, and the
                    // transactions are built before the step changes, so step 3 sees data for the
                    // whole bill.
                    CommonButton(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(60.dp)
                            .clip(AppShapes.medium),
                        backgroundColor = AppColors.primary,
                        text = stringResource(R.string.bill_number_entire_bill_check),
                        textStyle = AppTypography.body.copy(Color.White),
                        onClick = {
                            viewModel.refundType = "all"
                            viewModel.buildRefundTransactions(viewModel.refundType)
                            currentStep.value = 3
                        },
                    )
                    // The strict comparison to false means a null flag hides the other two options
                    // just as true does, leaving only the whole-bill button.
                    if (selectedBill.is_only_refund_by_entire_bill == false) {
                        // Unlike the other two choices, this one does not call
                        // buildRefundTransactions and moves to step 2 instead of 3.
                        CommonButton(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp)
                                .clip(AppShapes.medium),
                            backgroundColor = AppColors.primary,
                            text = stringResource(R.string.bill_number_by_items),
                            textStyle = AppTypography.body.copy(Color.White),
                            onClick = {
                                viewModel.refundType = "items"
                                currentStep.value = 2
                            },
                        )
                        // Same order as the whole-bill button: set the type, build the
                        // transactions, then go to step 3.
                        CommonButton(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(60.dp)
                                .clip(AppShapes.medium),
                            backgroundColor = AppColors.primary,
                            text = stringResource(R.string.bill_number_custom_amount),
                            textStyle = AppTypography.body.copy(Color.White),
                            onClick = {
                                viewModel.refundType = "amount"
                                viewModel.buildRefundTransactions(viewModel.refundType)
                                currentStep.value = 3
                            },
                        )
                    }
                }
            },
        )
    }
}
