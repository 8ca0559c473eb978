/*
 * Draws the fixed-height header of the delivery order detail screen, with the localized order
 * status on the left and up to two outlined buttons on the right. Both view models come from the
 * current ViewModelStoreOwner, so they are the same instances other composables under that owner
 * get. Button visibility is worked out on each composition, and the click actions are left to the
 * caller.
 */
package delivery.detail.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.order_detail.ui.localizeStatus
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Passing null for either callback still draws its button, but tapping it does nothing.
 */
@Composable
fun DeliveryDetailTitleView(
    onPrintClick: (() -> Unit)? = null,
    onUrgeClick: (() -> Unit)? = null
) {
    // Calling viewModel() without a key returns the owner's existing instance of this class,
    // creating it only on the first request.
    val viewModel: DeliveryOrderDetailViewModel = viewModel()
    val deliveryOrderListViewModel: DeliveryOrderListViewModel = viewModel()
    // 仅在备餐中且尚未催单时显示催单按钮
    val isDelivery = viewModel.orderDetailState.value?.status == "preparing"
    // Comparing with != true means a null is_urge counts as not yet urged. A null detail state
    // already fails the status check above, so the button stays hidden.
    val showUrge = isDelivery && viewModel.orderDetailState.value?.is_urge != true
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(AppColors.surface)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // 状态本地化
        Text(
            text = localizeStatus(viewModel.orderDetailState.value?.status ?: ""),
            style = AppTypography.title.copy(color = AppColors.textPrimary),
        )
        // The weighted spacer takes all leftover width, pushing the buttons to the right edge.
        Spacer(modifier = Modifier.weight(1f))

        // The print button depends only on the list view model's online flag, not on order status.
        if (deliveryOrderListViewModel.isOnlineStatus) {
            Box(
                modifier = Modifier
                    .width(52.dp)
                    .height(26.dp)
                    .clip(AppShapes.rounded)
                    .background(AppColors.surface)
                    .border(1.dp, AppColors.accent, AppShapes.rounded)
                    .clickableNoIndication { onPrintClick?.invoke() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.delivery_detail_print),
                    style = AppTypography.label.copy(color = AppColors.accent),
                )
            }
        }
        if (showUrge) {
            // The 12dp start padding is applied even when the print button is hidden.
            Box(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .width(52.dp)
                    .height(26.dp)
                    .clip(AppShapes.rounded)
                    .background(AppColors.surface)
                    .border(1.dp, AppColors.accent, AppShapes.rounded)
                    .clickableNoIndication { onUrgeClick?.invoke() },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = stringResource(R.string.urge),
                    style = AppTypography.label.copy(color = AppColors.accent),
                )
            }
        }
    }
}
