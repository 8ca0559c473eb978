/*
 * Draws the stock list screen. It takes InventoryViewModel from the current ViewModelStoreOwner
 * and shows a title. Once the load state is Completed, it collects the model's paging flow into
 * lazy paging items, stores them back on the model and lists them. Otherwise it shows the empty
 * placeholder.
 */
package inventory.stocklist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_home.R
import com.fensaren.module_home.inventory.InventoryViewModel

import theme.AppColors2
import theme.AppTypography

/**
 * A centred image and "no data" text that fill the space they get; shown both for an empty list
 * and for any load state other than Completed.
 */
@Composable
fun ContentEmptyView() {
    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        Image(painter = painterResource(R.drawable.ic_empty_normal), contentDescription = null)
        Text(text = stringResource(id = R.string.common_no_data_yet), modifier = Modifier.padding(top = 11.dp), style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryText()))
    }
}

@Composable
fun StockListContentView() {
    // Throws when no owner is provided; otherwise returns the model tied to that owner, so other
    // composables under the same owner get the same instance.
    val model: InventoryViewModel = viewModel(LocalViewModelStoreOwner.current ?: throw IllegalStateException("No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"))
    // A white card with 12dp inner padding, set 16dp inside the page background.
    Box(modifier = Modifier.fillMaxSize().background(AppColors2.pageBackground()).padding(16.dp), contentAlignment = Alignment.Center) {
        Column(modifier = Modifier.fillMaxSize().background(Color.White).padding(12.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            ContentTitleView()
            if (model.loadState == LoadState.Completed) {
                // This runs on every recomposition while Completed and overwrites pagingItems; a
                // null pagingFlow sets it to null.
                model.pagingItems = model.pagingFlow?.collectAsLazyPagingItems()
                // An empty list shows the placeholder; a missing one shows nothing
                if (model.pagingItems?.itemCount == 0) ContentEmptyView() else model.pagingItems?.let { items ->
                    LazyColumn { items(count = items.itemCount, itemContent = StockListContentView.itemContent) }
                }
            } else ContentEmptyView()
        }
    }
}
