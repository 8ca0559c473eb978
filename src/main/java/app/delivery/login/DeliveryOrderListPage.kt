package app.delivery.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import accountlist.AccountListDialog
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import delivery.DeliveryNavigator
import theme.AppColors2

/**
 * The delivery order list (DeliveryOrderListFragment's content): the search bar, then the orders
 * of the chosen status, or, while no platform account is logged in, the tips that lead to the
 * platforms to log in to. The first-login notice and the account list (opened from the stores
 * status page) show over it.
 */
@Composable
fun DeliveryOrderListPage(orderListViewModel: DeliveryOrderListViewModel) {
    // The list's rows come from the view model's paging flow once the page has set it up. The flow
    // itself is no state; loadState turns Completed right after it is set, which composes this
    // again to collect it (as CalriLioDeliveryOrderListPage does).
    if (orderListViewModel.loadState == LoadState.Completed) {
        orderListViewModel.pagingDataFlow?.let {
            orderListViewModel.pagingItems = it.collectAsLazyPagingItems()
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.pageBackground()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TitleBarView(orderListViewModel)
        if (orderListViewModel.isSearching) {
            DeliveryTipsView(onLoginClick = { DeliveryNavigator.navigateToRegister() })
        } else {
            DeliveryOrderListView(orderListViewModel)
        }
    }
    DeliveryFirstLoginDialog()
    val accountViewModel: DeliveryAccountViewModel = viewModel()
    AccountListDialog(isShow = accountViewModel.showAccountList)
}
