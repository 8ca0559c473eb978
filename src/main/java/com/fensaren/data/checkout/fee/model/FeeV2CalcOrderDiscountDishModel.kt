package com.fensaren.data.checkout.fee.model

/**
 * A dish of a bill for the fee v2 calculator. The `*_hp` values are unrounded amounts before
 * tax; the `cash_…`/`card_…` values are those of the dual (card) price.
 */
data class FeeV2CalcOrderDiscountDishModel(
    val dish_id: String = "",
    val item_price: Long = 0L,
    val item_price_pre_tax_hp: Double = 0.0,
    val quantity: Int = 1,
    val share_quantity_numerator: Int = 1,
    val share_quantity_denominator: Int = 1,
    val special_discount_total: Long = 0L,
    val is_tax_free: Boolean = false,
    val special_discount_name: String = "",
    val special_discount_amount_pre_tax_hp: Double = 0.0,
    val special_discount_type: String = "",
    val is_dual_price: Boolean = false,
    val cash_item_price_pre_tax_hp: Double = 0.0,
    val card_special_discount_amount_pre_tax_hp: Double = 0.0,
    val card_special_discount_total: Long = 0L,
    val taxes: ArrayList<CalcTaxModel>? = null,
    val is_inclusive_tax: Boolean? = null,
    val item_sub_total: Long = 0L,
) {
    val id: String
        get() = dish_id

    val dishQuantity: Int
        get() = quantity

    val shareQuantityNumerator: Int
        get() = share_quantity_numerator

    val shareQuantityDenominator: Int
        get() = share_quantity_denominator

    val taxModels: List<CalcTaxModel>?
        get() = taxes

    val dishTotalSalePrice: Long
        get() = item_sub_total

    val isTaxFree: Boolean
        get() = is_tax_free

    val isInclusiveTax: Boolean?
        get() = is_inclusive_tax

    val specialDiscountName: String
        get() = special_discount_name
}

private fun FeeV2CalcOrderDiscountDishModel.useCardPrice(isCardPrice: Boolean) =
    isCardPrice && is_dual_price

/** The dish's unit price before tax, unrounded. */
fun getDishPriceBeforeTax(dish: FeeV2CalcOrderDiscountDishModel, isCardPrice: Boolean): Double =
    if (dish.useCardPrice(isCardPrice)) dish.cash_item_price_pre_tax_hp else dish.item_price_pre_tax_hp

/** The dish's special discount per unit before tax, unrounded. */
fun getSpecialDiscountAmountD(dish: FeeV2CalcOrderDiscountDishModel, isCardPrice: Boolean): Double =
    if (dish.useCardPrice(isCardPrice)) {
        dish.card_special_discount_amount_pre_tax_hp
    } else {
        dish.special_discount_amount_pre_tax_hp
    }

/** The dish's whole special discount in minor units. */
fun getTotalDishDiscount(dish: FeeV2CalcOrderDiscountDishModel, isCardPrice: Boolean): Long =
    if (dish.useCardPrice(isCardPrice)) dish.card_special_discount_total else dish.special_discount_total
