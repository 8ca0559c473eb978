/*
 * Computes what each unpaid dish costs on the bill and what its special discount comes to, and
 * builds the request rows sent for fee calculation and checkout. Price lookups take the cash_price
 * or card_price entry of dual_price_list when dual pricing is on, and otherwise read the fare's
 * own fields. Quantity lookups mostly prefer the special-discount state
 * (specialDiscountDishQuantity and specialDiscountDishShareQuantity) over the dish's own quantity
 * and share_quantity. List helpers group dishes, merge identical entries and sum discounts.
 * deepCopy gives each copy its own Compose state so a copied bill can be edited on its own.
 */
package com.fensaren.module_checkout.model

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList
import com.fensaren.data.checkout.fee.model.CalcTaxModel
import com.fensaren.data.checkout.fee.model.DishDiscountDetailListItemModel
import com.fensaren.data.checkout.fee.model.FeeV2CalcOrderDiscountDishModel
import com.fensaren.data.checkout.model.DishesItemListModel
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.decimalPart
import com.fensaren.data.checkout.model.SpecialDiscountModel
import com.fensaren.data.checkout.model.plus
import util.isTrue
import fee.FeeCalculator
import fee.FeeV2Calculator
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToLong
import app.common.util.PriceFormatter

/**
 * Takes the card_price entry only when isCardPrice is set and that entry exists, and otherwise the
 * cash_price entry. Without dual pricing, or with an empty list, it reads fare.item_sale_price. A
 * missing entry or fare gives 0.
 */
fun UnpaidDishesModel.getSalePrice(isCardPrice: Boolean = false): Long {
    var res = 0L
    if (dualPriceEnable && dishesItem.fare?.dual_price_list?.isNotEmpty().isTrue()) {
        var cash = dishesItem.fare?.dual_price_list?.firstOrNull { it.type == "cash_price" }
        val card = dishesItem.fare?.dual_price_list?.firstOrNull { it.type == "card_price" }
        if (isCardPrice && card != null) {
            cash = card
        }
        res = cash?.item_sale_price ?: 0
    } else {
        res = dishesItem.fare?.item_sale_price ?: 0
    }
    return res
}

/**
 * With a special discount set, the discount's share wins, falling back to
 * specialDiscountDishQuantity over 1. Otherwise it uses the dish's share_quantity, or its quantity
 * over 1, so 3 whole items give 3/1.
 */
fun UnpaidDishesModel.getShareQuantity(): ShareQuantity {
    return if (special_discount.value != null) {
        specialDiscountDishShareQuantity ?: ShareQuantity(
            specialDiscountDishQuantity, 1
        )
    } else {
        dishesItem.share_quantity ?: ShareQuantity(dishesItem.quantity, 1)
    }
}

/**
 * Returns the state holder itself rather than its value, so callers can read or replace the card
 * or cash discount.
 */
fun UnpaidDishesModel.getSpecialDiscount(
    isCardPrice: Boolean = false
): MutableState<SpecialDiscountModel?> {
    return if (isCardPrice) specialDiscountCard else special_discount
}

/**
 * The share is computed to 6 places HALF_UP before multiplying, so a price of 1000 at 1/3 gives
 * 0.333333 × 1000 = 333.333. The result stays an unrounded Double.
 */
fun UnpaidDishesModel.getTotalSalePrice(isCardPrice: Boolean = false): Double {
    val denominator = getShareQuantity().denominator
    val numerator = getShareQuantity().numerator
    val share = FeeCalculator.divideWithScale(
        BigDecimal(numerator.toFloat().toString()),
        BigDecimal(denominator.toFloat().toString()),
        6,
        RoundingMode.HALF_UP
    )
    val price = getSalePrice(isCardPrice).toDouble()
    return BigDecimal(price.toString()).multiply(share).toDouble()
}

