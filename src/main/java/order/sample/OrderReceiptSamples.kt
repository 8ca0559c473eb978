package order.sample

import com.fensaren.data.order.model.detail_v2.DishSpecialDiscount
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
    name = "Beef and Mushroom Burg Turkish (Big)",
    quantity = 2,
    weight_unit = "kg",
    weight = 1.23,
    fare = DishesFare(sale_price = 55611, sub_total = 111222),
    is_weight_dishes = true,
    spec = Spec(name = "Default"),
    special_discount = DishSpecialDiscount(
        amount = 1000L,
        name = "test dish discount"
    )
)

/** 多个 dishes_item */
val sampleDishesItems: List<DishesItem> = listOf(
    sampleDishesItem,
    sampleDishesItem,
    sampleDishesItem
)
