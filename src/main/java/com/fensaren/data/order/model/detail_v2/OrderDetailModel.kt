/*
 * Extension helpers over the order-detail models: copying a dish, picking the payment info that
 * applies, building a pipe-delimited custom-code string, choosing a value's quantity and sale
 * price, formatting a rate label, and checking pay channels. Each function reads only its receiver
 * and arguments and shares no state, so they can be called in any order.
 */
package com.fensaren.data.order.model.detail_v2

import ext.orFalse
/**
 * Each nested list is rebuilt from the copy() result of each element, and combo groups and
 * products are rebuilt field by field. Replacing items in the copy's lists therefore leaves the
 * receiver's lists alone, and null lists stay null.
 */
fun DishesItem.deepCopy(): DishesItem = DishesItem(
    category_list = category_list?.map { it.copy() },
    extraNeedings = extraNeedings?.map { it.copy() },
    extraOptions = extraOptions?.map { it.copy() },
    toppingList = toppingList?.map { it.copy() },
    id = id,
    imgs = imgs?.toMutableList(),
    quantity = quantity,
    skuId = skuId,
    skuName = skuName,
    spuId = spuId,
    spuName = spuName,
    status = status,
    spec = spec.copy(),
    spec_type = spec_type,
    is_open_price = is_open_price,
    fare = fare?.copy(),
    remark = remark,
    special_discount = special_discount?.copy(),
    is_takeaway = is_takeaway,
    weight = weight,
    weight_unit = weight_unit,
    is_weight_dishes = is_weight_dishes,
    is_inclusive_tax = is_inclusive_tax,
    is_tax_free = is_tax_free,
    seat_number = seat_number,
    share_quantity = share_quantity?.copy(),
    sub_order_id = sub_order_id,
    name = name,
    pizza_building_info = pizza_building_info?.copy(),
    comboGroups = comboGroups?.map { group ->
        DishComboGroup(
            id = group.id,
            products = group.products?.map { product ->
                DishComboProduct(
                    id = product.id,
                    itemId = product.itemId,
                    name = product.name,
                    quantity = product.quantity,
                    extraNeedings = product.extraNeedings?.map { it.copy() },
                    extraOptions = product.extraOptions?.map { it.copy() },
                    skuId = product.skuId,
                    toppingList = product.toppingList?.map { it.copy() },
                    isPizzaBuilding = product.isPizzaBuilding,
                    pizzaBuildingInfo = product.pizzaBuildingInfo?.copy()
                )
            }
        )
    }
)

/**
 * Only a payment_method of exactly "online" selects online_payment; any other value, null
 * included, falls back to offline_payment.
 */
fun Payment.getPaymentInfo(): PaymentInfo? = if (this.payment_method == "online") {
    this.online_payment
} else {
    this.offline_payment
}

/** The payment info that [getPaymentInfo] selects. */
@get:JvmName("paymentInfoOf")
val Payment.paymentInfo: PaymentInfo?
    get() = getPaymentInfo()

/**
 * The result is always "custom|codes|". For example, custom_code "A1", option codes O1 and O2, and
 * needing code N1 give "A1|O1,O2,N1|". With no needing codes it gives "A1|O1,O2|", with nothing at
 * all it gives "A1||", and a blank custom_code leaves the leading segment empty.
 */
fun DishesItem.getQrCodeStr(): String {
    // All values of all needings are flattened into one comma-separated list; a null list gives
    // "".
    val needingCodes = this.extraNeedings?.joinToString(separator = ",") { extraNeeding ->
        extraNeeding.values.joinToString(separator = ",") {
            it.custom_code
        }
    }.orEmpty()
    val restaurantCode = this.extraOptions?.joinToString(separator = ",") { extraOption ->
        extraOption.values.joinToString(separator = ",") {
            it.custom_code
        }
    }.orEmpty()
    var customCodeStr = ""
    if (!this.custom_code.isBlank()) {
        customCodeStr = "${this.custom_code}|"
    } else {
        customCodeStr = "|"
    }
    if (!needingCodes.isBlank()) {
        if (!restaurantCode.isBlank()) {
            customCodeStr += "$restaurantCode,$needingCodes|"
        } else {
            customCodeStr += "$needingCodes|"
        }
    } else {
        customCodeStr += "$restaurantCode|"
    }
    return customCodeStr
}


/**
 * A non-null single_serving_quantity takes precedence over quantity.
 */
fun Values.getQuantity(): Int {
    if (this.single_serving_quantity != null) {
        return this.single_serving_quantity!!
    } else {
        return this.quantity
    }
}

/**
 * The suffix appears only for counts above one: 3 gives " ×3", while 1 or 0 give "".
 */
fun Values.getQuantityString(): String {
    if (this.single_serving_quantity != null) {
        return if (this.single_serving_quantity!! > 1) " ×${this.single_serving_quantity}" else ""
    } else {
        return if (this.quantity > 1) " ×${this.quantity}" else ""
    }
}

/**
 * A value of "8" that is not of type "fixed_amount" gives "(8%)"; fixed amounts or an empty value
 * give "".
 */
fun CalculateMethod.getRate(): String {
    val rate = if (this.taken_type != "fixed_amount" && this.value.isNotEmpty()) this.value else ""
    return if (rate.isEmpty()) "" else "(${rate}%)"
}

/**
 * With dual pricing on, the first dual_price_list entry of type card_price or cash_price is used,
 * depending on isUseCardPrice. A missing list or entry falls back to sale_price, and with dual
 * pricing off sale_price is always returned.
 */
fun Values.getSalePrice(
    dualPriceEnable: Boolean = false,
    isUseCardPrice: Boolean = false
): Long {

    // dual
    if (dualPriceEnable) {
        if (isUseCardPrice) {
            dual_price_list
                ?.firstOrNull {
                    it.type == "card_price"
                }
                ?.let { return it.sale_price }

            return sale_price
        }
        // cash price
        dual_price_list
            ?.firstOrNull {
                it.type == "cash_price"
            }
            ?.let { return it.sale_price }

        return sale_price
    }

    // single
    return sale_price
}

// is paxPay
fun PaymentInfo?.isPaxPay(): Boolean {
    // The result is true when any pay amount entry uses one of these two channels.
    val isPaxPay = this?.pay_amount_infos?.any {
        it.pay_channel == "payments_hub" || it.pay_channel == "pax_store"
    }
    return isPaxPay.orFalse()
}