/**
 * Its fallbacks differ from getShareQuantity. With a special discount but no
 * specialDiscountDishShareQuantity, the numerator is 0 and the total is 0. Without a discount, a
 * missing share falls back to dishesItem.quantity over 1.
 */
fun UnpaidDishesModel.getTotalSalePriceBeforeTax(isCardPrice: Boolean = false): Double {
    val denominator = if (special_discount.value != null) {
        specialDiscountDishShareQuantity?.denominator ?: 1
    } else {
        dishesItem.share_quantity?.denominator ?: 1
    }
    val numerator = if (special_discount.value != null) {
        specialDiscountDishShareQuantity?.numerator ?: 0
    } else {
        dishesItem.share_quantity?.numerator ?: dishesItem.quantity
    }
    val share = FeeCalculator.divideWithScale(
        BigDecimal(numerator.toFloat().toString()),
        BigDecimal(denominator.toFloat().toString()),
        6,
        RoundingMode.HALF_UP
    )
    val price = getSalePriceBeforeTax(isCardPrice).toDouble()
    return BigDecimal(price.toString()).multiply(share).toDouble()
}

/**
 * In the dual-price path the share always comes from dishesItem.share_quantity, never from the
 * special-discount share. A missing share gives a numerator of 0, so the subtotal is 0. For
 * example, 1000 × 1 ÷ 3 = 333.33 rounds to 333.
 */
fun UnpaidDishesModel.getItemSubTotal(isCardPrice: Boolean = false): Long {
    var res = 0L
    if (dualPriceEnable && dishesItem.fare?.dual_price_list?.isNotEmpty().isTrue()) {
        var cash = dishesItem.fare?.dual_price_list?.firstOrNull { it.type == "cash_price" }
        val card = dishesItem.fare?.dual_price_list?.firstOrNull { it.type == "card_price" }
        if (isCardPrice && card != null) {
            cash = card
        }
        // sale price * numerator / denominator, rounded to a whole amount
        res = FeeCalculator.divideWithScale(
            FeeCalculator.multiply(
                BigDecimal.valueOf(cash?.item_sale_price ?: 0L),
                BigDecimal.valueOf((dishesItem.share_quantity?.numerator ?: 0).toLong())
            ),
            BigDecimal.valueOf((dishesItem.share_quantity?.denominator ?: 1).toLong()),
            0,
            RoundingMode.HALF_UP
        ).toLong()
    } else {
        // Without dual pricing, the fare's sub_total is returned as stored, with no share scaling
        // applied.
        res = dishesItem.fare?.sub_total ?: 0
    }
    return res
}

/**
 * Returns the per-item tax of the chosen cash or card entry, or fare.item_price_tax otherwise,
 * with 0 when either is missing.
 */
fun UnpaidDishesModel.getItemPriceTax(isCardPrice: Boolean = false): Long {
    var res = 0L
    if (dualPriceEnable && dishesItem.fare?.dual_price_list?.isNotEmpty().isTrue()) {
        var cash = dishesItem.fare?.dual_price_list?.firstOrNull { it.type == "cash_price" }
        val card = dishesItem.fare?.dual_price_list?.firstOrNull { it.type == "card_price" }
        if (isCardPrice && card != null) {
            cash = card
        }
        res = cash?.item_price_tax ?: 0
    } else {
        res = dishesItem.fare?.item_price_tax ?: 0
    }
    return res
}

/**
 * The share of the dish the bill holds when it is not a whole number of items (a special
 * discount's share first, as the bill's dish rows show it), else null.
 */
private fun UnpaidDishesModel.fractionalShare(): ShareQuantity? {
    val share = if (special_discount.value != null) specialDiscountDishShareQuantity else dishesItem.share_quantity
    // A share whose decimal part has numerator 0 counts as whole and yields null, so callers fall
    // back to wholeQuantity().
    return share?.takeIf { it.decimalPart().numerator != 0 }
}

