/*
 * Renders the refund-reason step of a refund dialog as a white card: a title, one selectable row
 * per predefined reason, a free-text "other" row, an optional refund tip, and cancel/next buttons.
 * The chosen reason lives in `reasonIndex` on `OrderOperationViewModel`, so any composable sharing
 * that view model sees the same selection. Predefined reasons use indices `0` until
 * `refundReason.size`, and the "other" option uses `refundReason.size` itself. The tip depends on
 * the current order held by `OrderDetailViewModel`. Pressing next moves the caller's `currentStep`
 * to `1`, while cancel only clears `isProcessing`.
 */
package app.orderlist.refund

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.ext.containsPaymentMethods4OnlineRefunds
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import app.common.util.PriceFormatter
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons
import ui.common.CommonDivider

/**
 * The opt-in is required because `BringIntoViewRequester` and its modifier are experimental
 * foundation APIs.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun RefundReasonView(currentStep: MutableState<Int>) {
    // `viewModel()` without a key returns the instance scoped to the nearest
    // `ViewModelStoreOwner`, so selection and input state are shared rather than local to this
    // composable.
    val orderOperationViewModel = viewModel<OrderOperationViewModel>()

    val orderDetailViewModel = viewModel<OrderDetailViewModel>()
    // This is a list of string resource IDs; its size also fixes the index that stands for the
    // "other" option.
    val refundReason = orderOperationViewModel.refundReasonResIds

    // The requester is remembered so one instance survives recomposition; it is attached to the
    // action buttons and handed to the other-reason row, so requests through it target the
    // buttons' position inside the scrolling box.
    val requester = remember { BringIntoViewRequester() }

    // `verticalScroll` after `fillMaxHeight` lets the card scroll when its content is taller than
    // the available height.
    Box(
        modifier = Modifier
            .fillMaxHeight()
            .verticalScroll(rememberScrollState()), contentAlignment = Alignment.Center
    ) {
        // The fixed 398dp card is clipped before the background is drawn, so the white fill
        // follows the card shape's outline.
        Column(
            modifier = Modifier
                .width(398.dp)
                .wrapContentHeight()
                .clip(AppShapes.cardShape())
                .background(Color.White),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(horizontal = 40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(40.dp))
                Text(
                    text = stringResource(R.string.select_refund_reason),
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                    style = AppTypography.titleStyle().copy(color = AppColors2.textPrimary())
                )
                Spacer(modifier = Modifier.height(24.dp))
                // Each row is selected when `reasonIndex` equals its position; with three reasons,
                // tapping the second row stores `1`.
                for (index in refundReason.indices) {
                    RefundSelectItem(
                        label = stringResource(refundReason[index]),
                        enabled = true,
                        selected = orderOperationViewModel.reasonIndex.value == index
                    ) {
                        orderOperationViewModel.reasonIndex.value = index
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                }

                // The free-text "other" option uses the index right after the predefined reasons
                RefundSelectItemWithInput(
                    stringResource(R.string.order_refund_other_reason),
                    orderOperationViewModel.reasonIndex.value == refundReason.size,
                    if (orderOperationViewModel.reasonIndex.value == refundReason.size)
                        orderOperationViewModel.otherReasonInput else "",
                    requester,
                    onValueChange = {
                        // Input is cut to at most 50 characters
                        val maxLength = 50
                        if (it.length > maxLength) {
                            // For example, a 53-character paste is stored as its first 50
                            // characters; shorter text passes through unchanged.
                            orderOperationViewModel.updateOtherReasonInput(it.substring(0, maxLength))
                        }else{
                            orderOperationViewModel.updateOtherReasonInput(it)
                        }
                    },
                    onSelect = { orderOperationViewModel.reasonIndex.value = refundReason.size })
                // The tip appears only when the order has no payment method eligible for online
                // refunds; `symbolPrefix` chooses which of two messages is shown.
                val shownonrefundable =
                    !orderDetailViewModel.currentOrderDetail.containsPaymentMethods4OnlineRefunds()
                if (shownonrefundable) {
                    Text(
                        text = stringResource(
                            if (PriceFormatter.symbolPrefix) R.string.tips_not_be_refunded else R.string.orders_paid_online_tips
                        ),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(
                                top = 12.dp,
                                bottom = 24.dp
                            ),
                        style = AppTypography.bodyStyle().copy(
                            color = AppColors2.textSecondary(),
                        ))
                }
            }

            // The divider sits outside the padded inner column, so it spans the card's full width.
            CommonDivider(modifier = Modifier.padding(bottom = 24.dp))
            // Next is enabled once any reason is chosen, including "other" with empty text,
            // because only a non-null `reasonIndex` is checked.
            DialogActionButtons(
                modifier = Modifier
                    .padding(horizontal = 40.dp)
                    .padding(bottom = 24.dp)
                    .bringIntoViewRequester(requester),
                textRes = R.string.printer_next_step,
                enabled = orderOperationViewModel.reasonIndex.value != null,
                onCancel = {
                    orderOperationViewModel.isProcessing = false
                },
                onClick = remember(currentStep) {
                    {
                        // `remember(currentStep)` keeps the same lambda while the state object is
                        // unchanged; step `1` is the step after reason selection.
                        currentStep.value = 1
                    }
                }
            )
        }
    }
}
