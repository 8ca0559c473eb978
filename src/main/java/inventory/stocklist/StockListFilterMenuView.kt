/*
 * Shows a dropdown of filter options and binds it to one filter slot of the inventory view model.
 * FilterDropDownMenuView draws one row per option string, colours the row at selectedIndex as
 * selected, and reports clicks by position. StockListFilterMenuView reads the slot's expanded
 * flag, option list and chosen position from the view model, all at the same index. Choosing an
 * option closes the menu, stores the new position and then asks the view model to refresh the
 * stock list.
 */
package inventory.stocklist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.inventory.InventoryViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDropdownMenu

/**
 * Rows follow filterArray order, so the index passed to onClick is the option's position; if
 * selectedIndex matches no position, no row is highlighted.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ExposedDropdownMenuBoxScope.FilterDropDownMenuView(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    filterArray: List<String>,
    onClick: (index: Int) -> Unit,
    selectedIndex: Int
) {
    CommonDropdownMenu(expanded, onDismissRequest) {
        // Each row's click lambda is remembered by onClick and index, so it is rebuilt only when
        // either changes.
        filterArray.forEachIndexed { index, item ->
            DropdownMenuItem(
                modifier = Modifier
                    .exposedDropdownSize()
                    .height(40.dp)
                    .background(Color.White),
                onClick = remember(onClick, index) { { onClick(index) } },
                contentPadding = PaddingValues(horizontal = 10.dp)
            ) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.CenterStart
                ) {
                    Text(
                        text = item, style = AppTypography.itemText()
                            .copy(color = if (selectedIndex == index) AppColors2.selected() else AppColors2.unselected()),
                        textAlign = TextAlign.Start,
                    )
                }
            }
        }
    }
}

/**
 * index must be valid for filterStates, listSources and filterIndexes, which are read here as
 * parallel per-slot data.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ExposedDropdownMenuBoxScope.StockListFilterMenuView(index: Int) {
    val viewModel: InventoryViewModel = viewModel()
    FilterDropDownMenuView(
        viewModel.filterStates[index].value,
        { viewModel.filterStates[index].value = false },
        viewModel.listSources[index],
        {
            // Steps run in order, so the refresh starts only after the new position is stored.
            viewModel.filterStates[index].value = false
            viewModel.filterIndexes[index] = it
            viewModel.reFreshStockList()
        },
        viewModel.filterIndexes[index]
    )
}
