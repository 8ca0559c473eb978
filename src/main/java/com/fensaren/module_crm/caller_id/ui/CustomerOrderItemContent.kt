/*
 * Renders one row of a lazy customer-order list. The element at the given index is passed as a
 * CustomerOrderModel to the list-content composable along with a selected flag, and a full-width
 * divider follows it. Clicking the row asks the view model to select that index.
 */
package com.fensaren.module_crm.caller_id.ui

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.fensaren.data.crm.model.CustomerOrderModel
import com.fensaren.module_crm.caller_id.view_model.CallerIDViewModel
import theme.AppColors
import ui.common.CommonDivider

class CustomerOrderItemContent(
    private val items: List<Any?>,
    private val scrollState: ScrollState,
    private val selectIndex: Int?,
    private val viewModel: CallerIDViewModel,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws ClassCastException if the element is not a CustomerOrderModel, and
        // IndexOutOfBoundsException for an out-of-range index.
        var item = items.get(index) as CustomerOrderModel
        CallerIDCustomerOrderListContent(
            scrollState = scrollState,
            item = item,
            selected = selectIndex != null && selectIndex == index,
            onItemClick = {
                viewModel.selectCustomerOrder(index=index)
            },
        )
        CommonDivider(
            modifier = Modifier.fillMaxWidth(),
            color = AppColors.listDivider,
        )
    }
}