/** The whole count of the dish on the bill (a special discount's count first). */
private fun UnpaidDishesModel.wholeQuantity(): Int =
    if (special_discount.value != null) specialDiscountDishQuantity else dishesItem.quantity

/** The quantity the bill shows for the dish: a share as "1/3", whole items as their count. */
fun UnpaidDishesModel.getQuantityString(): String =
    fractionalShare()?.let { "${it.numerator}/${it.denominator}" } ?: wholeQuantity().toString()

/**
 * The dish's price on the bill: its sale price (cash or card) times the quantity shown, a share
 * taken to 4 places (900 at 1/3 gives 300).
 */
fun UnpaidDishesModel.getDishPrice(isCardPrice: Boolean = false): Long {
    val quantity = fractionalShare()?.let {
        FeeCalculator.divideWithScale(
            BigDecimal(it.numerator.toFloat().toString()),
            BigDecimal(it.denominator.toFloat().toString()),
            4,
            RoundingMode.HALF_UP,
        )
    } ?: wholeQuantity().toBigDecimal()
    // The product is taken in Double and roundToLong rounds ties upward. For example, 1000 ×
    // 0.3333 = 333.3 gives 333.
    return (getSalePrice(isCardPrice) * quantity.toDouble()).roundToLong()
}

/**
 * Uses specialDiscountDishQuantity whenever it is non-zero, whether or not special_discount is
 * set, unlike getShareQuantity.
 */
fun UnpaidDishesModel.getQuantity(): Int {
    return if (specialDiscountDishQuantity != 0) specialDiscountDishQuantity else dishesItem.quantity
}

fun UnpaidDishesModel.getSalePriceBeforeTax(isCardPrice: Boolean = false): Number {
    var res = 0L
    if (dualPriceEnable && dishesItem.fare?.dual_price_list?.isNotEmpty().isTrue()) {
        var cash = dishesItem.fare?.dual_price_list?.firstOrNull { it.type == "cash_price" }
        val card = dishesItem.fare?.dual_price_list?.firstOrNull { it.type == "card_price" }
        if (isCardPrice && card != null) {
            cash = card
        }
        return if (isFeeV2 && cash?.item_price_pre_tax_hp?.isNotEmpty().isTrue()) {
            BigDecimal(cash?.item_price_pre_tax_hp!!).multiply(PriceFormatter.accuracyMultiplierBigDecimal)
                .toDouble()
        } else {
            if (dishesItem.is_inclusive_tax.isTrue()) {
                return BigDecimal.valueOf(cash?.item_sale_price ?: 0).subtract(
                    BigDecimal.valueOf(cash?.item_price_tax ?: 0)
                ).toLong()
            } else {
                cash?.item_sale_price ?: 0L
            }
        }
    } else {
        return if (isFeeV2 && dishesItem.fare?.item_price_pre_tax_hp?.isNotEmpty().isTrue()) {
            BigDecimal(dishesItem.fare?.item_price_pre_tax_hp!!).multiply(
                PriceFormatter.accuracyMultiplierBigDecimal
            ).toDouble()
        } else {
            if (dishesItem.is_inclusive_tax.isTrue()) {
                return BigDecimal.valueOf(
                    dishesItem.fare?.item_sale_price ?: 0
                ).subtract(
                    BigDecimal.valueOf(
                        dishesItem.fare?.item_price_tax ?: 0
                    )
                ).toLong()
            } else {
                dishesItem.fare?.item_sale_price ?: 0L
            }
        }
    }
}

/**
 * Keys are compared as strings in descending order, so "9" sorts before "10" and "B" before "A".
 */
fun List<UnpaidDishesModel>.groupBySubOrderId(): Map<String, List<UnpaidDishesModel>> {
    return groupBy {
        it.subOrderId
    }.toSortedMap { first, second ->
        second.compareTo(first)
    }
}

/**
 * This overload takes no selector, so it sits beside the standard groupBy. The key joins its
 * fields with no separator.
 */
