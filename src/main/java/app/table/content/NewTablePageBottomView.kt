/*
 * Draws the table page's bottom bar as a horizontally scrolling row of status filter segments, one
 * for each entry of viewModel.statusOptions. NewTablePageBottomView supplies the fixed-height
 * background bar and hosts NewTablePageBottomContentView, which reads the selected filter,
 * statusFilterMap and tableStatusCountMap from TableViewModel on every composition. Tapping a
 * segment either calls getTableGroupList and sets the filter directly, or passes the option to
 * selectStatus, depending on whether tableListPagingItems exists yet. Option strings are matched
 * literally against "ALL", "Available", "To confirm" and "Unpaid".
 */
package app.table.content

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun NewTablePageBottomContentView(modifier: Modifier, viewModel: TableViewModel) {
    // Maps each option string to its label resource; the map is rebuilt on each composition.
    val statusMap: Map<String, Int> = mapOf(
        "ALL" to R.string.status_all,
        "Available" to R.string.status_available,
        "To confirm" to R.string.status_toConfirm,
        "Unpaid" to R.string.status_unpaid
    )
    LazyRow(
        modifier = modifier.fillMaxHeight(),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Each segment is addressed by index, so every later lookup goes through
        // statusOptions[index].
        items(viewModel.statusOptions.size) { index: Int ->
            val isSelected: Boolean =
                viewModel.selectedStatusFilter.value == viewModel.statusOptions[index]
            // The minimum width of 120dp keeps short labels the same chip size, and clip comes
            // first so the border and fill stay inside the chip shape.
            val segmentModifier: Modifier = Modifier.Companion
                .widthIn(min = 120.dp)
                .height(40.dp)
                .clip(AppShapes.chip())
                .border(1.dp,
                    if (isSelected) AppColors.accent() else AppColors.neutral(),
                    AppShapes.chip()
                )
                .background(if (isSelected) AppColors.accent() else Color.Companion.Transparent)
                .clickableNoIndication {
                    // Without paging items the table groups are loaded first
                    if (viewModel.tableListPagingItems == null) {
                        // The group list is requested before the filter value is written, so the
                        // new filter is set only after that call has been made.
                        viewModel.getTableGroupList()
                        viewModel.selectedStatusFilter.value = viewModel.statusOptions[index]
                    } else {
                        // Once paging items exist, the chosen option is passed to selectStatus
                        // instead of being written to the filter directly.
                        viewModel.selectStatus(viewModel.statusOptions[index])
                    }
                }
            Box(
                modifier = segmentModifier,
                contentAlignment = Alignment.Companion.Center
            ) {
                Row(
                    modifier = Modifier.Companion.padding(horizontal = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.Companion.Top
                ) {
                    // The "ALL" segment shows no colour dot, only its label and count.
                    if (viewModel.statusOptions[index] != "ALL") {
                        // Any option other than the three named statuses gets a white dot.
                        val indicatorColor: Color = when (viewModel.statusOptions[index]) {
                            "Available" -> AppColors.statusAvailable()
                            "To confirm" -> AppColors.statusToConfirm()
                            "Unpaid" -> AppColors.statusUnpaid()
                            else -> Color.Companion.White
                        }
                        Box(
                            modifier = Modifier.Companion
                                .size(24.dp)
                                .clip(AppShapes.dot())
                                .border(1.dp, AppColors.neutral(), AppShapes.dot())
                                .background(indicatorColor)
                        )
                    }
                    val textStyle: TextStyle =
                        if (isSelected) AppTypography.selectedLabel() else AppTypography.label()
                    val textColor: Color =
                        if (isSelected) AppColors.onAccent() else AppColors.neutral()
                    // The "ALL" count is read under the key "ALL" directly, while other options
                    // are first translated through statusFilterMap. For example, an option mapped
                    // to a key with a count of 3 shows 3, and a missing key or count shows 0.
                    val countValue: Int =
                        if (viewModel.statusOptions[index] == "ALL") {
                            viewModel.tableStatusCountMap["ALL"] ?: 0
                        } else {
                            val mapped: String =
                                viewModel.statusFilterMap[viewModel.statusOptions[index]]
                                    ?: ""
                            viewModel.tableStatusCountMap[mapped] ?: 0
                        }
                    // Every entry of statusOptions must be a key of statusMap, because the lookup
                    // is cast to Int. For example, "Unpaid" with a count of 2 renders as the
                    // unpaid label followed by " (2)".
                    Text(
                        text = "${
                            stringResource(
                                statusMap[
                                    viewModel.statusOptions[index]
                                ] as Int
                            )
                        } (${countValue})",
                        style = textStyle.copy(color = textColor)
                    )
                }
            }
        }
    }
}

@Composable
fun NewTablePageBottomView(viewModel: TableViewModel) {
    // The bar is 60dp tall with 20dp side padding, and the content row is centred vertically
    // inside it.
    Row(
        modifier = Modifier.Companion
            .fillMaxWidth()
            .height(60.dp)
            .background(AppColors.bottomBarBackground())
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.spacedBy(24.dp),
        verticalAlignment = Alignment.Companion.CenterVertically
    ) {
        // A plain Modifier is passed, so the content's fillMaxHeight takes the bar's full 60dp
        // height.
        NewTablePageBottomContentView(modifier = Modifier.Companion, viewModel)
    }
}
