/*
 * Draws the 46dp header row of the stock list, with one title cell per entry of columnNames in the
 * header background and text colors. Each cell's width comes from the columnWeights entry at the
 * same index, which is the same lookup ContentItemView uses, so titles sit above their data
 * columns.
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
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_home.inventory.InventoryViewModel
import theme.AppColors2
import theme.AppTypography

@Composable
fun ContentTitleView() {
    val model: InventoryViewModel = viewModel()
    Row(
        modifier = Modifier
            .fillMaxWidth() // 强制行宽占满父容器
            .height(46.dp)
            .background(AppColors2.headerBackground())
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start  // 从左侧依次排列
    ) {
        // Weights are relative shares of the row width left after the 12dp padding on each side.
        // For example, weights 1, 2, 1 give the middle column half of that width.
        model.columnNames.forEachIndexed { index, title ->

            // 单元格样式完全由权重控制
            val cellModifier = Modifier
                .weight(model.columnWeights[index])  // 权重直接生效

            // 渲染单元格
            Text(
                text = title,
                modifier = cellModifier,
                style = AppTypography.body().copy(color = AppColors2.headerText())
            )
        }
    }
}
