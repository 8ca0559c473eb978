package storestatus.dialog

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.utils.DateTimeUtils
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import com.fensaren.module_delivery.stores_status.view_model.DralaRelStatusViewModel
import com.fensaren.module_delivery.stores_status.view_model.ShopeeStatusViewModel
import com.fensaren.module_delivery.stores_status.view_model.VeltaLiaStatusViewModel
import java.util.Calendar
import java.util.Date
import store.pausestatus.PauseStatusContent
import store.pausestatus.StoreCloseStatusView
import store.pausestatus.StoreNormalStatusView
import ui.common.commonDialog

/**
 * The store status dialog of the delivery stores page. A tap on a store row opens it: the row sets
 * VeltaLiaStatusViewModel's isPaused and keeps the row's platform in its merchantId. It offers
 * Normal, Paused for one of the platform's pause times (PauseStatusContent lists them), and for
 * dralarel Closed; confirm asks the row's platform to put its store in the chosen status.
 */
@Composable
fun PlatformStoreStatusDialogView() {
    val pauseShopVM = viewModel<VeltaLiaStatusViewModel>()
    val shopeeVM = viewModel<ShopeeStatusViewModel>()
    val dralaRelVM = viewModel<DralaRelStatusViewModel>()
    val platform = pauseShopVM.merchantId
    val selectedStatus = remember { mutableStateOf(ShopStatus.Normal) }
    val pauseTimeSelectIndex = remember { mutableStateOf(0) }
    // The rows only ever write Normal or Closed, so they can share the non-null state.
    @Suppress("UNCHECKED_CAST")
    val rowStatus = selectedStatus.let { it as MutableState<ShopStatus?> }
    commonDialog(
        visible = pauseShopVM.isPaused,
        title = stringResource(R.string.title_stores),
        onConfirm = {
            applyStoreStatus(platform, selectedStatus.value, pauseTimeSelectIndex.value, pauseShopVM, shopeeVM, dralaRelVM)
            pauseShopVM.isPaused = false
        },
        onCancel = { pauseShopVM.isPaused = false },
        onDismissRequest = { pauseShopVM.isPaused = false },
        content = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                StoreNormalStatusView(rowStatus)
                PauseStatusContent(
                    selectedStatus,
                    selectedStatus.value == ShopStatus.Normal,
                    pauseTimeSelectIndex,
                    "",
                    platform
                )
                // Only dralarel can close its store; the other platforms only pause.
                if (platform == "dralarel") {
                    StoreCloseStatusView(rowStatus)
                }
            }
        }
    )
}

/**
 * The pause times follow PauseStatusContent's buttons of each platform, by index: veltalia 30
 * minutes, 1 hour, 24 hours; shopeefood 15, 30, 60 minutes or the rest of the day; dralarel 30, 90
 * minutes or the hours and minutes picked (kept in the view model's retryCount and delaySeconds).
 */
private fun applyStoreStatus(
    platform: String,
    status: ShopStatus,
    pauseTimeIndex: Int,
    veltaLiaVM: VeltaLiaStatusViewModel,
    shopeeVM: ShopeeStatusViewModel,
    dralaRelVM: DralaRelStatusViewModel,
) {
    val now = System.currentTimeMillis()
    when (status) {
        ShopStatus.Normal -> when (platform) {
            "veltalia" -> veltaLiaVM.setShopPauseToNormal()
            "shopeefood" -> shopeeVM.setShopPauseToNormal()
            "dralarel" -> dralaRelVM.closeOrOpenShop(false)
        }

        ShopStatus.Paused -> when (platform) {
            "veltalia" -> {
                val minutes = listOf(30, 60, 24 * 60).getOrElse(pauseTimeIndex) { 30 }
                veltaLiaVM.setShopNormalToPause(DateTimeUtils.formatDate(Date(now + minutes * 60_000L)))
            }

            "shopeefood" -> {
                val end = if (pauseTimeIndex == 3) {
                    Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY, 23)
                        set(Calendar.MINUTE, 59)
                        set(Calendar.SECOND, 59)
                    }.timeInMillis
                } else {
                    now + listOf(15, 30, 60).getOrElse(pauseTimeIndex) { 15 } * 60_000L
                }
                shopeeVM.setShopNormalToPause(now, end)
            }

            "dralarel" -> {
                val minutes = if (pauseTimeIndex == 2) {
                    dralaRelVM.retryCount.value * 60 + dralaRelVM.delaySeconds.value
                } else {
                    listOf(30, 90).getOrElse(pauseTimeIndex) { 30 }
                }
                dralaRelVM.closeOrOpenShop(true, minutes)
            }
        }

        ShopStatus.Closed -> if (platform == "dralarel") dralaRelVM.closeOrOpenShop(true)

        else -> Unit
    }
}
