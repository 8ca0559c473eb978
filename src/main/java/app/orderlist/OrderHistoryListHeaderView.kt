/*
 * Draws a 48dp-high header row for the order history table that scrolls horizontally, with one
 * text cell per string resource id the view model supplies. Each cell's width comes from the
 * column index together with the current tips setting. The caller passes in the scroll state, so
 * the header's horizontal offset is whatever that state holds.
 */
package app.orderlist

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.format.MoneyFormatter
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel
import theme.AppColors2
import theme.AppTypography
import ui.sizes.TableWidthCalculator

/**
 * 订单历史列表头部。
 * - 使用可水平滚动的 Row 展示多列表头；
 * - 列宽由 TableWidthCalculator 按列索引和小费开关计算。
 */
@Composable
fun OrderHistoryListHeaderView(
    scrollState: ScrollState,
    viewModel: OrderDetailViewModel,
) {
    // Padding is applied before horizontalScroll, so the 16dp start inset stays fixed while the
    // cells scroll inside it.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(AppColors2.headerBackground())
            .padding(start = 16.dp)
            .horizontalScroll(scrollState),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 逐列输出表头，索引用于计算列宽
        for (i in viewModel.orderListHeaderList().indices) {
            // Each entry is a string resource id, resolved here to text for the current locale.
            val header = stringResource(viewModel.orderListHeaderList()[i])
            // The calculator's plain number becomes the width in dp, and the tips flag lets the
            // same index get a different width with tips on or off.
            Text(
                text = header,
                modifier = Modifier.width(
                    TableWidthCalculator.columnWidth(
                        i,
                        tipsEnable = MoneyFormatter.isTipsEnable()
                    ).dp
                ),
                color = AppColors2.headerText(),
                textAlign = TextAlign.Start,
                style = AppTypography.headerStyle()
            )
        }
    }
}
