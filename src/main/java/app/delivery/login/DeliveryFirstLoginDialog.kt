/*
 * Shows a one-time hint overlay for the delivery module as a full-screen dialog: a round
 * order-detail icon, a white pointer triangle and a hint card, all placed from the window's
 * top-right corner. Whether it shows depends on the isCalriLioLoading flag of the shared
 * DeliveryOrderListViewModel. Both ways of closing it, a back-press dismiss request and the OK
 * button, clear that flag and store false under the same first-login preference key, each inside a
 * launched coroutine.
 */
package app.delivery.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.lifecycle.viewmodel.compose.viewModel

import app.cache2.AppCache
import app.ext.clickableNoIndication

import com.blankj.utilcode.util.Utils
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel

import kotlinx.coroutines.launch

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

import ui.common.CommonDashDivider

/**
 * Takes no parameters; all of its state comes from the view model and all of its writes go to the
 * view model and AppCache.
 */
@Composable
fun DeliveryFirstLoginDialog() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the flag is
    // shared only with callers under that same owner.
    val deliveryViewModel: DeliveryOrderListViewModel = viewModel()
    // Remembered before the early return, so the same scope survives recompositions whether or not
    // the dialog is shown.
    val scope = rememberCoroutineScope()
    // Used by the dismiss path; the OK path passes the application context from Utils.getApp()
    // instead.
    val context = LocalContext.current
    // The dialog is composed only while isCalriLioLoading is true; both close paths set it false,
    // which removes the dialog on the next recomposition.
    if (!deliveryViewModel.isCalriLioLoading) return

    // With dismissOnClickOutside false, tapping the scrim does nothing, and onDismissRequest fires
    // on back press. usePlatformDefaultWidth false lets the content fill the window, which the
    // fixed end offsets below depend on.
    Dialog(
        onDismissRequest = {
            scope.launch {
                // Here the preference is written before the flag is cleared, the reverse of the
                // order in the OK handler.
                AppCache.saveBool(context, "preference_key_1st_delivery_login_dialog", false)
                deliveryViewModel.isCalriLioLoading = false
            }
        },
        properties = DialogProperties(
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        ),
    ) {
        // Every child is placed by fixed dp padding from the top-right corner, so the pieces line
        // up only relative to each other, not to any measured anchor.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 0.dp, vertical = 0.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // 订单详情图标
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = 60.dp,
                        end = 358.dp,
                    )
                    .size(36.dp)
                    .clip(CircleShape)
                    .background(AppColors.iconBackground),
                contentAlignment = Alignment.TopStart
            ) {
                // An 18dp image centred in the 36dp circle leaves a 9dp ring. Its null
                // contentDescription makes accessibility services skip it.
                Image(
                    painter = painterResource(id = R.drawable.ic_delivery_order_detail),
                    contentDescription = null,
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(18.dp)
                )
            }

            // Centred under the icon: the icon's centre is 358 + 18 = 376dp from the right, and
            // the triangle's is 363 + 13 = 376dp. It starts at 96dp, the icon's bottom (60 + 36),
            // and ends at 111dp, overlapping the card that starts at 105dp by 6dp.
            Image(
                painter = painterResource(id = R.drawable.ic_white_triangle),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = 96.dp,
                        end = 363.dp,
                    )
                    .size(
                        width = 26.dp,
                        height = 15.dp
                    )
            )

            // 提示对话框
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(
                        top = 105.dp,
                        end = 348.dp,
                    )
                    .size(
                        width = 234.dp,
                        height = 162.dp
                    )
                    .background(
                        color = Color.White,
                        shape = AppShapes.dialogShape
                    )
                    .padding(16.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // The card's fixed 162dp height minus 32dp of inner padding leaves 130dp, which
                // this column and the 26dp OK button at BottomEnd share.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = stringResource(id = R.string.delivery_integration),
                        style = AppTypography.title.copy(color = AppColors.textPrimary),
                    )
                    // spacedBy puts 16dp of space above and below the divider.
                    CommonDashDivider()
                    Text(
                        text = stringResource(id = R.string.can_manage_account),
                        style = AppTypography.body.copy(color = AppColors.textPrimary),
                    )
                }

                // OK 按钮
                Box(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(
                            width = 54.dp,
                            height = 26.dp
                        )
                        .border(
                            width = 1.dp,
                            color = AppColors.primary,
                            shape = AppShapes.cornerShape4
                        )
                        .clickableNoIndication {
                            // The flag is cleared before the preference is written, so the dialog
                            // leaves on the next recomposition even if the save is still running.
                            scope.launch {
                                deliveryViewModel.isCalriLioLoading = false
                                AppCache.saveBool(Utils.getApp(), "preference_key_1st_delivery_login_dialog", false)
                            }
                        },
                    contentAlignment = Alignment.Center
                ) {
                    // The label uses the primary colour, matching the button's 1dp border.
                    Text(
                        text = stringResource(id = R.string.common_ok),
                        style = AppTypography.button.copy(color = AppColors.primary),
                    )
                }
            }
        }
    }
}
