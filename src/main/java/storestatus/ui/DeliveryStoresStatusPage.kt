/*
 * Shows a fixed-width white panel on the right, next to a dimmed mask that closes the page when
 * tapped. Once both the merchant and delivery-setting loads are Completed, the panel lists the
 * platform stores, or a category list if there are no merchants. Each button emits a named event
 * on EventFlowPair.primaryEvents with emitAndAwait and then calls onFinish, in that order within
 * one coroutine. A store status dialog and a no-permission dialog are drawn beside the row, and
 * the no-permission dialog is driven by DralaRelStatusViewModel.noPermission.
 */
package storestatus.ui

import accountlist.CategoryListColumns
import accountlist.PlatformStoresListView
import accountlist.StoreStatusBottomBarView
import accountlist.TitleBarView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.material.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.events4.EventFlowPair
import app.ext.clickableNoIndication
import app.ext.emitAndAwait
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import com.fensaren.module_delivery.stores_status.view_model.DralaRelStatusViewModel
import kotlinx.coroutines.launch
import storestatus.dialog.PlatformStoreStatusDialogView
import theme.AppColors2
import theme.AppTypography
import ui.common.commonDialog

/**
 * 外卖商户 状态 配置  弹窗
 */
@Composable
fun DeliveryStoresStatusPage(
    onFinish: () -> Unit,
) {
    // viewModel() returns the instance scoped to the current ViewModelStoreOwner, so
    // recompositions keep reading the same merchants and load states.
    val viewModel: DeliveryAccountViewModel = viewModel()
    // This scope is tied to this composition, so event coroutines launched from the buttons are
    // cancelled if the page leaves composition.
    val scope = rememberCoroutineScope()
    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // Weight 1f gives the mask all the width left over by the 348 dp panel. For example, a
        // 1000 dp wide screen leaves 652 dp for the mask.
        Spacer(modifier = Modifier.weight(1f, fill = true).fillMaxHeight().background(color = AppColors2.maskColor()).clickableNoIndication {
            onFinish.invoke()
        })

        Scaffold(
            topBar = {
                TitleBarView(onFinish)
            },
            bottomBar = {
                if (viewModel.merchants.isNotEmpty()) {
                    // The bottom bar appears only when there are merchants. The first lambda
                    // handles login and the trailing lambda opens the account list.
                    StoreStatusBottomBarView(loginOnClick = {
                        scope.launch {
                            // onFinish runs only after emitAndAwait returns, so the page stays
                            // open until the emit call completes.
                            EventFlowPair.primaryEvents.emitAndAwait(
                                EventModel("event_show_platform_list_dialog")
                            )
                            onFinish.invoke()
                        }
                    }) {
                        scope.launch {
                            EventFlowPair.primaryEvents.emitAndAwait(
                                EventModel("event_open_account_list_dialog")
                            )
                            onFinish.invoke()
                        }
                    }
                }
            },
            modifier = Modifier.fillMaxHeight()
                .width(348.dp)
                .clickableNoIndication {
                    // swallow clicks on the panel itself
                }
                .background(color = Color.White)
        ) { innerPadding ->

            if (viewModel.merchantLoadState.value === LoadState.Completed && viewModel.deliverySettingLoadState.value === LoadState.Completed) {
                // This is reached only when both load states are Completed. Until then the panel
                // body stays empty.
                if (viewModel.merchants.isNotEmpty()) {
                    PlatformStoresListView(innerPadding)
                } else {
                    // With no merchants, the category list fires the same platform-list event as
                    // the login button.
                    CategoryListColumns(innerPadding) {
                        scope.launch {
                            EventFlowPair.primaryEvents.emitAndAwait(
                                EventModel("event_show_platform_list_dialog")
                            )
                            onFinish.invoke()
                        }
                    }
                }
            }
        }
    }
    // This is declared outside the Row, so it is composed as a sibling of the panel rather than
    // inside it.
    PlatformStoreStatusDialogView()

    // This is a separate view model from DeliveryAccountViewModel. Only its noPermission flag is
    // read here.
    val viewDralaRelModel: DralaRelStatusViewModel = viewModel()
    // Both confirm and dismiss set noPermission back to false, which hides the dialog on the next
    // recomposition.
    commonDialog(
        visible = viewDralaRelModel.noPermission.value,
        message = stringResource(R.string.no_permission),
        messageStyle = AppTypography.descStyle(),
        arrangement = ButtonArrangement.Single,
        confirmText = stringResource(R.string.got_it),
        onConfirm = {
            viewDralaRelModel.noPermission.value = false
        },
        onDismissRequest = {
            viewDralaRelModel.noPermission.value = false
        }
    )
}
