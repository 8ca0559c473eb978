package order.sample

import com.fensaren.data.checkout.model.AdditionalCostsList
import com.fensaren.data.order.model.detail_v2.DishesFare
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.Spec
import com.fensaren.data.printer.constant.OrderReceipt

/** 订单票据类型列表 */
val receiptTypes = mapOf(
    "customer_dine_in" to OrderReceipt.customer_dine_in,
    "customer_take_away" to OrderReceipt.customer_take_away,
    "customer_delivery" to OrderReceipt.customer_delivery,
    "customer_self_pick_up" to OrderReceipt.customer_self_pick_up,
    "customer_self_delivery" to OrderReceipt.customer_self_delivery,
    "pre_checkout" to OrderReceipt.pre_checkout,
    "checkout" to OrderReceipt.checkout,
    "report" to OrderReceipt.report,
    "temporary_table_code" to OrderReceipt.temporary_table_code,
    "refund" to OrderReceipt.refund,
)

/** 单个 dishes_item 样板数据 */
val sampleDishesItem: DishesItem = DishesItem(
    _dishes_id = null,
    _sku_id = null,
    _dishes_name = "Beef and Mushroom Burg Turkish (Big)",
    _amount = 2,
    _weight_unit = "kg",
    _unit_weight = 1.23,
    _fare = DishesFare(_all_amount = 111222),
    _is_weight_dish = true,
    _specs = Spec(name = "Default"),
    discount_info = AdditionalCostsList(
        price = 1000L,
        label = "test dish discount"
    )
)

/** 多个 dishes_item */
val sampleDishesItems: List<DishesItem> = listOf(
    sampleDishesItem,
    sampleDishesItem,
    sampleDishesItem
)
