/*
 * Builds a fixed-size dialog in which the user picks which categories and dishes a kitchen receipt
 * prints. The left column lists the view model's categories, and tapping one writes its position
 * to selectedCategoryIndex. The right column reads that index and lists that category's dishes
 * with a per-dish toggle, a toggle for the whole category and a global toggle. Every composable
 * here gets PrinterProductSettingViewModel through viewModel(), so they share one instance and one
 * selection as long as they sit under the same ViewModelStoreOwner.
 */
package printer.dialog2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.export_db.entity.NewDishCategoryEntity
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_printer.R
import com.fensaren.module_printer.printer.printer_setting.detail.model.KitchenReceiptModel
import com.fensaren.module_printer.printer.printer_setting.detail.view_model.PrinterProductSettingViewModel

import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.ColoredActionButton
import ui.common.CommonCloseableDialog
import ui.common.CommonDivider

/**
 * 设置商品范围（打印品类/商品对话框）
 */
@Composable
fun PrinterProductSettingDialog() {
    val viewModel: PrinterProductSettingViewModel = viewModel()
    // The dialog is shown while isPanelVisible holds and closes through hidePanel. Tapping outside
    // does not dismiss it. usePlatformDefaultWidth is off, so the 607 by 523 dp size applies
    // instead of the platform's default dialog width.
    CommonCloseableDialog(
        modifier = Modifier
            .width(607.dp)
            .height(523.dp),
        showDialog = viewModel.isPanelVisible,
        onDismissRequest = {
            viewModel.hidePanel()
        },
        showCloseIcon = false,
        properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false)
    ) {
        Column(modifier = Modifier.padding(top = 40.dp)) {
            // The body row has a fixed height of 395 dp. The left view takes 211 dp and the right
            // view fills the width that remains, and each scrolls its own list within that height.
            Row(modifier = Modifier.height(395.dp)) {
                PrinterProductSettingLeftView()
                PrinterProductSettingRightView(viewModel.currentProduct)
            }
            // The divider separates the scrolling body from the fixed button bar, which keeps its
            // own 24 dp vertical padding.
            CommonDivider(color = AppColors2.dividerColor())
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 24.dp),
                horizontalArrangement = Arrangement.Center
            ) {
                // Cancel calls hidePanel, just as a dismiss request does, so currentProduct keeps
                // whatever scope it had before the dialog opened.
                ActionButton(
                    modifier = Modifier
                        .padding(end = 6.dp)
                        .width(152.dp),
                    text = stringResource(com.fensaren.module_common.R.string.common_cancel),
                    onClick = {
                        viewModel.hidePanel()
                    }
                )
                // Only confirm copies the sheet's selection into the kitchen receipt; cancel and
                // dismiss just hide the sheet, so unconfirmed edits never reach the receipt.
                // is_print_all and isAllProduct always get the same value. The dish ids are taken
                // from the keys of productNameMap, so each selected dish appears once.
                ColoredActionButton(
                    modifier = Modifier
                        .padding(start = 6.dp)
                        .width(152.dp),
                    onClick = {
                        val selectAll = viewModel.areAllProductsSelected()
                        viewModel.currentProduct.printProductScope.set_print_all(selectAll)
                        viewModel.currentProduct.isAllProduct.value = selectAll
                        val dish_ids =  ArrayList(viewModel.productNameMap.keys)
                        viewModel.currentProduct.printProductScope.spu_scope_values = dish_ids
                        viewModel.currentProduct.printProductScope.category_scope_values = viewModel.selectedCategoryIds.toList()
                        viewModel.hidePanel()
                    },
                    enabled = viewModel.isPrintAllAllowed.value,
                    text = stringResource(R.string.common_confirm)
                )
            }
        }
    }
}

