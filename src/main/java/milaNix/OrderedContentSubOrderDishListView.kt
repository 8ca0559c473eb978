/*
 * Lists a sub-order's dishes in two passes, first the active ones and then the voided ones,
 * followed by its remark; a null dish list draws nothing.
 */
package milaNix

import androidx.compose.runtime.Composable
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.module_order.orderDetail.OrderDetailViewModel

@Composable
fun OrderedContentSubOrderDishListView(
    subOrder: SubOrderModel,
    viewModel: OrderDetailViewModel
) {
    // Only "normal" and "paid" dishes can be clicked; a dish shows as selected while it equals
    // selectedDish and the dialog is open.
    subOrder.dishesItems?.filter { dish ->
        dish.status == "normal" || dish.status == "paid"
    }?.forEach { dish ->
        NewOrderListItem(
            item = dish,
            selected = viewModel.selectedDish.value == dish && viewModel.dialogShown.value,
            onClick = { viewModel.selectDish(subOrder.id, dish) },
        )
    }

    // "canceled" and "food_back" dishes get no click handler, and dishes with any other status are
    // skipped.
    subOrder.dishesItems?.filter { dish ->
        dish.status == "canceled" || dish.status == "food_back"
    }?.forEach { dish ->
        NewOrderListItem(
            item = dish,
        )
    }

    subOrder.remark?.let { remark ->
        if (remark.isNotBlank()) {
            NewOrderRemarkView(
                remark = remark,
            )
        }
    }
}
