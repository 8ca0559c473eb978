/*
 * Builds the stock list screen as a white 52 dp filter bar above a divider and the list content,
 * with every piece reading and writing one InventoryViewModel. The bar scrolls horizontally. It
 * holds a dropdown for each entry of filterStates, followed by a text filter for the stock name.
 * Dropdown open flags, chosen option indexes, input focus flags and the search keyword all live in
 * the view model, so these composables keep no local state and recompose from it. Each edit or
 * clear of the keyword calls reFreshStockList on the view model.
 */
package inventory.stocklist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusEvent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_home.R
import com.fensaren.module_home.inventory.InventoryViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.AppTextField
import ui.common.CommonDivider

/**
 * 库存应用Tab页面 - 库存列表
 */

@Composable
fun StockListTabView() {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so this composable
    // and the child composables below share the same filter state.
    val inventoryViewModel: InventoryViewModel = viewModel()
    // The Box and the divider after it are emitted side by side into the caller's layout; inside
    // StockListView's Column they stack, placing the 1 dp divider under the bar.
    Box(
        modifier = Modifier
            .background(Color.White)
            .fillMaxWidth()
            .height(52.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // 下拉筛选区
        Row(
            modifier = Modifier
                .horizontalScroll(rememberScrollState())
                .fillMaxSize()
                .padding(start = 16.dp, end = 16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // One dropdown is created per flag in filterStates. TabDropDownView takes its label
            // from a three-entry array by the same index, so filterStates must not hold more than
            // three flags.
            val filterSize = inventoryViewModel.filterStates.size
            for (i in 0 until filterSize) {
                TabDropDownView(index = i)
            }

            // 多字段输入框筛选区
            val inputArray = arrayOf(
                stringResource(id = R.string.inventory_stock_name)
            )
            // Each entry becomes a TabInputView that reads extraStates at the same position, so
            // extraStates needs at least as many entries as this array.
            val inputSize = inputArray.size
            for (i in 0 until inputSize) {
                TabInputView(index = i, inputArray = inputArray)
            }
        }
    }
    // 下方分割线
    CommonDivider(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
    )
}

@Composable
fun StockListView(){
    // The filter header comes first and the list content fills the rest, top-aligned in a
    // full-size column.
    Column(
        modifier = Modifier
            .fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // 顶部筛选区
        StockListTabView()
        // 列表内容区
        StockListContentView()
    }
}

/**
 * Tab下拉筛选区（每个筛选项）
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun TabDropDownView(index: Int) {
    val inventoryViewModel: InventoryViewModel = viewModel()
    // Index 1, the store-name filter, is hidden unless isSupplierState is true. Returning here
    // also skips the trailing 32 dp spacer, so a hidden filter leaves no gap in the row.
    if (index == 1 && !inventoryViewModel.isSupplierState) return
    // 显示的Tab文本
    val tabTextArray = arrayOf(
        stringResource(id = R.string.inventory_warehouse_name),
        stringResource(id = R.string.inventory_store_name),
        stringResource(id = R.string.inventory_stock_type),
    )
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 文本
        Text(
            text = tabTextArray[index],
            style = AppTypography.labelStyle().copy(color = AppColors.labelText()),
        )
        // 选择框
        val expanded = inventoryViewModel.filterStates[index].value
        // Whether the menu is open lives in filterStates[index], so onExpandedChange only toggles
        // it: tapping a closed box flips false to true, and the next recomposition passes expanded
        // = true. The button text is listSources[index], this filter's options, read at
        // filterIndexes[index], the chosen position. For example, with filterIndexes[index] = 2
        // the button shows the third option and receives count 2.
        ExposedDropdownMenuBox(
            expanded = expanded,
            onExpandedChange = { inventoryViewModel.filterStates[index].value = !inventoryViewModel.filterStates[index].value }) {
            // 下拉按钮
            StockListFilterButton(
                text = inventoryViewModel.listSources[index][inventoryViewModel.filterIndexes[index]],
                selected = inventoryViewModel.filterStates[index].value,
                count = inventoryViewModel.filterIndexes[index]
            )
            Spacer(modifier = Modifier.height(8.dp))
            // 下拉筛选列表
            StockListFilterMenuView(index = index)
        }
    }
    // The 32 dp gap separates this filter from the next item in the scrolling row.
    Spacer(modifier = Modifier.width(32.dp))
}

/**
 * Tab单独筛选输入区（每个筛选项）
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
fun TabInputView(index: Int, inputArray: Array<String>) {
    val inventoryViewModel: InventoryViewModel = viewModel()
    // The keyboard controller and focus manager are captured here for the Done action below; the
    // controller may be null, hence the safe call.
    val keyboardController = LocalSoftwareKeyboardController.current
    val focusManager = LocalFocusManager.current
    Row(
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 标题
        Text(
            text = inputArray[index],
            style = AppTypography.labelStyle().copy(color = AppColors.labelText()),
        )
        // 输入框
        var focusModifier = Modifier
            .clip(AppShapes.inputShape())
            .onFocusEvent { inventoryViewModel.extraStates[index].value = it.isFocused }
            .background(Color.White)
            .border(1.dp, if (inventoryViewModel.extraStates[index].value) AppColors.focusAccent() else AppColors.unfocusedBorder(), AppShapes.inputShape())
            .height(32.dp)
            .width(170.dp)
            .padding(horizontal = 12.dp)
        // This inner row carries the modifier, and its focus listener sees focus changes of the
        // text field inside it. It writes them to extraStates[index], which picks the accent or
        // the unfocused border color. Clipping before background keeps the white fill inside the
        // input shape, and padding after border insets the content 12 dp from the outline.
        Row(
            modifier = focusModifier,
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 输入区
            AppTextField(
                value = inventoryViewModel.searchKeyword,
                onValueChange = {
                    inventoryViewModel.searchKeyword = it
                    inventoryViewModel.reFreshStockList()
                },
                modifier = Modifier.weight(1f),
                placeholder = stringResource(R.string.inventory_stock_name),
                textStyle = AppTypography.inputStyle().copy(color = AppColors.inputText()),
                autoFocus = true,
                keyboardOptions = KeyboardOptions(
                    capitalization = KeyboardCapitalization.Sentences,
                    imeAction = ImeAction.Done
                ),
                keyboardActions = KeyboardActions {
                    // Hiding the keyboard alone keeps focus. Clearing focus as well fires
                    // onFocusEvent with isFocused false, so extraStates[index] resets and the
                    // border returns to the unfocused color.
                    keyboardController?.hide()
                    focusManager.clearFocus()
                },
                cursorBrush = SolidColor(AppColors.focusAccent()),
            )
            // 清除键
            if (inventoryViewModel.searchKeyword.isNotEmpty()) {
                // The clear icon is composed only while the keyword is non-empty, so it disappears
                // as soon as the keyword is cleared.
                Image(
                    painter = painterResource(id = R.drawable.ic_bill_list_close),
                    contentDescription = null,
                    modifier = Modifier
                        .clickableNoIndication {
                            // Clearing follows the same two steps that onValueChange runs on every
                            // edit: write the keyword, then refresh, so the list matches the now
                            // empty filter.
                            inventoryViewModel.searchKeyword = ""
                            inventoryViewModel.reFreshStockList()
                        }
                        .padding(start = 12.dp),
                )
            }
        }
    }
}