@Composable
fun PrinterProductSettingLeftItem(index: Int, categorizedDishesModel: NewDishCategoryEntity) {
    val viewModel: PrinterProductSettingViewModel = viewModel()
    // A row counts as selected when its list position equals selectedCategoryIndex, so selection
    // follows position, not category identity. Clicking writes the position back, and the left and
    // right views both recompose from that one value.
    val isSelected = index == viewModel.selectedCategoryIndex.value
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(90.dp)
            .background(
                if (isSelected) {
                    AppColors2.selectedBackground()
                } else {
                    AppColors2.panelBackground()
                }
            )
            .clickableNoIndication {
                viewModel.selectedCategoryIndex.value = index
            },
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = categorizedDishesModel.name,
            modifier = Modifier.padding(horizontal = 12.dp),
            style = if (isSelected) {
                AppTypography.categoryStyle().copy(color = AppColors2.selectedTextColor())
            } else {
                AppTypography.categoryStyle().copy(color = AppColors2.primaryTextColor())
            }
        )
        // Only the selected row draws a 3 dp indicator bar along its left edge, at the full 90 dp
        // row height.
        if (isSelected) {
            CommonDivider(
                modifier = Modifier
                    .fillMaxHeight()
                    .width(3.dp)
                    .align(Alignment.CenterStart),
                color = AppColors2.indicatorColor(),
                thickness = 3.dp
            )
        }
    }
}

@Composable
fun ColumnScope.PrinterProductSettingLeftItems() {
    val viewModel: PrinterProductSettingViewModel = viewModel()
    // weight(1f) gives this row whatever height the column has left after the title and its
    // divider, so the category list scrolls within that space.
    Row(
        modifier = Modifier
            .weight(1f)
            .background(AppColors2.panelBackground())
    ) {
        LazyColumn(
            modifier = Modifier.weight(1f)
        ) {
            // Each category becomes its own lazy item holding its row and the divider below it, so
            // the index passed down is the category's position in viewModel.categories. An empty
            // category list leaves the panel blank.
            viewModel.categories.forEachIndexed { index, category ->
                item {
                    PrinterProductSettingLeftItem(index, category)
                    CommonDivider(color = AppColors2.itemDividerColor())
                }
            }
        }
        // A 1 dp vertical line runs the full height and closes the left panel against the right
        // view.
        CommonDivider(
            modifier = Modifier
                .fillMaxHeight()
                .width(1.dp),
            color = AppColors2.dividerColor(),
            thickness = 1.dp
        )
    }
}

@Composable
fun RowScope.PrinterProductSettingLeftView() {
    Column(
        modifier = Modifier.width(211.dp)
    ) {
        // The title has a fixed 21 dp height and the same 40 dp start inset the right-hand rows
        // use.
        Text(
            text = stringResource(R.string.print_link_product),
            modifier = Modifier
                .height(21.dp)
                .padding(start = 40.dp),
            style = AppTypography.titleStyle().copy(color = AppColors2.primaryTextColor())
        )
        CommonDivider(
            modifier = Modifier.padding(top = 24.dp),
            color = AppColors2.dividerColor()
        )
        PrinterProductSettingLeftItems()
    }
}

/**
 * selected only chooses the checkbox icon. The caller holds the real state and flips it through
 * onClick, and the whole row, icon and text together, takes the click.
 */
