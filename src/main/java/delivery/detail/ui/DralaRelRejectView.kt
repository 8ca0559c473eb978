/*
 * Shows a Compose dialog in which the user picks a reason for rejecting a delivery order and then
 * confirms it. The dialog's visibility, the chosen reason index, the free-text description and the
 * processing flag all live in DralaRelOperationViewModel, which this view reads and writes
 * directly. Every reason code becomes a selectable row, except the last, which becomes an input
 * row with a description field. The bottom button either sets isProcessing when index 0 is chosen
 * or calls rejectOrder with the loaded order detail and the list's selected status.
 * RejectReasonItem draws one plain row whose colours follow its selected flag.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package delivery.detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndication
import app.orderlist.ui2.ListRefreshCompose
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.view_model.DralaRelOperationViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider

@Composable
fun DralaRelRejectView() {
    // Each viewModel() call returns the instance scoped to the nearest ViewModelStoreOwner, so
    // state written here is shared with other composables under that same owner.
    val viewModel = viewModel<DeliveryOrderDetailViewModel>()
    val operationMode = viewModel<DralaRelOperationViewModel>()
    // Remembered so the same requester survives recomposition and is handed to the input row each
    // time.
    var focusRequester = remember { BringIntoViewRequester() }
    val orderListViewModel = viewModel<DeliveryOrderListViewModel>()
    // The dialog is shown while isRejectSubmitting is true, and dismissing it clears that flag.
    // Its width is fixed, and its height starts at 362dp and grows with the number of rows.
    CommonCloseableDialog(
        modifier = Modifier
            .width(398.dp)
            .heightIn(362.dp),
        showDialog = operationMode.isRejectSubmitting,
        onDismissRequest = {
            operationMode.isRejectSubmitting = false
        }) {
        Column(
            modifier = Modifier
                .padding(start = 40.dp, top = 40.dp, end = 40.dp, bottom = 24.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(id = R.string.cancel_order),
                style = AppTypography.titleSmall().copy(color = AppColors2.textPrimary()),
                modifier = Modifier.wrapContentSize()
            )
            Spacer(Modifier.size(26.dp))
            // Every code except the last becomes a plain row. With four codes, indexes 0 to 2 are
            // plain rows and index 3 is the input row. An empty list draws no rows at all.
            operationMode.rejectReasonCodes.forEachIndexed { index, reason ->
                if (index != operationMode.rejectReasonCodes.size - 1) {
                    RejectReasonItem(
                        reason = stringResource(id = operationMode.getReasonStringRes(reason)),
                        selected = operationMode.selectedReasonIndex == index
                    ) {
                        // The selection is stored as a position in rejectReasonCodes rather than
                        // as the code itself, so it only keeps its meaning while that list's order
                        // stays the same.
                        operationMode.selectedReasonIndex = index
                    }
                } else {
                    // The last reason lets the user type a free-text description
                    RefundInputItem(
                        reason = stringResource(id = operationMode.getReasonStringRes(reason)),
                        selected = operationMode.selectedReasonIndex == operationMode.rejectReasonCodes.size - 1,
                        description = operationMode.rejectDescription,
                        focusRequester = focusRequester,
                        onDescChanged = {
                            if (it.length > 50) {
                                // Input is cut to its first 50 characters. Pasting 60 characters
                                // keeps indexes 0 through 49.
                                operationMode.rejectDescription = it.substring(0, 50)
                            } else {
                                operationMode.rejectDescription = it
                            }
                        }) {
                        operationMode.selectedReasonIndex = index
                    }
                }
                Spacer(Modifier.size(12.dp))
            }
            Spacer(Modifier.size(12.dp))
            CommonDivider(color = AppColors2.divider())
            Spacer(Modifier.size(24.dp))
            // With no selection (index below 0) the button uses the disabled colour, and the click
            // handler below also ignores it, so tapping does nothing.
            Box(modifier = Modifier
                .clip(AppShapes.medium())
                .height(40.dp)
                .fillMaxWidth()
                .background(color = if (operationMode.selectedReasonIndex < 0) AppColors2.disabled() else AppColors2.primary())
                .clickableNoIndication {
                    // Index 0 does not reject right away: it sets isProcessing and the button
                    // reads "next step". Every other chosen index rejects the order at once.
                    if (operationMode.selectedReasonIndex == 0) {
                        operationMode.isProcessing = true
                    } else if (operationMode.selectedReasonIndex >= 0) {
                        // If the order detail has not loaded yet (null), the tap does nothing.
                        viewModel.orderDetailState.value?.let {
                            operationMode.rejectOrder(
                                it,
                                orderListViewModel.selectedStatus.value as String
                            )
                        }
                    }

                }) {
                // The label follows the same test as the click branch: "next step" for index 0,
                // confirm for every other index.
                Text(
                    text = stringResource(
                        if (operationMode.selectedReasonIndex == 0) R.string.next_step else R.string.common_confirm
                    ),
                    style = AppTypography.button().copy(color = Color.White),
                    maxLines = 1,
                    modifier = Modifier
                        .padding(start = 10.dp)
                        .wrapContentSize(),
                )
            }
        }
    }
    // Composed outside the dialog, so it stays in the composition whether or not the dialog is
    // showing.
    ListRefreshCompose()
}

/**
 * Draws one row without holding any state of its own; the caller decides selected and reacts in
 * onClick. A selected row gets a white background with a primary-coloured border and text, and an
 * unselected row gets surface and border colours.
 */
@Composable
fun RejectReasonItem(
    reason: String,
    selected: Boolean = false,
    onClick: () -> Unit
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(46.dp)
            .background(
                color = if (selected) Color.White else AppColors2.surface(),
                shape = AppShapes.medium()
            )
            .border(
                width = 1.dp,
                color = if (selected) AppColors2.primary() else AppColors2.border(),
                shape = AppShapes.medium()
            )
            .clickable {
                onClick()
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // Long reasons stay on one line and end in an ellipsis, so every row keeps its 46dp
        // height.
        Text(
            text = reason,
            style = AppTypography.body().copy(color = if (selected) AppColors2.primary() else AppColors2.textPrimary()),
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            modifier = Modifier
                .padding(start = 10.dp)
                .wrapContentSize(),
        )
    }
}
