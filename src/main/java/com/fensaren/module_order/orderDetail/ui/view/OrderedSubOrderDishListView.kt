/*
 * Lists a sub-order's dishes. Rows with status normal or paid come first and can be clicked;
 * canceled and food_back rows follow with no click handler. The sub-order remark comes last, and
 * only when it is not blank. Items with any other status fall into neither list and are not shown,
 * and a null item list shows no rows.
 */
package com.fensaren.module_order.orderDetail.ui.view

import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

@Composable
fun renderSubOrderDishList(
    subOrder: SubOrderModel,
    viewModel: OrderDetailViewModel,
) {
    val validStatus = subOrder.dishesItems.items?.filter { listItem ->
        listItem.status == "normal" || listItem.status == "paid"
    }
    val inValidStatus = subOrder.dishesItems.items?.filter { listItem ->
        listItem.status == "canceled" || listItem.status == "food_back"
    }
    validStatus?.forEach { listItem ->
        val flag = viewModel.selectedDish().value == listItem && viewModel.getPriceChangedState().value
        DishItemRow(
            item = listItem,
            showPriceChanged = flag,
        ) { submitDishAction(viewModel, subOrder, listItem) }
    }
    inValidStatus?.forEach { listItem ->
        DishItemRow(
            item = listItem,
        )
    }
    val remark = subOrder.remark
    if (remark?.isNotBlank() == true) {
        RemarkText(text = remark)
    }
}

private fun submitDishAction(
    viewModel: OrderDetailViewModel,
    subOrder: SubOrderModel,
    listItem: DishesItem,
) {
    viewModel.selectDish(subOrder.id, listItem)
}
