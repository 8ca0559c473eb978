package app.delivery.summary

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.delivery.common.model.isFeeV2
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import theme.AppColors
import ui.common.CommonDivider

/**
 * The "Summary" tab of a delivery order's detail: its dishes, one line each, then its fees in the
 * layout the order's fee version takes. Nothing is drawn before the detail is loaded.
 */
@Composable
fun SummaryView(paddingValues: PaddingValues) {
    val viewModel: DeliveryOrderDetailViewModel = viewModel()
    val detail = viewModel.orderDetailState.value ?: return
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp)
            .padding(bottom = paddingValues.calculateBottomPadding()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        detail.dishesItemInfo?.items?.forEach { item ->
            OrderDetailViews.SubDishView(item)
            CommonDivider(Modifier.padding(top = 16.dp), color = AppColors.dividerColor())
        }
        if (detail.isFeeV2()) {
            FeeV2OtherDetailView()
        } else {
            OrderDetailViews.OtherDetailView()
        }
    }
}
