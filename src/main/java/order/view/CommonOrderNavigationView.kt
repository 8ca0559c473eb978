/*
 * Draws the order screen's navigation bar, titled with the order type's print label, and guards
 * leaving the screen. While the cart has a dish, both system back and the bar's back button set
 * tableQrState, which shows a confirmation dialog whose confirm closes the page. Otherwise the
 * bar's back button closes the page through finishPage.
 */
package order.view

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ActivityUtils
import app.navigation.account.HomeNavigationView
import app.print2.toPrintLabel
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.common.NewCommonDialog

@Composable
fun CommonOrderNavigationView(cartHasDish: Boolean) {
    val viewModel: CommonOrderViewModel = viewModel()
    val activity = LocalContext.current as Activity
    val coroutineScope = rememberCoroutineScope()

    // Enabled only while the cart has a dish, so with an empty cart system back keeps its default
    // behaviour rather than calling finishPage.
    BackHandler(enabled = cartHasDish) {
        if (cartHasDish) viewModel.tableQrState.value = true
    }

    HomeNavigationView(
        title = viewModel.orderType.toPrintLabel(),
        onBackClick = {
            if (cartHasDish) viewModel.tableQrState.value = true
            else finishPage(activity, viewModel)
        }
    )

    if (viewModel.tableQrState.value) {
        NewCommonDialog(
            visible = true,
            title = stringResource(R.string.bar_tab_notice),
            message = stringResource(R.string.bar_tab_cart_has_dish_tips),
            confirmText = stringResource(R.string.bar_tab_yes),
            cancelText = stringResource(R.string.bar_tab_no),
            onConfirm = {
                viewModel.tableQrState.value = false
                coroutineScope.launch {
                    // Clearing the flag and finishing 50 ms later lets the dialog leave
                    // composition first.
                    delay(50)
                    finishPageNow(activity, viewModel)
                }
            },
            onCancel = { viewModel.tableQrState.value = false },
            onDismissRequest = { viewModel.tableQrState.value = false },
        )
    }
}

/**
 * 页面关闭的方法 --- 与返回相同
 */
fun finishPage(activity: Activity, viewModel: CommonOrderViewModel) {
    // Activities above this one are closed first so that this is the one left to finish.
    if (activity != ActivityUtils.getTopActivity()) {
        // Close the activities above this one first, then finish it shortly after
        ActivityUtils.finishToActivity(activity, false, false)
        // The finish is posted with a 1 ms delay so it runs after finishToActivity has returned.
        viewModel.viewModelScope.launch {
            delay(1)
            activity.finish()
        }
    } else {
        activity.finish()
    }
}

fun finishPageNow(activity: Activity, viewModel: CommonOrderViewModel) {
    finishPage(activity, viewModel)
}
