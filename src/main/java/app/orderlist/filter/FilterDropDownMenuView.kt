/*
 * Draws the order-list filter dropdown as a list of rows, one per filter model, inside an exposed
 * dropdown menu. The caller owns the expanded flag, dismissal and the selected index; this code
 * only shows them and reports clicks back. Each row shows the model's label, coloured by whether
 * it is the selected row, with a thin divider below it.
 */
package app.orderlist.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBoxScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.fensaren.data.order.model.OrderListFilterModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

/**
 * The ExposedDropdownMenuBoxScope receiver is required because exposedDropdownSize comes from it,
 * so rows match the anchor's width. Clicking a row does not close the menu; the caller must change
 * expanded itself.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ExposedDropdownMenuBoxScope.FilterDropDownMenuView(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    filterModelArray: List<OrderListFilterModel>,
    onClick: (Int, model: OrderListFilterModel) -> Unit,
    selectedIndex:Int
) {

    CommonDropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest
    ) {
        // The list position serves as both the index sent to onClick and the value compared with
        // selectedIndex; for example, selectedIndex 2 highlights the third row.
        filterModelArray.forEachIndexed { index, model ->
            androidx.compose.material.DropdownMenuItem(
                onClick = {
                    onClick(index, model)
                },
                modifier = Modifier
                    .exposedDropdownSize()
                    .height(40.dp)
                    .background(Color.White),
                contentPadding = PaddingValues(horizontal = 0.dp, vertical = 0.dp)
            ) {
                // The column stacks the label area above a 1dp divider inside each 40dp row.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // weight(1f) gives the label box the height the divider leaves, so the text is
                    // centred vertically in that space.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(10.dp)
                            .weight(1f)
                            .padding(horizontal = 10.dp, vertical = 0.dp),
                        contentAlignment = Alignment.CenterStart
                    ) {
                        // A non-null stringContent is shown as is; otherwise the label comes from
                        // the model's string resource.
                        Text(
                            text = model.stringContent ?: stringResource(model.stringRes),
                            style = AppTypography.menuItemText().copy(color = if(selectedIndex == index) AppColors2.selectedText() else AppColors2.unselectedText()),
                            textAlign = TextAlign.Start
                        )
                    }
                    // A divider follows every row, including the last.
                    CommonDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp), color = AppColors2.divider()
                    )
                }

            }

        }
    }
}
