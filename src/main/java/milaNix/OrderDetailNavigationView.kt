/*
 * Draws the order-detail top bar and decides what happens when the user leaves the page. The title
 * is a fixed bar-tab string for bar-tab orders, otherwise the print label of the order type. In
 * bar-tab mode, both the bar's back action and system back only set the view model's tableQrState,
 * which shows a confirmation dialog; outside that mode the bar's back action exits at once.
 * Confirming clears the flag and then exits the page, while cancelling or dismissing only clears
 * it.
 */
package milaNix

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import app.navigation.account.HomeNavigationView
import app.print2.toPrintLabel
import ext.orFalse
import com.blankj.utilcode.util.ActivityUtils
import com.fensaren.data.order.model.detail_v2.ext.isBarTabOrder
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.common.NewCommonDialog

/**
 * @description :订单详情 - 顶部导航栏
 */

@Composable
internal fun OrderDetailNavigationView(
    barTabMode: Boolean,
) {
    // The composition context must be an Activity, or this cast throws.
    val activity = LocalContext.current as Activity
    val viewModel: OrderDetailViewModel = viewModel()
    val scope = rememberCoroutineScope()

    // In bar-tab mode, system back raises the confirmation dialog instead of leaving. Otherwise
    // the handler is disabled and the press falls through to the default back behaviour.
    BackHandler(enabled = barTabMode) {
        if (barTabMode) {
            viewModel.tableQrState.value = true
        }
    }

    HomeNavigationView(
        title = if (viewModel.orderDetail.value?.isBarTabOrder().orFalse()) {
            stringResource(
                R.string.bar_tab_bar_tab
            )
        } else {
            viewModel.orderTypeState.value.toPrintLabel()
        }
    ) {
        // The bar's back button follows the same rule as system back: in bar-tab mode it only
        // shows the dialog.
        if (barTabMode) {
            viewModel.tableQrState.value = true
        } else {
            exitPage(activity, viewModel)
        }
    }

    // The dialog appears only while tableQrState is true, and all three of its callbacks set the
    // flag back to false.
    if (viewModel.tableQrState.value) {
        NewCommonDialog(
            visible = true,
            title = stringResource(R.string.bar_tab_notice),
            message = stringResource(R.string.bar_tab_cart_has_dish_tips),
            onConfirm = {
                viewModel.tableQrState.value = false
                scope.launch {
                    // Exit runs 50 ms after the flag is cleared, in a scope tied to this
                    // composable.
                    delay(50)
                    exitPage(activity, viewModel)
                }
            },
            onCancel = {
                viewModel.tableQrState.value = false
            }, onDismissRequest = {
                viewModel.tableQrState.value = false
            })
    }
}

private fun exitPage(activity: Activity, viewModel: OrderDetailViewModel) {
    finishPage(activity, viewModel)
}

private fun finishPage(activity: Activity, viewModel: OrderDetailViewModel) {
    // If other activities sit above this one, they are closed first. This activity is then
    // finished one millisecond later in the view model's scope. If it is already on top, it is
    // finished directly.
    if (activity != ActivityUtils.getTopActivity()) {
        ActivityUtils.finishToActivity(activity, false, false)
        viewModel.viewModelScope.launch {
            delay(1)
            activity.finish()
        }
    } else {
        activity.finish()
    }
}
