/*
 * Builds the inventory screen as a column: a 52dp bar in the primary colour on top, then a row
 * holding a 129dp sidebar list, a 1dp vertical divider and a content area. The sidebar takes its
 * entry count and the selected index from InventoryViewModel, and that one selected index drives
 * both the tile highlight and whether the stock list appears on the right.
 */
package app.inventory.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableWithClearFocus
import com.fensaren.module_home.R
import com.fensaren.module_home.inventory.InventoryViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider
import inventory.stocklist.StockListView

@Composable
fun InventoryPage() {
    Column(modifier = Modifier.fillMaxSize()) {
        Box(
            modifier = Modifier
                .height(52.dp)
                .fillMaxWidth()
                .background(AppColors2.primary())
                .clickableWithClearFocus()
        )
        InventoryMainView()
    }
}

@Composable
fun InventoryMainView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so the sidebar and
    // the content area below read the same selection.
    val viewmodel = viewModel<InventoryViewModel>()
    Row(
        modifier = Modifier
            .fillMaxSize()
            .clickableWithClearFocus()
            .background(Color.White),
    ) {
        LazyColumn(
            modifier = Modifier.fillMaxHeight().width(129.dp)
                .background(Color.White)
        ) {
            // The entry count comes from defaultTitles, while index 0 is the stock-list tile,
            // whose label comes from a string resource rather than from that list.
            items(viewmodel.defaultTitles.size) { index ->
                if (index == 0) {
                    // When index 0 is selected, the 90dp tile takes the selected background, gets
                    // a 3dp primary strip at its start edge and shows its label in the primary
                    // colour; otherwise it has a white background and secondary text.
                    Box(
                        Modifier.fillMaxWidth().height(90.dp)
                            .background(if (viewmodel.selectedIndexState == index)
                                AppColors2.selectedBackground()
                                else Color.White
                            ),
                        Alignment.TopStart,
                    ) {
                        if (viewmodel.selectedIndexState == index) {
                            Box(
                                Modifier.fillMaxHeight().width(3.dp)
                                    .background(AppColors2.primary())
                            )
                        }
                        // Box children overlap, so this full-size box centres the label over the
                        // whole tile, unaffected by the strip drawn at TopStart.
                        Box(Modifier.fillMaxSize(), Alignment.Center) {
                            Text(
                                text = stringResource(
                                    R.string.inventory_stock_list
                                ),
                                style = AppTypography.bodyMedium()
                                    .copy(
                                        color = if (viewmodel.selectedIndexState == index)
                                            AppColors2.primary() else AppColors2.secondary()
                                    )
                            )
                        }
                    }
                    CommonDivider(Modifier.fillMaxWidth().height(1.dp))
                }
            }
        }
        CommonDivider(Modifier.fillMaxHeight().width(1.dp))
        // Selection 0 shows StockListView, matching the sidebar tile at index 0.
        if (viewmodel.selectedIndexState == 0) {
            StockListView()
        }
    }

}
