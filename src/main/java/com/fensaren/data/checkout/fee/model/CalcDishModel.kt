package com.fensaren.data.checkout.fee.model

/**
 * A dish of a bill for the fee v1 calculator. The `…Applicalbe` values and dishSalePrice /
 * dishSpecialDiscount are the card (dual) price variants of price, dishDiscount,
 * dishWothoutTaxPrice and dishWothoutTaxSpecialDiscount.
 */
data class CalcDishModel(
    val price: Long = 0L,
    val priceApplicalbe: Long = 0L,
    val dishDiscount: Long = 0L,
    val dishDiscountApplicalbe: Long = 0L,
    val dishWothoutTaxPrice: Long = 0L,
    val dishSalePrice: Long = 0L,
    val dishWothoutTaxSpecialDiscount: Long = 0L,
    val dishSpecialDiscount: Long = 0L,
    val quantity: Int = 1,
    val specialDiscountName: String = "",
    val specialDiscountId: String = "",
    val dualPriceEnable: Boolean = false,
    val shareQuantityUp: Int = 1,
    val shareQuantityDown: Int = 1,
) {
    val share_quantity_numerator: Int
        get() = shareQuantityUp

    val share_quantity_denominator: Int
        get() = shareQuantityDown

    /** The special discount's type, e.g. "special_discount_amount". */
    val special_discount_type: String
        get() = specialDiscountId
}

private fun CalcDishModel.useCardPrice(isCardPrice: Boolean) = isCardPrice && dualPriceEnable

/** The dish's tax. */
fun getPriceTax(dish: CalcDishModel, isCardPrice: Boolean): Long =
    if (dish.useCardPrice(isCardPrice)) dish.priceApplicalbe else dish.price

/** The part of the dish's tax that its special discount takes off. */
fun getPriceTaxDiscount(dish: CalcDishModel, isCardPrice: Boolean): Long =
    if (dish.useCardPrice(isCardPrice)) dish.dishDiscountApplicalbe else dish.dishDiscount

/** The dish's price without tax. */
fun getPriceWithoutTax(dish: CalcDishModel, isCardPrice: Boolean): Long =
    if (dish.useCardPrice(isCardPrice)) dish.dishSalePrice else dish.dishWothoutTaxPrice

/** The part of the dish's price without tax that its special discount takes off. */
fun getPriceWithoutTaxDiscount(dish: CalcDishModel, isCardPrice: Boolean): Long =
    if (dish.useCardPrice(isCardPrice)) dish.dishSpecialDiscount else dish.dishWothoutTaxSpecialDiscount
