/*
 * Refreshes the delivery order list when either the Shopee or the DralaRel operation view model
 * raises its flag. The view models come from the nearest ViewModelStoreOwner, so they are shared
 * with other callers in that owner.
 */
package app.orderlist.ui2

import androidx.compose.runtime.Composable
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.order_list.view_model.DralaRelOperationViewModel
import com.fensaren.module_delivery.order_list.view_model.ShopeeOperationViewModel

/**
 * 监听三方刷新列表请求
 */
@Composable
fun ListRefreshCompose() {
    val viewModel = viewModel<DeliveryOrderListViewModel>()
    val shopeeViewModel = viewModel<ShopeeOperationViewModel>()
    val dralarelViewModel = viewModel<DralaRelOperationViewModel>()

    if (shopeeViewModel.processing.value) {
        // The flag is cleared before refreshOrders, so a single request causes one refresh rather
        // than one on every later pass.
        shopeeViewModel.processing.value = false
        viewModel.refreshOrders()
    }

    if (dralarelViewModel.refreshed.value) {
        dralarelViewModel.refreshed.value = false
        viewModel.refreshOrders()
    }
}
