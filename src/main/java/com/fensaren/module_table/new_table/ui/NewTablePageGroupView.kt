/*
 * Renders the table page's group selector, as a vertical sidebar or a horizontal tab strip, along
 * with the header bar that hosts it and a list/layout toggle. Every view reads the same
 * TableViewModel state: selectedGroupId picks the highlighted entry, groupCounts supplies
 * per-group counts, and isTableLayoutShown decides which header content and buttons appear.
 * Tapping a group calls selectGroup with its group_id, and the toggle calls showTableLayout or
 * dismissTableLayout. The "ALL" entry is a synthetic TableFilterGroupListItemModel built locally
 * and never read from tableFilterGroupList, so it is always prepended by hand.
 */
package com.fensaren.module_table.new_table.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.table.model.TableFilterGroupListItemModel
import com.fensaren.module_table.R
import com.fensaren.module_table.view_model.TableViewModel

import ui.common.CommonDivider
import app.table.content.NewTablePageBottomContentView
import app.upgrade.ui.HeaderEntryView
import app.upgrade.ui.RightButton
import app.settings.ShopSettingsState
import app.tabs.CommonButton
import app.tabs.TabColumnItemView
import app.tabs.TabItemView
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun NewTablePageGroupColumnView(viewModel: TableViewModel) {
    val width = 160.dp
    val all = TableFilterGroupListItemModel(
        group_id = "ALL",
        name = StringUtils.getString(com.fensaren.module_table.R.string.common_all)
    )

    LazyColumn(
        modifier = Modifier
            .width(width)
            .fillMaxHeight()
            .background(AppColors.pageBackground()),
        contentPadding = PaddingValues(bottom = 100.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // Index of the selected group in the list, -1 when none (e.g. "ALL") is selected
        val selectedIndex = viewModel.tableFilterGroupList.indexOfFirst {
            viewModel.selectedGroupId.value == it.group_id
        }

        // The "ALL" row sits above the group list, so it only needs to know whether the first real
        // group, index 0, is selected. With selectedIndex 0 its bottom end is rounded. With
        // selectedIndex -1 (ALL itself selected) or 0, its bottom divider is hidden.
        item {
            TabColumnItemView(
                text = "${stringResource(id = R.string.order_all)} (${
                    viewModel.groupCounts.get(all.group_id) ?: 0
                }/${viewModel.getTotalTableCount()})",
                selected = viewModel.selectedGroupId.value == all.group_id,
                roundBottomEnd = selectedIndex == 0,
                roundTopEnd = false,
                hideBottomDivider = selectedIndex <= 0
            ) {
                viewModel.selectGroup(all.group_id)
            }
        }

        itemsIndexed(viewModel.tableFilterGroupList) { index, item ->
            val isSelected = viewModel.selectedGroupId.value == item.group_id
            // True when the row just after this one is selected. For groups [A,B,C] with B
            // selected, selectedIndex is 1, so A at index 0 gets true.
            val nextIsSelected = selectedIndex - 1 == index
            // True when the row just before this one is selected. If ALL is selected,
            // selectedIndex is -1, so group index 0 gets true and treats the ALL row as its
            // selected neighbour.
            val preIsSelected = selectedIndex + 1 == index
            // The label reads "name (count/total)". A missing groupCounts entry or a null
            // number_of_tables shows as 0.
            val text = "${item.name} (${viewModel.groupCounts.get(item.group_id) ?: 0}/${item.number_of_tables ?: 0})"

            // The flags are passed positionally, so their order must match TabColumnItemView's
            // parameters.
            TabColumnItemView(
                text,
                isSelected, nextIsSelected, preIsSelected,
                isSelected || selectedIndex == index
            ) {
                viewModel.selectGroup(item.group_id)
            }
        }
    }
}

