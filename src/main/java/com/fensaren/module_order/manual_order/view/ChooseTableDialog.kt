/*
 * Shows a modal dialog for picking one table from grouped rows, with each group drawn as a
 * full-width header followed by its tables in a five-column grid. The selection is kept as a table
 * number in local state, seeded from initSelectedTableNum. Tapping the selected table clears it,
 * and tapping any other table replaces it. Confirm searches every group for that number and passes
 * the match, or null, to onConfirm, while Cancel and outside dismissal both call onDismissRequest.
 * TableItemView draws one selectable cell from a label and a selected flag.
 */
package com.fensaren.module_order.manual_order.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import app.ext.clickableNoIndication

import com.fensaren.data.table.model.TableListItemModel
import com.fensaren.module_order.R

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import ui.common.ActionButton
import ui.common.CommonDivider
import ui.common.PrimaryActionButton
import ui.common.SecondaryActionButton

@Composable
fun ChooseTableDialog(
    tableList: List<List<TableListItemModel>>,
    initSelectedTableNum: String,
    onDismissRequest: () -> Unit,
    onConfirm: (selectedTable: TableListItemModel?) -> Unit
) {
    // The state is remembered without keys, so a new initSelectedTableNum passed in while the
    // dialog stays composed does not reset the selection. An empty string here means nothing is
    // selected.
    val selectedTableNum = remember{mutableStateOf(initSelectedTableNum)}

    // Turning off the platform default width lets the fixed 596dp width below take effect instead
    // of the system dialog width.
    Dialog(onDismissRequest = onDismissRequest, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // The 60dp title box, 352dp grid and 88dp button row add up to the column's 500dp height.
        Column(
            modifier = Modifier
                .width(596.dp)
                .height(500.dp)
                .background(Color.White, AppShapes.cardShape())
        ) {
            Box(modifier = Modifier.height(60.dp).fillMaxWidth().padding(horizontal = 24.dp), contentAlignment = Alignment.CenterStart){
                Text(stringResource(R.string.order_choose_table), style = AppTypography.title().copy(color = AppColors2.textPrimary()))
            }
            CommonDivider(color = AppColors2.divider())
            LazyVerticalGrid(
                columns = GridCells.Fixed(5),
                modifier = Modifier
                    .height(352.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 24.dp, vertical = 16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // Each inner list must be non-empty, because first() throws on an empty list when
                // it reads the group name for the header.
                tableList.forEach { row ->
                    // Each group starts with a full-width header item
                    val tableList = listOf(TableListItemModel(isTableGroup = true, group_name = row.first().group_name)) + row
                    // The header spans all five columns, so every group starts on a fresh grid
                    // line. For example, a group of 7 tables gives a header line, then a line of 5
                    // tables, then a line of 2.
                    items(
                        count = tableList.size,
                        span = { index ->
                            if (tableList[index].isTableGroup) {
                                GridItemSpan(5)
                            } else {
                                GridItemSpan(1)
                            }
                        }
                    ) { index ->
                        val table = tableList[index]
                        // Headers carry no table number and are not clickable, so they can never
                        // become the selection.
                        if (table.isTableGroup) {
                            Column{
                                Spacer(modifier = Modifier.height(4.dp))
                                Text(table.group_name.orEmpty(), style = AppTypography.body().copy(color = AppColors2.textPrimary()))
                                Spacer(modifier = Modifier.height(12.dp))
                            }
                        } else {
                            // Clicking toggles by number: with "A3" selected, tapping A3 sets the
                            // state to "" and tapping B1 sets it to "B1".
                            TableItemView(table.table_num, selectedTableNum.value == table.table_num) {
                                selectedTableNum.value = if (selectedTableNum.value == table.table_num) "" else table.table_num
                            }
                        }
                    }
                }
            }
            CommonDivider(color = AppColors2.divider())
            Row(
                modifier = Modifier.fillMaxWidth().height(88.dp).padding(horizontal = 24.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                SecondaryActionButton(
                    modifier = Modifier.widthIn(min = 140.dp),
                    contentModifier = Modifier.padding(horizontal = 12.dp),
                    text = stringResource(R.string.common_cancel),
                    onClick = onDismissRequest
                )
                // find returns the first table whose number equals the selection across all groups
                // in order. It yields null when nothing is selected or no table has that number.
                PrimaryActionButton(
                    modifier = Modifier.widthIn(min = 140.dp),
                    contentModifier = Modifier.padding(horizontal = 12.dp),
                    text = stringResource(R.string.common_confirm),
                    onClick = {
                        val selectedTable = tableList.flatten().find { it.table_num == selectedTableNum.value }
                        onConfirm(selectedTable)
                    }
                )
            }
        }
    }
}

/**
 * Draws one table cell. The caller decides the selected state and what a click does, so this
 * function holds no state of its own.
 */
@Composable
private fun TableItemView(text: String, selected: Boolean, onClick: () -> Unit) {
    val shape = AppShapes.smallShape()
    // Clipping comes before the border and background, so both the fill and the click area follow
    // the rounded shape.
    val baseModifier = Modifier
        .widthIn(min = 100.dp)
        .heightIn(min = 40.dp)
        .clip(shape)

    // A selected cell has a white fill with the selected border colour. An unselected cell is
    // filled with its own border colour, so the outline blends into the fill.
    val backgroundModifier = if (selected) {
        baseModifier
            .border(1.dp, AppColors2.selectedBorder(), shape)
            .background(Color.White)
    } else {
        baseModifier
            .border(1.dp, AppColors2.unselectedBorder(), shape)
            .background(AppColors2.unselectedBorder())
    }

    Box(
        modifier = backgroundModifier.clickableNoIndication {
            onClick()
        },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            modifier = Modifier.padding(horizontal = 12.dp),
            style = AppTypography.body().copy(
                color = if (selected) AppColors2.selectedBorder() else AppColors2.textPrimary()
            )
        )
        // The check icon sits over the top-end corner of the cell and is drawn only for the
        // selected table.
        if (selected) {
            Image(
                painter = painterResource(id = R.drawable.ic_common_text_selected),
                contentDescription = null,
                modifier = Modifier.size(20.dp).align(Alignment.TopEnd)
            )
        }
    }
}
