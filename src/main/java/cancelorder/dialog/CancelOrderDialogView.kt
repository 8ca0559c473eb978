/*
 * Shows a modal dialog that asks the user to confirm cancelling a delivery order and lets them
 * type an optional remark. The dialog's visibility and the remark text both live in the order
 * detail view model. The dialog reads them during composition and writes them from the input, the
 * dismiss handler and both buttons. Confirming hides the dialog and then hands the current order
 * id and remark to the order list view model, passing the caller's onConfirm as its success
 * callback.
 */
package cancelorder.dialog

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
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
import androidx.compose.ui.window.DialogProperties
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonCloseableDialog
import ui.common.CommonInputItemView
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

/**
 * The opt-in is required because BringIntoViewRequester is an experimental foundation API.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
fun CancelOrderDialog(onConfirm: (() -> Unit)? = null) {
    // The requester is remembered so the same instance survives recomposition, and it is handed to
    // the remark input.
    val closeDialogFocusRequester = remember { BringIntoViewRequester() }

    // Both calls use viewModel() with no key, so each returns the instance scoped to the nearest
    // ViewModelStoreOwner. That shared scope is how this dialog sees the same state as the screen
    // that opens it.
    val viewModel = viewModel<DeliveryOrderDetailViewModel>()
    val orderListViewModel = viewModel<DeliveryOrderListViewModel>()

    // With dismissOnClickOutside false, tapping the scrim does not close the dialog, and
    // usePlatformDefaultWidth false lets the fixed 396 dp width apply. Any other dismiss request
    // routes through setCancelUpcomingDialogShown(false), just like the buttons.
    CommonCloseableDialog(
        modifier = Modifier
            .width(396.dp)
            .heightIn(min = 330.dp, max = 400.dp)
            .clickableNoIndication {},
        showDialog = viewModel.isCancelUpcomingDialogShown(),
        onDismissRequest = { viewModel.setCancelUpcomingDialogShown(false) },
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
    ) {
        // The 60 dp top padding pushes the title below the dialog's top edge.
        Column(
            modifier = Modifier
                .padding(top = 60.dp)
                .fillMaxWidth()
                .wrapContentHeight(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Text(
                text = stringResource(R.string.delivery_order_cancel_order),
                modifier = Modifier
                    .padding(horizontal = 40.dp)
                    .wrapContentSize(),
                style = AppTypography.title().copy(color = AppColors2.textPrimary()),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.size(24.dp))

            Text(
                text = stringResource(R.string.delivery_order_reject_order_tips),
                modifier = Modifier
                    .padding(horizontal = 40.dp)
                    .wrapContentSize(),
                style = AppTypography.body().copy(color = AppColors2.textSecondary()),
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.size(24.dp))

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 40.dp)
                    .heightIn(min = 32.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The input is fully controlled: it shows remarkState and writes every edit back
                // to it, and the clear icon resets it to an empty string. The maxLen of 200 and
                // maxLines of 10 are passed to the input. Nothing else in this dialog clears the
                // remark, so text entered earlier is still there when the dialog reappears with
                // the same view model.
                CommonInputItemView(
                    value = viewModel.remarkState.value,
                    placeholder = stringResource(R.string.delivery_order_reject_order_input_tips),
                    imeAction = ImeAction.Done,
                    height = 65.dp,
                    contentAlignment = Alignment.TopStart,
                    showClearIcon = true,
                    maxLen = 200,
                    maxLines = 10,
                    bringIntoViewRequester = closeDialogFocusRequester,
                    onValueChange = { viewModel.remarkState.value = it },
                    onClearTextClick = { viewModel.remarkState.value = "" }
                )
            }

            // The two 152 dp buttons plus the 12 dp gap make 316 dp. Adding 40 dp of padding on
            // each side gives 396 dp, exactly the dialog width.
            Row(
                modifier = Modifier
                    .height(88.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 40.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Cancel only hides the dialog and sends no request.
                SecondaryActionButton(
                    modifier = Modifier
                        .width(152.dp)
                        .height(40.dp),
                    text = stringResource(R.string.common_cancel),
                    onClick = {
                        viewModel.setCancelUpcomingDialogShown(false)
                    }
                )

                PrimaryActionButton(
                    modifier = Modifier
                        .width(152.dp)
                        .height(40.dp),
                    text = stringResource(R.string.common_confirm),
                ) {
                    // The dialog is hidden before the request is made, so it closes whether or not
                    // the request later succeeds.
                    viewModel.setCancelUpcomingDialogShown(false)
                    // If the detail state or its orderId is null, orEmpty() sends an empty string
                    // instead. onConfirm may be null, in which case no success callback is passed.
                    orderListViewModel.cancelCalriLioDeliveryOrderCheckPermission(
                        orderId = viewModel.orderDetailState.value?.orderId.orEmpty(),
                        remark = viewModel.remarkState.value,
                        onSuccess = onConfirm
                    )
                }
            }
        }
    }
}
