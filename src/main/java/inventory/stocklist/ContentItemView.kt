/*
 * Draws one data row of the stock list for the item at the given index, with one weighted text
 * cell per column name and a 1dp divider under the row. Column names, weights and items all come
 * from InventoryViewModel. Under one ViewModelStoreOwner, viewModel() returns a single shared
 * instance, so this row and ContentTitleView read the same weights and their columns line up.
 */
package inventory.stocklist

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.inventory.InventoryViewModel
import ui.common.CommonDivider
import theme.AppColors2
import theme.AppTypography

@Composable
fun ContentItemView(index: Int) {
    val model: InventoryViewModel = viewModel()
    Row(
        modifier = Modifier
            .fillMaxWidth() // 强制行宽占满父容器
            .height(62.dp)
            .background(Color.White)
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start  // 从左侧依次排列
    ) {
        // One cell is made per column name, looked up by position. columnWeights needs at least as
        // many entries as columnNames, or the weight lookup below throws.
        model.columnNames.forEachIndexed { colIndex, _ ->

            // 1. 计算当前单元格文本
            val cellText = model.pagingItems?.get(index)?.let { model ->
                when (colIndex) {
                    // Inside let, model is the item and shadows the view model. Columns 0 to 4 map
                    // to fields in this fixed order, so reordering columnNames needs this mapping
                    // changed too. A column past 4 gets an empty cell, and a null pagingItems or
                    // item gives null, which shows as "".
                    0 -> model.id
                    1 -> model.name
                    2 -> model.type
                    3 -> model.stockUnit
                    4 -> model.availableNum.toString()
                    else -> ""
                }
            }

            // 2. 单元格样式完全由权重控制
            val cellModifier = Modifier
                .weight(model.columnWeights[colIndex])  // 权重直接生效

            // 3. 渲染单元格
            Text(
                text = cellText ?: "",
                modifier = cellModifier,
                style = AppTypography.body().copy(color = AppColors2.contentText())
            )
        }
    }
    // The divider is a sibling of the Row, not part of its 62dp height.
    CommonDivider(modifier = Modifier.fillMaxWidth().height(1.dp))
}
