/*
 * Shows the confirmation dialog for an online refund, with the order and refund state read from
 * two view models tied to the current ViewModelStoreOwner. The dialog is always visible while it
 * is composed, so the caller decides when to show it. Confirm runs the refund permission check and
 * then clears the processing and dialog-shown flags. Dismiss clears the same two flags without
 * starting a refund. Cancel only sets the caller's step state back to 1.
 */
package app.orderlist.refund

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import com.fensaren.data.order.model.detail_v2.ext.getRefundAmount
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.commonDialog

/**
 * 在线退款确认对话框
 * 显示退款金额和退款提示信息
 */
@Composable
fun RefundConfirmDialog(
    currentStep: MutableState<Int>
) {
    // 获取 ViewModel
    val context = LocalContext.current
    // A missing owner throws instead of falling back, because both view models below must come
    // from one owner so that lookups under it return the same instances rather than new ones.
    val viewModelStoreOwner = LocalViewModelStoreOwner.current
        ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner")

    // Holds the isProcessing, isRefundDialogShown and isOnlineRefundEnabled flags, and starts the
    // refund permission check.
    val operationViewModel = viewModel<OrderOperationViewModel>(viewModelStoreOwner)
    // Supplies the current order detail and its id, and is itself passed into the permission check
    // on confirm.
    val detailViewModel = viewModel<OrderDetailViewModel>(viewModelStoreOwner)

    // 获取当前订单信息
    val currentOrderDetail = detailViewModel.currentOrderDetail

    // On confirm, checkPermissionOrderRefund is called before the flags are reset, so the check
    // starts while isProcessing is still set. The cancel lambda is remembered with currentStep as
    // its key, which keeps the same instance across recompositions unless the state object
    // changes. Unlike dismiss, cancel leaves isProcessing and isRefundDialogShown untouched.
    commonDialog(
        visible = true,
        title = stringResource(R.string.online_refund_refund),
        onConfirm = {
            operationViewModel.checkPermissionOrderRefund(context, detailViewModel)
            operationViewModel.isProcessing = false
            operationViewModel.isRefundDialogShown = false
        },
        onCancel = remember(currentStep) { { currentStep.value = 1 } },
        onDismissRequest = {
            operationViewModel.isProcessing = false
            operationViewModel.isRefundDialogShown = false
        },
        content = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = 40.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The order id is passed as a format argument to the title string. The amount
                // below comes from getRefundAmount with isOnlineRefundEnabled, so the displayed
                // figure depends on that flag, and MoneyFormatter turns it into currency text. The
                // card then holds a fixed tip, and a second, secondary-coloured tip closes the
                // dialog body.
                Text(
                    text = stringResource(R.string.online_refund_tips_title, detailViewModel.orderDetailId),
                    style = AppTypography.titleTextStyle()
                        .copy(color = AppColors2.textPrimary()),
                    textAlign = TextAlign.Center
                )
                // 退款金额卡片
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppShapes.cardShape())
                        .background(AppColors2.backgroundColor())
                        .padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // 退款金额标签
                    Text(
                        text = stringResource(R.string.online_refund_refund_amount),
                        style = AppTypography.amountLabelStyle()
                            .copy(color = AppColors2.labelColor())
                    )

                    // 退款金额
                    Text(
                        text = MoneyFormatter.formatCurrency(
                            currentOrderDetail.getRefundAmount(operationViewModel.isOnlineRefundEnabled)
                        ),
                        style = AppTypography.amountTextStyle()
                            .copy(color = AppColors2.amountColor())
                    )

                    // 提示文本
                    Text(
                        text = stringResource(R.string.online_refund_tips1),
                        style = AppTypography.tipsTextStyle()
                            .copy(color = AppColors2.textPrimary()),
                        textAlign = TextAlign.Center
                    )
                }

                // 第二段提示文本
                Text(
                    text = stringResource(R.string.online_refund_tips2),
                    style = AppTypography.titleTextStyle()
                        .copy(color = AppColors2.textSecondary()),
                    textAlign = TextAlign.Center
                )
            }
        }
    )
}
