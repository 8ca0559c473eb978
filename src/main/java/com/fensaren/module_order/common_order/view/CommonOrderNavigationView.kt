/*
 * Draws an order screen's title bar and, when the view model's showLeaveDialog flag is true, a
 * leave-confirmation dialog. That flag is the shared state: back actions set it only when
 * isHideBack is true, and every dialog button clears it. Confirming leaves through
 * finishActivityIfAllowed after a short delay.
 */
package com.fensaren.module_order.common_order.view

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.compose.viewModel
import com.blankj.utilcode.util.ActivityUtils
import ui.common.commonDialog
import com.fensaren.module_order.R
import com.fensaren.module_order.common_order.CommonOrderViewModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ui.common.TitleBar
import app.print2.toPrintLabel

@Composable
fun CommonOrderNavigationView(isHideBack: Boolean) {
    val orderViewModel  = viewModel<CommonOrderViewModel>()
    val activity        = LocalContext.current as Activity
    val coroutineScope  = rememberCoroutineScope()

    // The checks run in order, so a hidden title wins over the gift card title. For example,
    // titleHidden true and isGiftCard true give an empty string, and a blank custom title falls
    // back to the formatted default.
    val title = when {
        orderViewModel.titleHidden().value -> ""
        orderViewModel.isGiftCard()  -> stringResource(R.string.gift_card)
        orderViewModel.customTitle().isBlank() -> orderViewModel.defaultTitle().toPrintLabel()
        else -> orderViewModel.customTitle()
    }

    // With isHideBack false, this handler is disabled and the system back press passes through
    // to the default handling.
    BackHandler(enabled = isHideBack) { showDialog(orderViewModel,isHideBack) }

    TitleBar(
        title   = title,
        onBack  = {
            if (isHideBack) {
                orderViewModel.showLeaveDialog().value = true
            } else {
                finishActivityIfAllowed(activity,orderViewModel)
            }
        }
    )

    if(orderViewModel.showLeaveDialog().value){
        commonDialog(
            visible = true,
            title = stringResource(R.string.bar_tab_notice),
            message = stringResource(R.string.bar_tab_cart_has_dish_tips),
            confirmText = stringResource(R.string.bar_tab_yes),
            cancelText = stringResource(R.string.bar_tab_no),
            onConfirm = {
                orderViewModel.showLeaveDialog().value = false

                coroutineScope.launch {
                    // Finishing runs 50 ms after the flag is cleared, in the composable's
                    // coroutine scope.
                    delay(50)
                    finishActivityIfAllowed(activity,orderViewModel)
                }
            },
            onCancel = {
                orderViewModel.showLeaveDialog().value = false
            },
            onDismissRequest = {
                orderViewModel.showLeaveDialog().value = false
            }
        )
    }
}

// When the activity is not the current one, hand it to the utility first and finish it shortly afterwards.
private fun finishActivityIfAllowed(activity: Activity,orderViewModel: CommonOrderViewModel) {
    if(activity != ActivityUtils.getTopActivity()){
        ActivityUtils.finishToActivity(activity, false, false)
        // The finish is launched in the view model's scope instead of the composable's, after a 1
        // ms delay.
        orderViewModel.viewModelScope.launch {
            delay(1)
            activity.finish()
        }
    }else{
        activity.finish()
    }
}

/**
 * This only raises the flag. Showing the dialog is left to the recomposition that reads it.
 */
private fun showDialog(orderViewModel: CommonOrderViewModel,isHideBack: Boolean) {
    if(isHideBack){
        orderViewModel.showLeaveDialog().value = true
    }
}
