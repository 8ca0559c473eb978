package orderlist.filter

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
import com.fensaren.module_order_list.history.in_store.view_model.InStoreHistoryViewModel
import ui.common.SearchBarView

/**
 * The top bar of the in-store order history (InStoreHistoryPage): the search box and, beside it,
 * the filters of HistoryFilter (type, payment method, status, pay channel, date range). Like the
 * online history's OnlineTabView, every change goes to the view model, which reloads the list.
 */
object HistoryTabView {

    @Composable
    fun Content(viewModel: InStoreHistoryViewModel) {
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
                SearchBarView(
                    width = 80.dp,
                    searchKeyword = viewModel.searchText,
                    onValueChange = { viewModel.updateSearchText(it) }
                )
                HistoryFilter(viewModel)
            }
        }
    }
}
