/*
 * Builds the white header of the delivery order list, a 52 dp row holding a search field and a
 * filter dropdown, followed by a divider. Each edit to the search text is passed to
 * viewModel.search. The dropdown's open state lives in viewModel.filterMenuExpanded, which this
 * box, the filter button and CalriLioTitleFilterView all read, so a change made by any of them
 * reaches the others. The file-wide opt-in is needed because ExposedDropdownMenuBox is an
 * experimental Material API.
 */
@file:OptIn(androidx.compose.material.ExperimentalMaterialApi::class)

package app.delivery.login

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.delivery.filter.FilterButton
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import theme.AppColors2
import ui.common.CommonDivider

/**
 * The box's onExpandedChange ignores the value it is given and just flips the current flag, so a
 * tap while the menu is open closes it and a tap while closed opens it.
 */
@Composable
fun CalriLioTitleBarView(viewModel: DeliveryOrderListViewModel) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Children sit 6 dp apart inside 16 dp side padding, and the dropdown box adds a further
        // 18 dp before itself and 6 dp after.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(52.dp)
                .padding(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The field is given a fixed 80 dp width and the view model's keyword.
            searchBar(
                width = 80.dp,
                searchKeyword = viewModel.searchKeyword,
                onValueChange = {
                    viewModel.search(it)
                }
            )

            //Filter dropdowns
            ExposedDropdownMenuBox(
                expanded = viewModel.filterMenuExpanded.value,
                onExpandedChange = {
                    viewModel.filterMenuExpanded.value = viewModel.filterMenuExpanded.value.not()
                },
                modifier = Modifier.padding(
                    start = 18.dp,
                    end = 6.dp
                )
            ) {
                // The button receives the same expanded flag as the box, and its title comes from
                // the string resource id held in filterLabelRes.
                FilterButton(
                    stringResource(id = viewModel.filterLabelRes.value),
                    viewModel.filterMenuExpanded.value
                )

                // Index 0 picks the only filter group defined in CalriLioTitleFilterView. Any
                // other index runs past its one-entry arrays.
                CalriLioTitleFilterView(viewModel, 0)
            }
        }

        // Because it sits in the Column after the row, the divider makes the header 53 dp tall in
        // total: 52 dp for the row plus 1 dp for the line.
        CommonDivider(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp),
            color = AppColors2.dividerColor(),
            thickness = 1.dp
        )
    }
}