fun List<UnpaidDishesModel>.groupBy(): List<UnpaidDishesModel> {
    // identical dishes (same sub order, spec, options and special discount) are merged into one entry
    return groupBy {
        it.subOrderId + it.dishesItem.id + it.dishesItem.spuId + it.dishesItem.spuName + it.dishesItem.spec.id + it.dishesItem.spec.name + it.dishesItem.extraNeedings + it.dishesItem.extraOptions + it.special_discount.value.toString()
    }.map { (key, value) ->
        if (value.size > 1) {
            // When the first entry has a share_quantity, the shares of all entries are added with
            // the imported plus, starting from 0/1. When the first entry has none, the fold stays
            // null and the merged entry keeps the first entry's share_quantity.
            val shareQty = value.fold(
                if (value[0].dishesItem.share_quantity != null) ShareQuantity(
                    0, 1
                ) else null
            ) { acc: ShareQuantity?, i: UnpaidDishesModel -> acc?.plus(ShareQuantity(i.dishesItem.share_quantity!!.numerator, i.dishesItem.share_quantity!!.denominator)) }
                ?.let { ShareQuantity(it.numerator, it.denominator) }
                ?: value.first().dishesItem.share_quantity
            // The merged entry is a copy of the first. specialDiscountDishQuantity becomes the
            // number of entries merged, so three identical entries give 3. copy() keeps the first
            // entry's state holders, unlike deepCopy.
            value.first()
                .copy(dishesItem = value.first().dishesItem.copy(share_quantity = shareQty)).also {
                    it.specialDiscountDishQuantity = value.size
                }
        } else {
            value.first().copy()
        }
    }
}

/**
 * Builds one fee-V2 request row per dish. isCardPrice only affects item_sub_total; the cash and
 * card discount fields are filled regardless. item_price is always fare.item_sale_price. A blank
 * or null tax rate becomes 0.0, and a fare without taxes gives null taxes.
 */
fun List<UnpaidDishesModel>.transformNewFeeCalcOrderDiscountDishModelList(
    isCardPrice: Boolean = false
): List<FeeV2CalcOrderDiscountDishModel> {
    return map {
        FeeV2CalcOrderDiscountDishModel(
            dish_id =  it.dishesItem.id,
            item_price = it.dishesItem.fare?.item_sale_price ?: 0,
            item_price_pre_tax_hp = it.getSalePriceBeforeTax().toDouble(),
            quantity = it.getQuantity(),
            share_quantity_denominator = it.getShareQuantity().denominator,
            share_quantity_numerator = it.getShareQuantity().numerator,
            special_discount_total = it.calcTotalSpecialDiscount(
                isDishesInclusiveTax = false
            ),
            is_tax_free = it.dishesItem.is_tax_free.isTrue(),
            special_discount_name = it.special_discount.value?.name ?: "",
            special_discount_amount_pre_tax_hp = it.getSpecialDiscount().value?.amountBeforeRound
                ?: 0.0,
            special_discount_type = it.getSpecialDiscount().value?.type ?: "",
            is_dual_price = it.dualPriceEnable,
            cash_item_price_pre_tax_hp = it.getSalePriceBeforeTax(true).toDouble(),
            card_special_discount_amount_pre_tax_hp = it.getSpecialDiscount(
                true
            ).value?.amountBeforeRound ?: 0.0,
            card_special_discount_total = it.calcTotalSpecialDiscount(
                isDishesInclusiveTax = false,
                isCardPrice = true
            ),
            taxes = it.dishesItem.fare?.taxes?.map {
                CalcTaxModel(
                    taxName = it.name ?: "",
                    taxRate = it.rate?.let { rate ->
                        if (rate.isNotEmpty()) rate.toDouble() else 0.0
                    } ?: 0.0)
            } as ArrayList<CalcTaxModel>?,
            is_inclusive_tax = it.dishesItem.is_inclusive_tax,
            item_sub_total = it.getItemSubTotal(isCardPrice)
        )
    }
}