@Composable
fun NewTablePageGroupContentView(
    isExtraItem: Boolean, modifier: Modifier, viewModel: TableViewModel
) {

    // With isExtraItem the synthetic ALL tab takes index 0, so two groups give an itemCount of 3.
    val itemCount =
        if (isExtraItem) viewModel.tableFilterGroupList.size + 1 else viewModel.tableFilterGroupList.size

    val all = TableFilterGroupListItemModel(
        group_id = "ALL",
        name = StringUtils.getString(com.fensaren.module_table.R.string.common_all)
    )

    LazyRow(
        modifier = modifier.fillMaxHeight(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.Start),
    ) {
        items(itemCount) { index ->

            val item = if (isExtraItem) {
                // With the extra item present, list positions shift by one: index 1 maps to
                // tableFilterGroupList[0].
                if (index == 0) all else viewModel.tableFilterGroupList[index - 1]
            } else {
                viewModel.tableFilterGroupList[index]
            }

            // Compared by group_id, so a group whose id were "ALL" would highlight together with
            // the synthetic tab.
            val isSelected = viewModel.selectedGroupId.value == item.group_id
            TabItemView(
                selected = isSelected,
                startColor = AppColors.cardBackground(),
                endColor = AppColors.selectedBackground(),
                indicatorColor = AppColors.contentColor(),
                onClick = {
                    viewModel.selectGroup(item.group_id)
                },
                contentView = {
                    val selected = viewModel.selectedGroupId.value == item.group_id
                    val textStyle = if (selected) {
                        // Selected and unselected tabs differ in both typography and text colour.
                        // The Box below switches its background on the same condition.
                        AppTypography.selectedTextStyle().copy(color = AppColors.selectedTextColor())
                    } else {
                        AppTypography.textStyle().copy(color = AppColors.textColor())
                    }

                    val itemText = if (item.group_id == "ALL"){
                        "${stringResource(id = R.string.status_all)}"
                    } else{
                        "${item.name}"
                    }

                    Box(
                        modifier = Modifier
                            .widthIn(min = 120.dp)
                            .height(54.dp)
                            .clip(
                                RoundedCornerShape(
                                    topStart = 12.dp,
                                    topEnd = 12.dp,
                                )
                            )
                            .background(
                                if (isSelected) {
                                    AppColors.selectedBackground()
                                } else {
                                    AppColors.cardBackground()
                                },
                            ),
                        contentAlignment = Alignment.Center,
                    ) {
                        // ALL shows the status_all string with getTotalTableCount() as its total.
                        // A real group shows its own name with number_of_tables, defaulting to 0.
                        Text(
                            text = "$itemText (${viewModel.groupCounts.get(item.group_id) ?: 0}/${
                                if (item.group_id == "ALL") viewModel.getTotalTableCount()
                                else (item.number_of_tables ?: 0)
                            })",
                            modifier = Modifier.padding(horizontal = 12.dp),
                            style = textStyle,
                        )
                    }
                },
            )
            // With the extra item, the last index equals the list size, so the final tab gets no
            // trailing divider. For [A,B], dividers follow indices 0 and 1 but not 2.
            if (index != viewModel.tableFilterGroupList.size) {
                CommonDivider(
                    modifier = Modifier
                        .width(1.dp)
                        .height(20.dp),
                    color = AppColors.dividerColor(),
                )
            }
        }
    }
}

@Composable
fun NewTablePageGroupView(viewModel: TableViewModel) {
    Row(
        Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(AppColors.cardBackground()),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // Group tabs appear for US-country shops or while the table layout is shown; otherwise the
        // bottom content view fills the space. The ALL tab is added only when the layout is not
        // shown, so layout mode lists real groups only.
        if (ShopSettingsState.isUsCountry || viewModel.isTableLayoutShown) {
            NewTablePageGroupContentView(
                !viewModel.isTableLayoutShown,
                Modifier.weight(1f), viewModel
            )
        } else {
            NewTablePageBottomContentView(
                Modifier
                    .weight(1f)
                    .padding(horizontal = 20.dp), viewModel
            )
        }

        // 右侧按钮
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .padding(start = 20.dp),
            horizontalArrangement = Arrangement.spacedBy(0.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Search is offered only in list mode and is hidden while the table layout is visible.
            if (!viewModel.isTableLayoutShown) {
                RightButton(com.fensaren.module_home.R.drawable.ic_home_search, 0) {
                    viewModel.gotoSearchOrder()
                }
            }

            // The header entry is hidden while moving a table.
            if (!viewModel.isMoveTableMode) {
                HeaderEntryView()
            }

            // The toggle and its trailing 20dp gap appear only when table layout is enabled.
            if (viewModel.tableLayoutEnabled) {
                TableLayoutTabView(viewModel)
                Spacer(Modifier.size(20.dp))
            }
        }
    }
}


@Composable
fun TableLayoutTabView(viewModel: TableViewModel) {
    // A two-segment toggle driven by isTableLayoutShown. The active segment gets the content
    // colour with a white icon, and the other is transparent with a divider-coloured icon.
    Row(
        modifier = Modifier
            .height(36.dp)
            .clip(AppShapes.tabShape())
            .background(AppColors.tabBackground())
            .padding(horizontal = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // List
        CommonButton(
            backgroundColor = if (viewModel.isTableLayoutShown) Color.Transparent else AppColors.contentColor(),
            modifier = Modifier
                .height(30.dp)
                .width(36.dp)
                .clip(AppShapes.iconShape()),
            icon = painterResource(id = R.drawable.ic_table_list),
            iconTint = if (viewModel.isTableLayoutShown) AppColors.dividerColor() else Color.White,
            iconSize = 20.dp,
        ) {
            // Switching to list mode flips isTableLayoutShown. NewTablePageGroupView then shows
            // the search button and the ALL tab again.
            viewModel.dismissTableLayout()
        }
        // Layout
        CommonButton(
            backgroundColor = if (viewModel.isTableLayoutShown) AppColors.contentColor() else Color.Transparent,
            modifier = Modifier
                .height(30.dp)
                .width(36.dp)
                .clip(AppShapes.iconShape()),
            icon = painterResource(id = R.drawable.ic_table_layout),
            iconTint = if (viewModel.isTableLayoutShown) Color.White else AppColors.dividerColor(),
            iconSize = 20.dp,
        ) {
            // Switching to layout mode makes NewTablePageGroupView show group tabs without ALL and
            // hide the search button.
            viewModel.showTableLayout()
        }
    }
}
