/*
 * Builds a Compose screen for choosing which dishes a printer handles. It has a title row with a
 * global toggle, a 110dp category sidebar on the left, and a grid of that category's dishes on the
 * right. Each composable obtains PrinterProductSettingViewModel through viewModel(), so they share
 * one selection state and selected category index without passing them down. Tapping a category
 * writes selectedCategoryIndex, and the right pane reads it to choose its dishes. Each toggle that
 * changes the selection calls updatePrintScope afterwards.
 */
package galravex.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import app.ext.clickableNoIndication
import com.fensaren.export_db.entity.NewDishCategoryEntity
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider

@Composable
private fun PrinterProductSettingLeftItem(index: Int,model:NewDishCategoryEntity){
    // viewModel() with no key returns the instance held by the nearest ViewModelStoreOwner, so
    // this is the same object the sidebar, grid and title use.
    val selectedValue: PrinterProductSettingViewModel = viewModel()
    // A row is highlighted only when its position equals the shared index: with
    // selectedCategoryIndex at 2, only the third row gets the white background and the selected
    // text colour.
    val isSelected = index == selectedValue.selectedCategoryIndex.value
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(60.dp)
            .background(if (isSelected) {
                Color.White
            } else {
                AppColors2.secondaryBackground()
            })
            .clickableNoIndication {
                // Writing the index here is what switches the dish grid, which looks up
                // getCategoryDishes with this same value.
                selectedValue.selectedCategoryIndex.value = index
            },
        contentAlignment = Alignment.CenterStart
    ) {

        Text(
            text = model.name,
            modifier = Modifier.padding(horizontal = 12.dp),
            style = if (isSelected) {
                AppTypography.body().copy(color = AppColors2.selectedText())
            } else {
                AppTypography.body().copy(color = AppColors2.secondaryText())
            }
        )

    }
}
@Composable
private fun PrinterProductSettingLeftItems(){
    val model: PrinterProductSettingViewModel = viewModel()
    Row(
        modifier = Modifier
            .width(110.dp)
            .fillMaxHeight()
            .background(AppColors2.sidebarBackground()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        LazyColumn(
            modifier = Modifier
                .weight(1f)
         ) {
            // Items are added in list order, so the index given to each row is its position in
            // categories. Each item draws its row with a horizontal divider below it.
            model.categories.forEachIndexed { index, categoryModel ->
                item {
                    PrinterProductSettingLeftItem(index, categoryModel)
                    CommonDivider(color = AppColors2.divider())
                }
            }
        }
        // A 1dp vertical line separates the sidebar from the dish pane. The LazyColumn's
        // weight(1f) lets the list take whatever width of the 110dp remains.
        CommonDivider(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp),
            color = AppColors2.divider(),
            thickness = 1.dp
        )
    }
}

@Composable
private fun PrinterProductSettingRightItem(
    modifier: Modifier = Modifier,
    checked: Boolean = false,
    title: String,
    subTitle: String? = null,
    onClick: () -> Unit = {}
) {
    Row(
        modifier = modifier.clickableNoIndication { onClick() },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon alone shows the checked state, swapping between the selected and unchecked
        // drawables.
        Image(
            painter = painterResource(
                id = if (checked) R.drawable.ic_common_white_select else R.drawable.ic_tag_printer_unchecked
            ),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            contentScale = ContentScale.FillBounds
        )

        Text(
            text = title,
            modifier = Modifier.padding(start = 4.dp),
            maxLines = 1,
            style = AppTypography.body().copy(color = AppColors2.primaryText())
        )

        // The subtitle is drawn only when given, and is used for counts such as "(3/5)".
        subTitle?.let {
            Text(
                text = it,
                modifier = Modifier.padding(start = 4.dp),
                style = AppTypography.body().copy(color = AppColors2.secondaryText())
            )
        }
    }
}






