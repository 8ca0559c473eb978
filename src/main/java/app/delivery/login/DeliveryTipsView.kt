/*
 * Shows a full-screen, scrollable prompt with explanatory text, a logo, a button that passes
 * control to the caller's onLoginClick callback, and an underlined link that asks for confirmation
 * before switching the feature off. A single remembered boolean controls the dialog's visibility:
 * the link sets it to true, and the dialog's dismiss and confirm callbacks set it back to false.
 * Only the confirm path reaches the DeliveryOrderListViewModel, by calling disableDelivery, so
 * dismissing the dialog changes nothing beyond hiding it.
 */
package app.delivery.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import theme.AppColors
import theme.AppTypography
import ui.common.ActionButton
import ui.common.CommonWarnDialog
import ui.common.PrimaryActionButton

@Composable
fun DeliveryTipsView(onLoginClick: () -> Unit) {
    // Starts false, so the dialog is hidden the first time the view appears; writing to value
    // triggers recomposition, which is how CommonWarnDialog learns about a change.
    val showDialog = remember { mutableStateOf(false) }
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this shares
    // state with any other composable in that scope that asks for the same type.
    val model: DeliveryOrderListViewModel = viewModel()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors.pageBackground()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Padding comes before background, so the 16dp margin shows the page background around a
        // white card that fills the remaining space.
        Box(
            modifier = Modifier
                .padding(16.dp)
                .fillMaxSize()
                .background(Color.White),
            contentAlignment = Alignment.Center,
        ) {
            // wrapContentHeight inside a Box with centered content keeps short content vertically
            // centered in the card, and verticalScroll lets content taller than the card scroll.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .padding(vertical = 24.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The fixed 476dp width makes the text wrap at the same width on any screen, which
                // keeps it lined up with the three body lines below.
                Text(
                    text = stringResource(R.string.delivery_login_tips_1),
                    style = AppTypography.title().copy(color = AppColors.textPrimary()),
                    modifier = Modifier.width(476.dp),
                    textAlign = TextAlign.Center
                )
                Image(
                    painter = painterResource(id = R.drawable.ic_platform_logo),
                    contentDescription = null,
                    modifier = Modifier.size(236.dp)
                )
                // This nested column groups the three body lines with 12dp gaps, tighter than the
                // 20dp spacing used between the other blocks.
                Column(
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.delivery_login_tips_2),
                        style = AppTypography.body().copy(color = AppColors.textPrimary()),
                        modifier = Modifier.width(476.dp),
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = stringResource(R.string.delivery_login_tips_3),
                        style = AppTypography.body().copy(color = AppColors.textPrimary()),
                        modifier = Modifier.width(476.dp),
                        textAlign = TextAlign.Center
                    )
                    Text(
                        text = stringResource(R.string.delivery_login_tips_4),
                        style = AppTypography.body().copy(color = AppColors.textPrimary()),
                        modifier = Modifier.width(476.dp),
                        textAlign = TextAlign.Center
                    )
                }
                // The button only forwards the click to the caller; this view does not handle the
                // login itself.
                PrimaryActionButton(
                    modifier = Modifier.width(318.dp),
                    text = stringResource(R.string.login_and_sync_order),
                    onClick = { onLoginClick() },
                )
                // Tapping this text only opens the confirmation dialog; the feature is turned off
                // later, in the dialog's confirm handler.
                Text(
                    text = stringResource(R.string.disable_feature),
                    style = AppTypography.body().copy(color = AppColors.textSecondary()),
                    modifier = Modifier.clickableNoIndication { showDialog.value = true },
                    textDecoration = TextDecoration.Underline
                )
            }


        }
    }

    // The dialog is composed on every pass and its visibility follows showDialog; on confirm it is
    // hidden before disableDelivery runs.
    CommonWarnDialog(
        showDialog = showDialog.value,
        content = stringResource(R.string.sure_disable_feature),
        onDismissRequest = { showDialog.value = false },
        onConfirm = {
            showDialog.value = false
            model.disableDelivery()
        }
    )
}
