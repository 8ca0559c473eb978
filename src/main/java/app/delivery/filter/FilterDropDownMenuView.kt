/*
 * Shows order filter options as a dropdown list inside an exposed dropdown box, one row per model,
 * each a text label above a thin divider. Tapping a row passes its array index and model to
 * onClick. The caller owns all state: it supplies expanded and onDismissRequest to show or hide
 * the menu, and selectedIndex to pick which row is drawn in the selected colour.
 */
package app.delivery.filter

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.DropdownMenuItem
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
import theme.dividerColor
import theme.selectedTextColor
import theme.textColor
import theme.textStyle
import ui.common.CommonDivider
import ui.common.CommonDropdownMenu

/**
 * The ExposedDropdownMenuBoxScope receiver is required because each row calls exposedDropdownSize,
 * which only exists in that scope.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
fun ExposedDropdownMenuBoxScope.FilterDropDownMenuView(
    expanded: Boolean,
    onDismissRequest: () -> Unit,
    filterModelArray: Array<OrderListFilterModel>,
    onClick: (Int, OrderListFilterModel) -> Unit,
    selectedIndex: Int
) {
    CommonDropdownMenu(
        expanded = expanded,
        onDismissRequest = onDismissRequest
    ) {
        // The index here is the array position, used both as the value sent to onClick and as the
        // value compared with selectedIndex.
        filterModelArray.forEachIndexed { index, model ->
            DropdownMenuItem(
                contentPadding = PaddingValues(horizontal = 0.dp),
                modifier = with(this@FilterDropDownMenuView){
                    // Matches each row's width to the dropdown box's anchor, so rows line up with
                    // the field that opened the menu.
                    Modifier.exposedDropdownSize()
                }
                    .height(40.dp)
                    .background(Color.White),
                onClick = {
                    onClick(index, model)
                }
            ) {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // weight(1f) lets the label area take the row height left over after the 1dp
                    // divider below it.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(10.dp)
                            .weight(1f)
                            .padding(horizontal = 10.dp),
                        contentAlignment = Alignment.CenterStart,
                    ) {
                        // A non-null stringContent is shown instead of stringRes. A selectedIndex
                        // outside the array's range highlights no row.
                        Text(
                            text = if (model.stringContent != null) model.stringContent!! else stringResource(id = model.stringRes),
                            style = textStyle()
                                .copy(color = if (selectedIndex == index) selectedTextColor() else textColor()),
                            textAlign = TextAlign.Start
                        )
                    }
                    // Drawn under every row, including the last.
                    CommonDivider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(1.dp),
                        color = dividerColor()
                    )
                }
            }
        }
    }
}