fun List<UnpaidDishesModel>.transformCheckoutParams(
    dishOrderDiscountList: List<DishDiscountDetailListItemModel>?,
    isCardPrice: Boolean = false
): List<DishesItemListModel> {
    return map {
        it.transformCheckoutParams(dishOrderDiscountList, isCardPrice)
    }
}

/**
 * Each row is sent with quantity 1 and the dish's own share_quantity. service_fee is the amount of
 * the first dishOrderDiscountList entry whose id matches the dish and whose specialDiscountName
 * equals the cash discount's name, or "" when no discount is set. It is null when nothing matches
 * or the list is null.
 */
fun UnpaidDishesModel.transformCheckoutParams(
    dishOrderDiscountList: List<DishDiscountDetailListItemModel>?,
    isCardPrice: Boolean = false
): DishesItemListModel {
    return DishesItemListModel(subOrderId = subOrderId,
        dish_id = dishesItem.id,
        quantity = 1,
        share_quantity = dishesItem.share_quantity,
        special_discount = getSpecialDiscount(isCardPrice).value?.let {
            // An amount-type discount scales by the merged dish count. Other types scale by the
            // discount share, to 6 places, which then must be present. For example, 1/2 gives
            // 0.500000.
            val amountNum = if (it.type == "special_discount_amount") {
                specialDiscountDishQuantity.toBigDecimal()
            } else {
                specialDiscountDishShareQuantity!!.numerator.toBigDecimal()
                    .divide(specialDiscountDishShareQuantity!!.denominator.toBigDecimal(), 6, RoundingMode.HALF_UP)
            }
            // Each part is rounded on its own before summing. An amount of 200 and a tax of 20 at
            // count 3 give amount 600, taxDiscountAmount 60 and totalAmount 660. For fee-V2
            // discounts, amount comes from calcTotalSpecialDiscount instead. amountBeforeRoundHp
            // is amountBeforeRound × multiplier divided back by the accuracy multiplier.
            it.copy(amount = if (it.isFeeV2) calcTotalSpecialDiscount(
                isDishesInclusiveTax = false, isCardPrice = isCardPrice
            ) else FeeCalculator.multiply(
                it.amount.toBigDecimal(), amountNum
            ).setScale(0, RoundingMode.HALF_UP).toLong(), taxDiscountAmount = FeeCalculator.multiply(
                it.taxDiscountAmount.toBigDecimal(),
                amountNum
            ).setScale(0, RoundingMode.HALF_UP).toLong(), totalAmount = FeeCalculator.multiply(
                it.amount.toBigDecimal(), amountNum
            ).setScale(0, RoundingMode.HALF_UP).toLong() + FeeCalculator.multiply(
                it.taxDiscountAmount.toBigDecimal(), amountNum
            ).setScale(0, RoundingMode.HALF_UP).toLong(), amountBeforeRoundHp = BigDecimal(
                it.amountBeforeRound.toString()
            ).multiply(amountNum).divide(PriceFormatter.accuracyMultiplierBigDecimal).toString())
        },
        service_fee = dishOrderDiscountList?.firstOrNull { item ->
            item.id == dishesItem.id && item.specialDiscountName == special_discount.value?.name.orEmpty()
        }?.amount)
}

/**
 * The fee-V2 path runs only when every dish is fee-V2, which an empty list also satisfies, giving
 * 0. It sums amountBeforeRound × multiplier in Double and converts the total to minor units once.
 * The multiplier follows the cash discount's type even when the card discount is read. A missing
 * share gives a multiplier of 0.
 */
