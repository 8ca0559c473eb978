/*
 * Builds the 48dp top bar for online history, with a search field on the left and the filter row
 * after it. Both children share one OnlineHistoryViewModel, so search text and filters act on the
 * same history state. Typing also writes to a separately obtained DeliveryOrderDetailViewModel.
 */
package history.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_delivery.order_detail.DeliveryOrderDetailViewModel
import com.fensaren.module_order_list.history.online.OnlineHistoryViewModel
import ui.common.SearchBarView

@Composable
fun OnlineTabView(onlineViewModel: OnlineHistoryViewModel) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so other screens
    // using the same owner see this selectedTabIndex change.
    val deliveryOrderDetailViewModel: DeliveryOrderDetailViewModel = viewModel()
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
    ) {
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = 16.dp, end = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {

            SearchBarView(width = 80.dp,
                searchKeyword = onlineViewModel.searchText,
                onValueChange = {
                    deliveryOrderDetailViewModel.selectedTabIndex.value = -2
                    onlineViewModel.updateSearchText(it)
                })
            // Gets the same view model instance, so filter menus and search both read and update
            // one state.
            OnlineFilterView(onlineViewModel)
        }
    }
}
