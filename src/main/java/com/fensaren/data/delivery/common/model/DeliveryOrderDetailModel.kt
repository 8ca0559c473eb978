/*
 * Helpers over delivery order models: status and platform checks on a nullable
 * DeliveryOrderDetailModel, and conversion of delivery combo groups, products and option values
 * into order-detail types. Each product's extra options are split by type into needing and
 * optional lists, and every value passes through getQuantity.
 */
package com.fensaren.data.delivery.common.model

import com.fensaren.data.order.model.detail_v2.DishComboGroup
import com.fensaren.data.order.model.detail_v2.DishComboProduct
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.Values

// Single-serving quantity takes precedence over the plain quantity when present.
fun ExtraOptionValues.getQuantity(): Int = single_serving_quantity ?: quantity

/**
 * Builds a suffix such as " ×3". When single_serving_quantity is set it alone decides: single 1
 * with quantity 5 yields "", because the empty string is non-null and so skips the elvis.
 */
val ExtraOptionValues.quantityString: String
    get() = single_serving_quantity?.let { qty -> if (qty > 1) " ×$single_serving_quantity" else "" }
        ?: if (quantity > 1) " ×$quantity" else ""

fun DeliveryOrderDetailModel?.isFeeV2(): Boolean {
    return this?.fare?.version == "v2"
}

fun DeliveryOrderDetailModel?.isCalriLioOrder(): Boolean {
    return this?.platform == "calrilio"
}

/**
 * A null receiver yields false; completed, refunded and any status containing "cancelled" count as
 * not processing.
 */
fun DeliveryOrderDetailModel?.isOrderProcessing(): Boolean {
    return this?.let { it.status != "completed" && it.status != "refunded" && !it.status.contains("cancelled")
    } ?: false
}

/**
 * The value's price becomes its sale price; the order detail shows no discount on it.
 */
private fun ExtraOptionValues.toDetailValues(): Values = Values(
    custom_code = custom_code,
    id = id,
    name = name,
    quantity = getQuantity(),
    sale_price = price,
)

fun List<DeliveryDishComboGroup>.toDishComboGroups(): List<DishComboGroup> = map { group ->
    DishComboGroup(
        id = group.id,
        name = group.name,
        products = group.products?.map { it.toDishComboProduct() }
    )
}

fun DeliveryDishComboProduct.toDishComboProduct(): DishComboProduct {
    val needingOptions = extraOptionList?.filter { it.type == "needing" }
        ?.map { optList ->
            ExtraNeeding(
                id = optList.id,
                name = optList.name,
                values = optList.values?.map { it.toDetailValues() } ?: listOf()
            )
        }
    // A null or blank type counts as an option; any type other than needing or option is dropped.
    val options = extraOptionList
        ?.filter { it.type == "option" || it.type.isNullOrBlank() }
        ?.map { optList ->
            ExtraOptions(
                id = optList.id,
                name = optList.name,
                values = optList.values?.map { it.toDetailValues() } ?: listOf()
            )
        }
    return DishComboProduct(
        name = name,
        quantity = quantity,
        extraNeedings = needingOptions,
        extraOptions = options,
        skuId = skuId.orEmpty(),
        toppingList = toppingList,
        pizzaBuildingInfo = pizzaBuildingInfo
    )
}