fun List<UnpaidDishesModel>.calcTotalSpecialDiscount(
    isDishesInclusiveTax: Boolean, isCardPrice: Boolean = false, isPaid: Boolean = false
): Long {
    return if (all { it.isFeeV2 }.isTrue()) sumOf {
        it.getSpecialDiscount(isCardPrice).value?.let { item ->
            item.amountBeforeRound * if (it.special_discount.value?.type == "special_discount_amount") it.specialDiscountDishQuantity.toDouble() else (it.specialDiscountDishShareQuantity?.numerator?.toDouble()
                ?: 0.0) / (it.specialDiscountDishShareQuantity?.denominator?.toDouble() ?: 1.0)
        } ?: 0.0
    }.toBigDecimal().let {
        FeeV2Calculator.toMinorUnits(
            it, FeeV2Calculator.currencySetting
        )
    } else sumOf {
        // Outside fee-V2, each dish is rounded HALF_UP on its own: 150 at 1/3 gives 50, and 100 at
        // count 2 gives 200. totalAmount is used when isDishesInclusiveTax is set. isPaid returns
        // the stored amount unscaled.
        it.getSpecialDiscount(isCardPrice).value?.let { item ->
            var res = if (isDishesInclusiveTax) item.totalAmount else item.amount
            if (isPaid) res else (res.toDouble() * (if (it.special_discount.value?.type == "special_discount_amount") it.specialDiscountDishQuantity.toDouble() else (it.specialDiscountDishShareQuantity?.numerator?.toDouble()
                ?: 0.0) / (it.specialDiscountDishShareQuantity?.denominator?.toDouble()
                ?: 1.0))).toBigDecimal().setScale(0, RoundingMode.HALF_UP).toLong()
        } ?: 0L
    }
}

/**
 * A null seat becomes "", which sorts first. Seats compare as strings, so "10" comes before "2".
 */
fun List<UnpaidDishesModel>.groupBySeat(): Map<String, List<UnpaidDishesModel>> {
    return groupBy {
        it.dishesItem.seat_number.orEmpty()
    }.toSortedMap { first, second ->
        compareValues(first, second)
    }
}

fun List<UnpaidDishesModel>.calcPreTaxSpecialDiscount(): Long {
    // an amount-type discount counts once for every started share (numerator / denominator rounded up)
    return sumOf {
        // The share must be present whenever a discount is set. Integer division truncates: an
        // amount of 100 at 5/2 gives 100 × 3 = 300 for amount type and 100 × 5 / 2 = 250
        // otherwise, and at 1/3 the non-amount type gives 33.
        it.special_discount.value?.let { item ->
            if (item.type == "special_discount_amount") item.amount * ((it.specialDiscountDishShareQuantity!!.numerator + it.specialDiscountDishShareQuantity!!.denominator - 1) / it.specialDiscountDishShareQuantity!!.denominator) else item.amount * it.specialDiscountDishShareQuantity!!.numerator / it.specialDiscountDishShareQuantity!!.denominator
        } ?: 0L
    }
}

fun UnpaidDishesModel.calcTotalSpecialDiscount(
    isDishesInclusiveTax: Boolean, isCardPrice: Boolean = false
): Long {
    // Wrapping the dish in a list means the fee-V2 test checks only this dish. isPaid stays false,
    // so the discount is always scaled by the dish's quantity or share.
    return listOf(this).calcTotalSpecialDiscount(
        isDishesInclusiveTax, isCardPrice
    )
}

/**
 * Copies every dish with new state holders (selection and both special discounts), so editing a
 * copied bill leaves the source bill's dishes unchanged; sub items are copied the same way.
 */
fun List<UnpaidDishesModel>.deepCopy(): SnapshotStateList<UnpaidDishesModel> {
    // Sub items are copied recursively. dishesItem and other fields are passed over as they are,
    // and the result is a SnapshotStateList so Compose sees items being added or removed.
    return map {
        it.copy(
            subItems = it.subItems?.deepCopy(),
            special_discount = mutableStateOf(it.special_discount.value?.copy()),
            specialDiscountCard = mutableStateOf(it.specialDiscountCard.value?.copy()),
            isSelect = mutableStateOf(it.isSelect.value),
        )
    }.toMutableStateList()
}
