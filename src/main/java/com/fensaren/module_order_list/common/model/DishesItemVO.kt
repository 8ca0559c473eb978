/*
 * Describes one dish line as a data class, with identity, SKU, pricing, tax and weight fields, and
 * nested ExtraOptionVO lists for extras.
 */
package com.fensaren.module_order_list.common.model

import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.SpecialDiscount

/**
 * Only quantity, shareQuantity and dishesTotal are var, so they can change after construction.
 * Almost every field defaults to null, while quantity starts at 0 and isCanceled is non-null with
 * false.
 */
data class DishesItemVO(
    val extraNeeding: List<ExtraOptionVO>? = null,
    val extraOptions: List<ExtraOptionVO>? = null,
    val id: String? = null,
    val name: String? = null,
    val skuName: String? = null,
    val skuId: String? = null,
    var quantity: Int = 0,
    var shareQuantity: ShareQuantity? = null,
    var dishesTotal: Long? = null,
    val salePrice: Long? = null,
    val originSalePrice:Long? = null,
    val specialDiscount:SpecialDiscount? = null,
    val remark: String? = null,
    val isTakeaway: Boolean? = null,
    val isOpenPrice: Boolean? = null,
    val isInclusiveTax: Boolean? = null,
    val isTaxFree: Boolean? = null,
    val isWeightDishes: Boolean? = null,
    val weight: Double? = null,
    val weightUnit: String? = null,
    val isCanceled: Boolean = false
)
