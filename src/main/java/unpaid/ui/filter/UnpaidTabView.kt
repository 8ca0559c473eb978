/*
 * Draws the unpaid list's top bar, a full-width strip 52dp tall holding a search box and then the
 * filter buttons, starting from the left.
 */
package unpaid.ui.filter

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.unpaid.view_model.UnpaidListViewModel
import ui.common.SearchBarView

@Composable
fun UnpaidTabView(viewModel: UnpaidListViewModel) {
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp),
    ) {
        // The row fills the strip with 16dp side padding and centers its children vertically.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The box shows viewModel.searchText and hands each edit to updateSearchText, so the
            // view model holds the typed text.
            SearchBarView(
                searchKeyword = viewModel.searchText,
                width = 80.dp,
                onValueChange = {
                    viewModel.updateSearchText(it)
                },
            )
            // This is a fixed 24dp gap between search and filters, since the filter row sets only
            // the spacing between its own buttons.
            Spacer(Modifier.width(24.dp))
            UnpaidFilterView(viewModel)
        }
    }
}