@Composable
private fun RowScope.PrinterProductSettingRightView(model: KitchenReceiptModel) {
    val vm: PrinterProductSettingViewModel = viewModel()
    // These results are not used here. The title view calls the same two methods and shows their
    // values.
    vm.countPrintableProducts()
    vm.countSelectedProducts()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // dishes can be null. total then falls back to 0, so the header reads like "(0/0)" when
        // selectedInCategory is 0, and the grid stays empty.
        val dishes = vm.getCategoryDishes(vm.selectedCategoryIndex.value)
        val total = dishes?.size ?: 0
        val selectedInCategory = vm.countSelectedInCategory(vm.selectedCategoryIndex.value)

        // This category-level toggle removes every dish of the category when isAllSelected reports
        // them all chosen, and adds them otherwise. When dishes is null, a click does nothing and
        // updatePrintScope is skipped.
        PrinterProductSettingRightItem(
            modifier = Modifier
                .fillMaxWidth()
                .background(AppColors2.secondaryBackground())
                .padding(horizontal = 12.dp, vertical = 8.dp),
            checked = vm.isAllSelected(dishes),
            title = stringResource(R.string.common_all),
            subTitle = "(${selectedInCategory}/${total})",
            onClick = {
                if (dishes != null) {
                    if (vm.isAllSelected(dishes)) {
                        vm.removeDishes(dishes)
                    } else {
                        vm.addDishes(dishes)
                    }
                    vm.updatePrintScope()
                }
            }
        )

        // Adaptive fits as many columns of at least 130dp as the width allows, counting the 24dp
        // gaps. For 600dp of grid width, 576dp remains inside the padding, and (576+24)/(130+24)
        // gives 3 columns.
        LazyVerticalGrid(
            columns = GridCells.Adaptive(minSize = 130.dp),
            modifier = Modifier.fillMaxSize(),
            contentPadding = PaddingValues(12.dp),
            verticalArrangement = Arrangement.spacedBy(24.dp),
            horizontalArrangement = Arrangement.spacedBy(24.dp),
        ) {
            dishes?.forEach { dish ->
                item {
                    // isChecked is read once for the icon and again when clicked. The click
                    // decides between removeProduct and selectProduct from the state at tap time,
                    // then calls updatePrintScope.
                    PrinterProductSettingRightItem(
                        checked = vm.isChecked(dish),
                        title = dish.name,
                        onClick = {
                            if (vm.isChecked(dish)) {
                                vm.removeProduct(dish)
                            } else {
                                vm.selectProduct(dish)
                            }
                            vm.updatePrintScope()
                        }
                    )
                }
            }
        }
    }
}
@Composable
private fun DalneLorPrintProductTitleView() {
    val vm: PrinterProductSettingViewModel = viewModel()
    // The subtitle below puts the countSelectedProducts result first and the
    // countPrintableProducts result second, for example "(4/10)", whatever the local names say.
    val selectedCount = vm.countPrintableProducts()
    val visibleCount = vm.countSelectedProducts()
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(R.string.print_link_product),
            style = AppTypography.title().copy(color = AppColors2.primaryText())
        )

        // The global toggle clears the whole selection when areAllProductsSelected is true and
        // selects everything otherwise. updatePrintScope then runs in both cases.
        PrinterProductSettingRightItem(
            checked = vm.areAllProductsSelected(),
            title = stringResource(R.string.print_link_all),
            subTitle = "(${visibleCount}/${selectedCount})",
            onClick = {
                if (vm.areAllProductsSelected()) {
                    vm.clearSelection()
                }else{
                    vm.selectAll()
                }
                vm.updatePrintScope()
            }
        )
    }
}
/**
 * This is the public entry point. It stacks the title row above a bordered row holding the sidebar
 * and dish pane, with 16dp between them.
 */
@Composable
fun DalneLorSelectPrintDishView() {
    val vm: PrinterProductSettingViewModel = viewModel()
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start
    ) {
        DalneLorPrintProductTitleView()

        Row(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.White)
                .border(1.dp, AppColors2.divider()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            PrinterProductSettingLeftItems()
            // The dish pane is a RowScope extension, so it can only be called inside this Row. It
            // fills the space left after the fixed-width sidebar.
            PrinterProductSettingRightView(vm.currentProduct)
        }
    }
}
