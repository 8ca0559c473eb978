/*
 * Renders one step of a refund dialog: the user picks a refund channel, may toggle returning stock
 * to the warehouse, and, for a settled third-party payment, may toggle including tips. The channel
 * list, order detail and inventory flag are read from OrderDetailViewModel. The choices are
 * written to OrderOperationViewModel, which also carries the isProcessing flag that the close icon
 * and the confirm path clear. Navigation goes through the caller's MutableState step value: the
 * back button sets it to 0, and confirm either sets it to 2 or starts the permission check
 * directly.
 */
package app.orderlist.refund

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.pricing.PaymentChannels
import com.fensaren.data.order.model.detail_v2.ext.containsPaymentMethods4OnlineRefunds
import com.fensaren.data.order.model.detail_v2.ext.isThirdPartyPayment
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons

/**
 * The step value in state is owned by the caller; this view only writes it, with 0 for the
 * previous step and 2 when the order contains online-refund payment methods.
 */
@Composable
fun RefundMethodView(state: MutableState<Int>) {
    // LocalContext can only be read during composition, so it is captured here for later use
    // inside the confirm click lambda.
    val context = LocalContext.current
    // viewModel() without a key returns the instance held by the nearest ViewModelStoreOwner, so
    // the selections made here are visible to other composables under the same owner.
    val viewModel: OrderOperationViewModel = viewModel()
    val detailViewModel: OrderDetailViewModel = viewModel()
    
    // The outer box fills the height and scrolls vertically, so the fixed-width card stays
    // reachable on short screens while centered on tall ones.
    Box(
        Modifier
            .fillMaxHeight()
            .verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.Center
    ) {
        // TopStart alignment lets the close icon below pin itself to TopEnd over the card content.
        Box(
            Modifier
                .width(398.dp)
                .wrapContentHeight()
                .background(Color.White, AppShapes.dialog()),
            contentAlignment = Alignment.TopStart
        ) {
            // Clipping to the dialog shape keeps child backgrounds inside the rounded corners of
            // the outer box's background.
            Column(
                Modifier
                    .width(398.dp)
                    .clip(AppShapes.dialog())
                    .background(Color.White)
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(horizontal = 40.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Spacer(Modifier.height(40.dp))

                    Text(
                        stringResource(R.string.select_refund_method),
                        Modifier.fillMaxWidth(),
                        style = AppTypography.title().copy(color = AppColors2.textPrimary()),
                        textAlign = TextAlign.Center
                    )

                    Spacer(Modifier.height(24.dp))

                    // This call sits in the composable body, so it runs on every recomposition of
                    // this column, not only once when the dialog opens.
                    detailViewModel.loadPaymentSetting()

                    // A channel's position in payChannelList is its selection key, stored in
                    // viewModel.refundChannelIndex. If the list is reordered or reloaded, a stored
                    // index may point to a different channel.
                    detailViewModel.payChannelList.mapIndexed { index, payChannel ->

                        RefundSelectItem(
                            label = payChannel.let {
                                // When enum is null or empty the label falls back to name, or an
                                // empty string if name is null; otherwise enum is non-null on this
                                // branch and is mapped together with method_enum.
                                if (payChannel.enum.isNullOrEmpty()) payChannel.name.orEmpty()
                                else PaymentChannels.getPayChannelLabel(
                                    payChannel.enum!!,
                                    payChannel.method_enum
                                )
                            },
                            enabled = true,
                            selected = viewModel.refundChannelIndex == index,
                            onSelect = {
                                viewModel.refundChannelIndex = index
                            }
                        )
                        // Spacers go only between items: with three channels, indices 0 and 1 get
                        // a 12dp gap and index 2 does not.
                        if (index + 1 != detailViewModel.payChannelList.size) {
                            Spacer(Modifier.height(12.dp))
                        }
                    }


                    // The stock-return option appears only while the inventory link is active.
                    if (detailViewModel.isInventoryLinkActive) {
                        Row(
                            modifier = Modifier
                                .padding(vertical = 12.dp)
                                .fillMaxWidth()
                                .clickableNoIndication {
                                    // Comparing with != true treats a null value as unselected, so
                                    // null or false becomes true and true becomes false.
                                    detailViewModel.setupSelectRefundInventory(detailViewModel.selectRefundInventory.value != true)
                                },
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The checked icon shows only when the value is exactly true; null
                            // renders as unchecked, which matches the toggle above.
                            Image(
                                painterResource(
                                    if (detailViewModel.selectRefundInventory.value == true) R.drawable.ic_print_checkout_selected
                                    else R.drawable.ic_print_checkout_unselected
                                ),
                                null,
                                Modifier.size(20.dp)
                            )
                            Text(
                                stringResource(R.string.return_stock_to_warehouse),
                                style = AppTypography.body().copy(color = AppColors2.textPrimary())
                            )

                            Spacer(Modifier.weight(1f))
                        }
                    }
                }

                // The tips option needs two checks: the order must be a third-party payment, and
                // its payment must exist and be settled; a null payment hides the row.
                if (detailViewModel.currentOrderDetail.isThirdPartyPayment()) {
                    val payment = detailViewModel.currentOrderDetail.getPayment()
                    if (payment?.is_settled == true) {
                        // A click flips isOnlineRefundEnabled, and the same flag picks the icon
                        // below, so icon and state stay in step.
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(horizontal = 40.dp)
                                .clickableNoIndication { viewModel.isOnlineRefundEnabled = !viewModel.isOnlineRefundEnabled },
                            horizontalArrangement = Arrangement.spacedBy(8.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Box(contentAlignment = Alignment.Center) {
                                Image(
                                    painterResource(if (viewModel.isOnlineRefundEnabled) R.drawable.ic_refund_tips_selected else R.drawable.ic_refund_tips_unselected),
                                    null
                                )
                            }
                            Text(
                                stringResource(R.string.pax_refund_include_tips),
                                style = AppTypography.body().copy(color = AppColors2.textPrimary())
                            )
                        }
                        // This spacer sits inside the settled branch, so a hidden tips row leaves
                        // no extra gap.
                        Spacer(Modifier.height(12.dp))
                    }
                }

                Spacer(Modifier.height(24.dp))

                // Cancel always returns to step 0, and the confirm action branches on the order's
                // payment methods.
                DialogActionButtons(
                    Modifier
                        .padding(horizontal = 40.dp)
                        .padding(bottom = 24.dp),
                    textRes = R.string.printer_previous_step, onCancel = {
                        state.value = 0
                    },
                    onClick = {
                        if (detailViewModel.currentOrderDetail.containsPaymentMethods4OnlineRefunds()) {
                            // Orders with online-refund payment methods move to step 2 instead of
                            // starting the permission check here.
                            state.value = 2
                        } else {
                            // The context captured during composition is passed on here.
                            // isProcessing is then set to false as soon as this call returns.
                            viewModel.checkPermissionOrderRefund(context, detailViewModel)
                            viewModel.isProcessing = false
                        }
                    }
                )
            }

            // Being drawn after the column, this icon is on top in the box. Its click only clears
            // isProcessing and leaves the step value unchanged.
            Image(
                painterResource(R.drawable.icon_common_dialog_close),
                null,
                Modifier
                    .padding(top = 24.dp, end = 24.dp)
                    .size(22.dp)
                    .align(Alignment.TopEnd)
                    .clickableNoIndication { viewModel.isProcessing = false })
        }
    }

}