@Composable
fun PrinterProductSettingRightItem(
    selected: Boolean = false,
    content: String,
    subText: String? = null,
    onClick: () -> Unit = { },
) {
    Row(
        modifier = Modifier
            .height(21.dp)
            .padding(start = 40.dp)
            .clickableNoIndication {
                onClick()
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The icon is stretched with FillBounds into a 20 dp square and has no content
        // description.
        Image(
            painter = painterResource(
                if (selected) {
                    R.drawable.ic_common_white_select
                } else {
                    R.drawable.ic_common_white_unselect
                }
            ),
            modifier = Modifier.size(20.dp),
            contentScale = ContentScale.FillBounds,
            contentDescription = null
        )
        // maxLines = 1 keeps a long name on a single line inside the 21 dp row.
        Text(
            modifier = Modifier.padding(start = 4.dp),
            text = content,
            maxLines = 1,
            style = AppTypography.itemTextStyle().copy(color = AppColors2.primaryTextColor())
        )
        // Without subText only the icon and the content text are drawn.
        subText?.let {
            Text(
                modifier = Modifier.padding(start = 4.dp),
                text = subText,
                style = AppTypography.itemTextStyle().copy(color = AppColors2.secondaryTextColor())
            )
        }
    }
}

@Composable
fun RowScope.PrinterProductSettingRightView(currentProduct: KitchenReceiptModel) {
    val viewModel: PrinterProductSettingViewModel = viewModel()
    // The global label shows countPrintableProducts as numerator over countSelectedProducts as
    // denominator. Both are read again on every recomposition of this view.
    val totalItemCount = viewModel.countSelectedProducts()
    val selectedItemCount = viewModel.countPrintableProducts()

    Column(modifier = Modifier.fillMaxSize()) {
        // Tapping the global row clears everything when areAllProductsSelected is true. From any
        // partial or empty selection it selects all, so 3 of 10 goes straight to 10 of 10, not to
        // none.
        PrinterProductSettingRightItem(
            selected = viewModel.areAllProductsSelected(),
            content = stringResource(R.string.print_link_all),
            subText = "($selectedItemCount/$totalItemCount)",
            onClick = {
                if (viewModel.areAllProductsSelected()) {
                    viewModel.clearSelection()
                } else {
                    viewModel.selectAll()
                }
            }
        )
        CommonDivider(
            modifier = Modifier.padding(top = 24.dp),
            color = AppColors2.dividerColor()
        )

        // The dish list follows selectedCategoryIndex. When getCategoryDishes gives null, the item
        // count falls back to 0, no dish rows are drawn and the category-wide row ignores clicks,
        // because its action runs only inside currentCategory?.let.
        val currentCategory = viewModel.getCategoryDishes(viewModel.selectedCategoryIndex.value)
        val currentCategoryItemCount = currentCategory?.size ?: 0
        val currentCategorySelectCount = viewModel.countSelectedInCategory(viewModel.selectedCategoryIndex.value)
        Spacer(modifier = Modifier.size(24.dp))
        LazyColumn(
            modifier = Modifier.weight(1f)
        ) {
            // The category-wide row toggles every dish of the shown category at once. It calls
            // removeDishes when isAllSelected reports all of them selected and addDishes
            // otherwise, so a half-selected category becomes fully selected.
            item {
                PrinterProductSettingRightItem(
                    selected = viewModel.isAllSelected(currentCategory),
                    content = stringResource(R.string.common_all),
                    subText = "($currentCategorySelectCount/$currentCategoryItemCount)",
                    onClick = {
                        currentCategory?.let {
                            if (viewModel.isAllSelected(it)) {
                                viewModel.removeDishes(it)
                            } else {
                                viewModel.addDishes(it)
                            }
                        }
                    }
                )
            }
            // Each dish is its own lazy item with a 24 dp spacer above its row. Its checked state
            // comes from isChecked at each recomposition, and a click removes or selects just that
            // dish.
            currentCategory?.forEachIndexed { index, dish ->
                item {
                    Spacer(modifier = Modifier.size(24.dp))
                    PrinterProductSettingRightItem(
                        selected = viewModel.isChecked(dish),
                        content = dish.name,
                        onClick = {
                            if (viewModel.isChecked(dish)) {
                                viewModel.removeProduct(dish)
                            } else {
                                viewModel.selectProduct(dish)
                            }
                        }
                    )
                    // Only the last item adds a spacer below its row. With 5 dishes, only index 4
                    // gives 4 + 1 == 5, so the list ends with 24 dp of bottom padding.
                    if (currentCategory.size == index + 1) {
                        Spacer(modifier = Modifier.size(24.dp))
                    }
                }
            }
        }
    }
}
