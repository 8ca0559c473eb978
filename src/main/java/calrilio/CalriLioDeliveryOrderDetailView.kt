/*
 * Displays the selected delivery order's detail as a 350dp white panel, next to a 1dp divider,
 * using DeliveryOrderDetailViewModel. Nothing is drawn until the view model's load state is
 * Completed. After that it shows an empty view when no order detail is set, or a Scaffold with a
 * title bar, a content view and a bottom bar. The title bar's print button sets a local flag that
 * opens the print options dialog, which calls printOrder or printTag on the view model.
 */
package calrilio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import delivery.detail.ui.DeliveryDetailTitleView
import delivery.detail.ui.CalriLioDeliveryOrderBottomView
import feedback.PrinterNotConnectDialog
import printer.dialog.PrintOptionsDialog
import theme.AppColors2
import ui.common.EmptyStateView

/**
 * 订单固定配送-订单详情
 */
@Composable
fun CalriLioDeliveryOrderDetailView(
    onBackClick: (() -> Unit)? = null,
    onBottomClick: (() -> Unit)? = null
) {
    val viewModel = viewModel<DeliveryOrderDetailViewModel>()
    // Reading loadState.value subscribes this composable, so it recomposes once loading completes;
    // until then even the divider is skipped.
    if (viewModel.loadState.value != LoadState.Completed) {
        return
    }

    // Controls the print options dialog; remember keeps it across recompositions only.
    val printSelectState = remember { mutableStateOf(false) }

    // fillMaxHeight with a 1dp width makes this a vertical line.
    Divider(
        modifier = Modifier
            .fillMaxHeight()
            .width(1.dp),
        color = AppColors2.dividerColor()
    )

    // The empty view uses the same 350dp size and background as the Scaffold.
    if (viewModel.orderDetailState.value == null) {
        EmptyStateView(
            modifier = Modifier
                .fillMaxHeight()
                .width(350.dp)
                .background(Color.White),
            iconRes = R.drawable.ic_empty_normal,
            text = stringResource(R.string.please_select_an_order)
        )
    } else {
        // onBackClick is passed as onPinVerified and onBottomClick as onPinRejected; either may be
        // null.
        Scaffold(
            modifier = Modifier
                .fillMaxHeight()
                .width(350.dp)
                .background(Color.White),
            topBar = {
                DeliveryDetailTitleView(
                    onPrintClick = { printSelectState.value = true },
                    onUrgeClick = { viewModel.urge() }
                )
            },
            bottomBar = {
                CalriLioDeliveryOrderBottomView(
                    onPinVerified = onBackClick,
                    onPinRejected = onBottomClick
                )
            }
        ) {
            // it is the Scaffold's inner padding, so the content sits clear of the top and bottom
            // bars.
            CalriLioDeliveryOrderDetailContentView(viewModel = viewModel, paddingValues = it)
        }
    }

    // Placed outside the null check, so this dialog can appear even when no order detail is set.
    PrinterNotConnectDialog(isShow = viewModel.printFallbackState)

    // Only onDismiss clears the flag here.
    if (printSelectState.value) {
        PrintOptionsDialog(
            onOrder = { viewModel.printOrder() },
            onLabel = { viewModel.printTag() },
            onDismiss = { printSelectState.value = false }
        )
    }
}
