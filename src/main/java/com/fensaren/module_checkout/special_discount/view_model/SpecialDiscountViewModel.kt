/*
 * Drives a dialog that puts a special discount on chosen unpaid dishes, keeping its state in
 * Compose snapshot objects that the UI reads. setupDiscount, or showSpecialDiscount for a discount
 * already applied, stores the discount and the dish list. It then splits each multi-unit row into
 * one-unit copies and regroups matching copies, so each unit can be picked alone. Picks land in
 * dishesByUid, keyed by uid, with dishCountBySpuName counting them per spuName;
 * updateSelectedDishes and toggleSubItemSelection change both maps together. calculateDiscounts
 * strips the discount from every dish in dishList, computes amounts for each picked unit, writes
 * them into special_discount and specialDiscountCard, and closes the dialog. It relies on dishList
 * still being set from setupDiscount, because cancelDishSelection, clearAllSpecialDiscounts and
 * removeSpecialDiscount all set it to null.
 */
package com.fensaren.module_checkout.special_discount.view_model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel

import com.fensaren.data.checkout.fee.model.CurrencySetting
import com.fensaren.data.checkout.model.ShareQuantity
import com.fensaren.data.checkout.model.SpecialDiscountModel
import com.fensaren.data.checkout.model.decimalPart
import com.fensaren.data.checkout.model.integerPart
import com.fensaren.data.checkout.model.plus
import com.fensaren.data.shop.model.SpecialDiscountSettingModel
import com.fensaren.module_checkout.model.UnpaidDishesModel
import com.fensaren.module_checkout.model.getItemPriceTax
import com.fensaren.module_checkout.model.getSalePriceBeforeTax

import ext.orFalse
import app.format.MoneyFormatter

import fee.FeeCalculator
import fee.FeeV2Calculator

import java.math.BigDecimal
import java.util.UUID

/**
 * ViewModel for Special Discount functionality
 * Handles special discount selection, application, and management
 */
class SpecialDiscountViewModel : ViewModel() {
    /**
     * Dialog visibility: setupDiscount sets it true and clearSelectionState sets it false.
     */
    val isDialogShown = mutableStateOf(false)
    /**
     * Selection mode: beginDishSelection sets it true; cancelDishSelection and
     * clearAllSpecialDiscounts set it false.
     */
    val isSelectingDishes = mutableStateOf(false)
    val isProcessing = mutableStateOf(false)

    /**
     * Rows the dialog lists. setupDiscount fills it from the dish list and then splits and
     * regroups it in place, so an entry may be a group whose subItems are one-unit leaves.
     */
    val selectedDishes = mutableStateListOf<UnpaidDishesModel>()

    /**
     * Picked units keyed by uid. updateSelectedDishes, toggleSubItemSelection and the preselection
     * in setupDiscount fill it, and calculateDiscounts works over its values.
     */
    val dishesByUid = mutableStateMapOf<String, UnpaidDishesModel>()
    /**
     * Number of picked units per spuName; the decrement paths remove a key once its count reaches
     * zero or below.
     */
    val dishCountBySpuName = mutableStateMapOf<String, Int>()
    /**
     * The calculator is built on the first read of calculator and reused after that; only the
     * tax-included path of calculateDiscounts reads it.
     */
    private val calculatorHolder: Lazy<FeeV2Calculator> = lazy { FeeV2Calculator() }
    val calculator: FeeV2Calculator
        get() = calculatorHolder.value
    /**
     * Read from MoneyFormatter once, when the ViewModel is built, and passed to FeeCalculator on
     * the path that is not tax-included.
     */
    val currencySetting = CurrencySetting(MoneyFormatter.decimalPlaces, MoneyFormatter.decimalSeparator)
    /**
     * setupDiscount sets these three. discountSetting and isTaxIncluded steer calculateDiscounts,
     * and dishList is the set of dishes whose old discount it clears.
     */
    var discountSetting: SpecialDiscountSettingModel? = null
    var dishList: List<UnpaidDishesModel>? = null
    var isTaxIncluded: Boolean = false

    /**
     * Clears special_discount and specialDiscountCard on each dish in dishList and on its direct
     * subItems, but only where the field has the same name, type and value as currentDiscount;
     * other discounts stay. One level of subItems reaches the one-unit copies that setupDiscount
     * hung under each row.
     */
    fun removeSpecialDiscount(currentDiscount: SpecialDiscountSettingModel) {
        dishList?.forEach {
            if (
                it.special_discount.value?.name == currentDiscount.name
                && it.special_discount.value?.type == currentDiscount.type
                && it.special_discount.value?.value == currentDiscount.value
            ) {
                it.special_discount.value = null
            }
            if (
                it.specialDiscountCard.value?.name == currentDiscount.name
                && it.specialDiscountCard.value?.type == currentDiscount.type
                && it.specialDiscountCard.value?.value == currentDiscount.value
            ) {
                it.specialDiscountCard.value = null
            }
            it.subItems?.forEach { subItem ->
                if (
                    subItem.special_discount.value?.name == currentDiscount.name
                    && subItem.special_discount.value?.type == currentDiscount.type
                    && subItem.special_discount.value?.value == currentDiscount.value
                ) {
                    subItem.special_discount.value = null
                }
                if (
                    subItem.specialDiscountCard.value?.name == currentDiscount.name
                    && subItem.specialDiscountCard.value?.type == currentDiscount.type
                    && subItem.specialDiscountCard.value?.value == currentDiscount.value
                ) {
                    subItem.specialDiscountCard.value = null
                }
            }
        }
        // Dropping dishList means a second call does nothing until setupDiscount or
        // beginDishSelection sets it again.
        dishList = null
    }

    /**
     * Unlike removeSpecialDiscount, wipes both discount fields on every dish in dishList and its
     * direct subItems whatever discount they hold, and also leaves selection mode.
     */
    fun clearAllSpecialDiscounts() {
        isSelectingDishes.value = false
        dishList?.forEach {
            it.special_discount.value = null
            it.specialDiscountCard.value = null
            it.subItems?.forEach { subItem ->
                subItem.special_discount.value = null
                subItem.specialDiscountCard.value = null
            }
        }
        dishList = null
    }


    /**
     * Leaves selection mode without touching any discount. Because dishList becomes null, a later
     * calculateDiscounts will not strip the old discount from unpicked dishes.
     */
    fun cancelDishSelection() {
        isSelectingDishes.value = false
        dishList = null
    }

    /** Hides the dialog and clears the selection maps. Does NOT
     *  touch [isSelectingDishes], which is cleared by
     *  [cancelDishSelection] / [clearAllSpecialDiscounts]. */
    fun clearSelectionState() {
        isDialogShown.value = false
        dishesByUid.clear()
        dishCountBySpuName.clear()
    }

    /**
     * Merges every leaf into a fresh list through groupDishIntoList. It then clears and refills
     * the given list rather than replacing it, so the same SnapshotStateList the UI observes shows
     * the new grouping.
     */
    fun regroupDishes(dishList: SnapshotStateList<UnpaidDishesModel>, compareSpecialDiscount: Boolean) {
        val list = mutableListOf<UnpaidDishesModel>()
        dishList.forEach {
            groupDishIntoList(list, it, compareSpecialDiscount)
        }
        dishList.clear()
        dishList.addAll(list)
    }

        /**
         * Merges one dish into list. A group (non-null subItems) is taken apart and each child is
         * merged in turn, so only leaves are placed. A leaf joins the entry with the same
         * subOrderId, the same id, spuId, spuName, spec, extraNeedings and extraOptions, and the
         * same special_discount when compareSpecialDiscount is true; with no such entry it is
         * added as a one-unit leaf.
         */
        fun groupDishIntoList(list: MutableList<UnpaidDishesModel>, model: UnpaidDishesModel, compareSpecialDiscount: Boolean) {
            if (model.subItems == null) {
                val sameInList = list.find {
                    it.subOrderId == model.subOrderId
                    &&
                    it.dishesItem.let { i ->
                        i.id == model.dishesItem.id &&
                        i.spuId == model.dishesItem.spuId &&
                        i.spuName == model.dishesItem.spuName &&
                        i.spec.id == model.dishesItem.spec.id &&
                        i.spec.name == model.dishesItem.spec.name &&
                        i.extraNeedings == model.dishesItem.extraNeedings &&
                        i.extraOptions == model.dishesItem.extraOptions &&
                        (!compareSpecialDiscount || it.special_discount.value == model.special_discount.value)
                    }
                }
                if (sameInList == null) {
                    model.specialDiscountDishQuantity = 1
                    model.dishesItem.quantity = 1
                    list.add(model)
                } else {
                    if (sameInList.subItems == null) {
                        // The match is a lone leaf, so a new group takes its place. The group gets
                        // a fresh uid, discount values copied into new state holders so it shares
                        // none with its leaves, and a share that is the sum of both leaves' shares
                        // (null when the matched leaf has none). Its counters start at 0 and are
                        // raised once per leaf below.
                        val sameNew = sameInList.copy(
                            uid = UUID.randomUUID().toString(),
                            specialDiscountDishQuantity = 0,
                            dishesItem = sameInList.dishesItem.copy(
                                quantity = 0,
                                share_quantity = sameInList.specialDiscountDishShareQuantity?.let { it + (model.specialDiscountDishShareQuantity ?: ShareQuantity(0, 1)) },
                            ),
                            specialDiscountDishShareQuantity = sameInList.specialDiscountDishShareQuantity?.let { it + (model.specialDiscountDishShareQuantity ?: ShareQuantity(0, 1)) },
                            subItems = mutableListOf(),
                            special_discount = mutableStateOf(sameInList.special_discount.value),
                            specialDiscountCard = mutableStateOf(sameInList.specialDiscountCard.value)
                        )
                        sameNew.subItems!!.add(sameInList)
                        sameInList.specialDiscountDishQuantity = 1
                        sameInList.dishesItem.quantity = 1

                        sameNew.subItems!!.add(model)
                        model.specialDiscountDishQuantity = 1
                        model.dishesItem.quantity = 1
                        // Example: leaves A and B match, so the group holds A then B with
                        // specialDiscountDishQuantity 2 and quantity 2. A third match C takes the
                        // other branch and brings both counters to 3.
                        sameNew.specialDiscountDishQuantity++
                        sameNew.dishesItem.quantity++
                        sameNew.specialDiscountDishQuantity++
                        sameNew.dishesItem.quantity++

                        list.remove(sameInList)
                        // Removing the lone leaf and appending the group moves this entry to the
                        // end of the list.
                        list.add(sameNew)
                    } else {
                        // The match is already a group, so the leaf is appended and both counters
                        // rise by one. Both share fields become the group's old
                        // specialDiscountDishShareQuantity plus the leaf's share, computed before
                        // either field is assigned, so they stay equal.
                        sameInList.subItems!!.add(model)
                        model.specialDiscountDishQuantity = 1
                        model.dishesItem.quantity = 1

                        sameInList.dishesItem.quantity++

                        sameInList.dishesItem.share_quantity = sameInList.specialDiscountDishShareQuantity?.let { it + (model.specialDiscountDishShareQuantity ?: ShareQuantity(0, 1)) }
                        sameInList.specialDiscountDishQuantity++
                        sameInList.specialDiscountDishShareQuantity = sameInList.specialDiscountDishShareQuantity?.let { it + (model.specialDiscountDishShareQuantity ?: ShareQuantity(0, 1)) }
                    }
                }
            } else {
                // Returning the forEach result just ends the call; the group object itself is
                // never added, only its children.
                return model.subItems!!.forEach {
                    groupDishIntoList(list, it, compareSpecialDiscount)
                }
            }
        }

    /**
     * Opens the dialog for specialDiscountSetting over paramsDishList and rebuilds selectedDishes.
     * Each row gets a uid if it has none, plus a unit count. Leaves already carrying this discount
     * are preselected through applyDiscountToDish, and rows with more than one unit get one copy
     * per unit as subItems. regroupDishes then merges matching units across rows, ignoring their
     * discounts.
     */
    fun setupDiscount(isTaxIncluded: Boolean, specialDiscountSetting: SpecialDiscountSettingModel, paramsDishList: List<UnpaidDishesModel>) {
        this.isTaxIncluded = isTaxIncluded
        this.discountSetting = specialDiscountSetting
        this.dishList = paramsDishList
        isDialogShown.value = true
        dishesByUid.clear()
        dishCountBySpuName.clear()
        selectedDishes.clear()
        selectedDishes.addAll(paramsDishList)
        selectedDishes.forEach { dish ->
            if (dish.uid == null) {
                dish.uid = UUID.randomUUID().toString()
            }

            // Unit count: a non-zero specialDiscountDishQuantity is kept; otherwise the whole
            // quantity is used when there is no share; otherwise the share is rounded up as
            // (numerator + denominator - 1) / denominator in integer division. Example: share 5/2
            // gives (5 + 2 - 1) / 2 = 3, and 4/2 gives 5 / 2 = 2.
            val quantity = if (dish.specialDiscountDishQuantity != 0) {
                dish.specialDiscountDishQuantity
            } else if (dish.dishesItem.share_quantity == null) {
                dish.dishesItem.quantity
            } else {
                val tempQuantity = ((dish.dishesItem.share_quantity?.numerator ?: 0) +(dish.dishesItem.share_quantity?.denominator ?: 1) - 1) / (dish.dishesItem.share_quantity?.denominator ?: 1)
                tempQuantity
            }
            dish.specialDiscountDishQuantity =quantity
            dish.specialDiscountDishShareQuantity =dish.dishesItem.share_quantity

            // Runs before the split below, so it sees the row as it arrived, including any
            // subItems left from an earlier setup.
            applyDiscountToDish(dish, specialDiscountSetting)

            // A row already split into exactly this many units is left as it is, so its existing
            // copies and their uids stay.
            if (dish.subItems != null && dish.subItems?.size == quantity) {
                return@forEach
            }

            // Each copy is a one-unit leaf with a new uid and no discount, held in fresh state
            // holders. Every copy but the last has share ShareQuantity(1, 1). The last takes
            // decimalPart() of the row's share, or ShareQuantity(1, 1) when that part's numerator
            // is 0.
            if (quantity > 1) {
                val result = mutableListOf<UnpaidDishesModel>()
                repeat(quantity) { splitIndex ->
                    val newUid = UUID.randomUUID().toString()
                    result.add(
                        dish.copy(
                            uid = newUid,
                            dishesItem = dish.dishesItem.copy(share_quantity = if (splitIndex == quantity -1) {
                                if (dish.dishesItem.share_quantity?.decimalPart() != null && (dish.dishesItem.share_quantity?.decimalPart()!!.numerator == 0)) {
                                    ShareQuantity(1, 1)
                                } else dish.dishesItem.share_quantity?.decimalPart()
                            } else ShareQuantity(1, 1)

                            ),
                            specialDiscountDishQuantity = 1,
                            specialDiscountDishShareQuantity = if (splitIndex == quantity -1) {
                                if (dish.dishesItem.share_quantity?.decimalPart() != null && (dish.dishesItem.share_quantity?.decimalPart()!!.numerator == 0)) {
                                    ShareQuantity(1, 1)
                                } else dish.dishesItem.share_quantity?.decimalPart()
                            } else ShareQuantity(1, 1),
                            subItems = null,
                            special_discount = mutableStateOf(null),
                            specialDiscountCard = mutableStateOf(null)
                        )
                    )
                }
                dish.subItems = result
            } else {
                // One unit or fewer: the row is its own leaf, so any old subItems are dropped.
                dish.subItems = null
            }
        }
        // Merging here puts matching units from separate rows with the same subOrderId under one
        // group.
        regroupDishes(selectedDishes, compareSpecialDiscount = false)
    }



    /**
     * Toggles a set of units, as for a group row. If some uid in items is not yet picked, every
     * unpicked item is added and counted. If all are already picked, every item is removed and its
     * spuName count lowered, with the key removed at zero or below. Example: a group of three with
     * one unit picked gets the other two picked on the first call, and all three unpicked on the
     * second. Empty items change nothing.
     */
    fun updateSelectedDishes(items: List<UnpaidDishesModel>) {
        val prevSelectedDishes = dishesByUid.keys.toList()
        val newSelectedDishes = items.map { it.uid }
        if (newSelectedDishes.isNotEmpty() && !newSelectedDishes.all { prevSelectedDishes.contains(it) }) {
            items.forEach {
                // Items already picked are skipped so their spuName is not counted twice.
                if (dishesByUid.containsKey(it.uid ?: "")) return@forEach
                dishesByUid[it.uid ?: ""] = it
                if (dishCountBySpuName.containsKey(it.dishesItem.spuName)) {
                    dishCountBySpuName[it.dishesItem.spuName] = dishCountBySpuName[it.dishesItem.spuName]!! + 1
                } else {
                    dishCountBySpuName[it.dishesItem.spuName] = 1
                }
            }
        } else {
            items.forEach {
                dishesByUid.remove(it.uid)
                if (dishCountBySpuName.containsKey(it.dishesItem.spuName)) {
                    dishCountBySpuName[it.dishesItem.spuName] = dishCountBySpuName[it.dishesItem.spuName]!! - 1
                    if (dishCountBySpuName[it.dishesItem.spuName]!! <= 0) {
                        dishCountBySpuName.remove(it.dishesItem.spuName)
                    }
                }
            }
        }
    }

    /**
     * Flips one unit: a picked uid is removed and its spuName count lowered, with the key removed
     * at zero or below; an unpicked unit is added and its count raised by one.
     */
    fun toggleSubItemSelection(subItem: UnpaidDishesModel) {
        if (dishesByUid.containsKey(subItem.uid)) {
            dishesByUid.remove(subItem.uid)
            if (dishCountBySpuName.containsKey(subItem.dishesItem.spuName)) {
                dishCountBySpuName[subItem.dishesItem.spuName] = dishCountBySpuName[subItem.dishesItem.spuName]!! - 1
                if (dishCountBySpuName[subItem.dishesItem.spuName]!! <= 0) {
                    dishCountBySpuName.remove(subItem.dishesItem.spuName)
                }
            } else {
                dishCountBySpuName[subItem.dishesItem.spuName] = 1
            }
        } else {
            dishesByUid[subItem.uid ?: ""] = subItem
            if (dishCountBySpuName.containsKey(subItem.dishesItem.spuName)) {
                dishCountBySpuName[subItem.dishesItem.spuName] = dishCountBySpuName[subItem.dishesItem.spuName]!! + 1
            } else {
                dishCountBySpuName[subItem.dishesItem.spuName] = 1
            }
        }
    }

    /**
     * Walks down to the leaves and toggles into the picks each leaf whose special_discount matches
     * discount on name, type and value. Because it toggles, a leaf is picked only when dishesByUid
     * does not yet hold its uid, as after setupDiscount clears the map.
     */
    fun applyDiscountToDish(model: UnpaidDishesModel, discount: SpecialDiscountSettingModel) {
        if (model.subItems.isNullOrEmpty()) {
            if (
                model.special_discount.value?.name == discount.name
                && model.special_discount.value?.type == discount.type
                && model.special_discount.value?.value == discount.value
            ) {
                toggleSubItemSelection(model)
            }
        } else {
            model.subItems!!.forEach { subModel ->
                applyDiscountToDish(subModel, discount)
            }
        }

    }

    /**
     * Applies discountSetting to the picked units. It first strips that discount from every dish
     * in dishList, so units left unpicked lose it. For each picked unit it then computes two
     * results: one from the plain sale price into special_discount, and one from the price with
     * true into specialDiscountCard. When discountSetting is null no amounts change, but the
     * dialog still closes.
     */
    fun calculateDiscounts() {
        discountSetting?.let { discount ->
            removeSpecialDiscount(discount)
            // The values are copied to a list first, and each picked unit is priced with
            // dishQuantity ONE.
            dishesByUid.values.toList().forEach {
                if (isTaxIncluded) {
                    // Tax-included path: FeeV2Calculator works by amount when type is
                    // special_discount_amount and by rate otherwise. A rate value is a percentage,
                    // so "15" gives 0.15; an unparsable value becomes 0.
                    val calcV2 = if (discount.type == "special_discount_amount") {
                        val result = calculator.calcDishDiscountByAmount(
                            dishPriceBeforeTax = if (it.dishesItem.share_quantity?.integerPart() == 0) {
                                FeeV2Calculator.DecimalMath.divide(
                                    FeeV2Calculator.DecimalMath.multiply(
                                        BigDecimal.valueOf(it.getSalePriceBeforeTax().toLong()),
                                        BigDecimal.valueOf(it.dishesItem.share_quantity?.numerator?.toLong() ?: 0)
                                    ),
                                    BigDecimal.valueOf(it.dishesItem.share_quantity?.denominator?.toLong() ?: 1)
                                ).toDouble()
                            } else {
                                it.getSalePriceBeforeTax().toDouble()
                            },
                            dishQuantity = BigDecimal.ONE,
                            discountAmount = discount.value?.toLongOrNull() ?: 0L
                        )
                        result
                    } else {
                        val result =
                            calculator.calcDishDiscountByRate(
                                dishPriceBeforeTax = it.getSalePriceBeforeTax().toDouble(),
                                dishQuantity = BigDecimal.ONE,
                                discountRate = (discount.value?.toDoubleOrNull() ?: 0.0) * 0.01
                            )
                        result
                    }
                    // Only the rounded and unrounded amounts are kept on this path;
                    // taxDiscountAmount and totalAmount stay 0, and isFeeV2 records the path for
                    // showSpecialDiscount.
                    it.special_discount.value = SpecialDiscountModel(
                        name = discount.name.orEmpty(),
                        type = discount.type.orEmpty(),
                        value = discount.value.orEmpty(),
                        amount = calcV2.amountAfterRound,
                        taxDiscountAmount = 0,
                        totalAmount = 0,
                        amountBeforeRound = calcV2.amountBeforeRound,
                        isFeeV2 = isTaxIncluded,
                    )

                    // The card result uses getSalePriceBeforeTax(true) and applies no share
                    // scaling.
                    val calcV2Card = if (discount.type == "special_discount_amount") {
                        val result = calculator.calcDishDiscountByAmount(
                            dishPriceBeforeTax = it.getSalePriceBeforeTax(true).toDouble(),
                            dishQuantity = BigDecimal.ONE,
                            discountAmount = discount.value?.toLongOrNull() ?: 0L
                        )
                        result
                    } else {
                        val result = calculator.calcDishDiscountByRate(
                            dishPriceBeforeTax = it.getSalePriceBeforeTax(true).toDouble(),
                            dishQuantity = BigDecimal.ONE,
                            discountRate = 0.01 * (discount.value?.toDoubleOrNull() ?: 0.0)
                        )
                        result
                    }
                    it.specialDiscountCard.value = SpecialDiscountModel(
                        name = discount.name.orEmpty(),
                        type = discount.type.orEmpty(),
                        value = discount.value.orEmpty(),
                        amount = calcV2Card.amountAfterRound,
                        taxDiscountAmount = 0,
                        totalAmount = 0,
                        amountBeforeRound = calcV2Card.amountBeforeRound,
                        isFeeV2 = isTaxIncluded,
                    )
                } else {
                    // Other path: FeeCalculator gets the type and value strings unparsed, the sale
                    // price and item tax as Long, whether the dish's tax is marked discounted
                    // (false when fare or tax is absent), and currencySetting. Multiplying by 1
                    // leaves the values unchanged.
                    val calcCal = FeeCalculator.calculateSpecialAmount(
                        type = discount.type.orEmpty(),
                        value = discount.value.orEmpty(),
                        price = BigDecimal.valueOf(it.getSalePriceBeforeTax().toLong()).multiply(
                            BigDecimal.valueOf(1)).toLong(),
                        tax_amount = BigDecimal.valueOf(it.getItemPriceTax()).multiply(
                            BigDecimal.valueOf(1)
                        ).toLong(),
                        isTaxDiscount = it.dishesItem.fare?.tax?.is_discounted.orFalse(),
                        currencySetting = currencySetting
                    )
                    // The same call with the true variants of price and tax, used for the card
                    // field.
                    val calcCalCard = FeeCalculator.calculateSpecialAmount(
                        type = discount.type.orEmpty(),
                        value = discount.value.orEmpty(),
                        price = BigDecimal.valueOf(it.getSalePriceBeforeTax(true).toLong()).multiply(
                            BigDecimal.valueOf(1)).toLong(),
                        tax_amount = BigDecimal.valueOf(it.getItemPriceTax(true)).multiply(
                            BigDecimal.valueOf(1)
                        ).toLong(),
                        isTaxDiscount = it.dishesItem.fare?.tax?.is_discounted.orFalse(),
                        currencySetting = currencySetting
                    )
                    // The calculator's discount, taxDicount and total are stored in amount,
                    // taxDiscountAmount and totalAmount respectively.
                    it.special_discount.value = SpecialDiscountModel(
                        name = discount.name.orEmpty(),
                        type = discount.type.orEmpty(),
                        value = discount.value.orEmpty(),
                        amount = calcCal.discount,
                        taxDiscountAmount = calcCal.taxDicount,
                        totalAmount = calcCal.total,
                        isFeeV2 = isTaxIncluded,
                    )
                    it.specialDiscountCard.value = SpecialDiscountModel(
                        name = discount.name.orEmpty(),
                        type = discount.type.orEmpty(),
                        value = discount.value.orEmpty(),
                        amount = calcCalCard.discount,
                        taxDiscountAmount = calcCalCard.taxDicount,
                        totalAmount = calcCalCard.total,
                        isFeeV2 = isTaxIncluded,
                    )
                }
            }
        }

        // Clear selection and hide dialog
        clearSelectionState()
    }

    /**
     * Opens the dish list for the special discount already on [dishes] (a tap on its row): its
     * dishes come selected, and Confirm puts it again on the dishes then picked. The discount was
     * worked out tax-included when its isFeeV2 is set.
     */
    fun showSpecialDiscount(dishes: List<UnpaidDishesModel>) {
        // Takes the first dish that carries a discount; when none does, nothing opens.
        val discount = dishes.firstNotNullOfOrNull { it.special_discount.value } ?: return
        // The setting is rebuilt from the stored name, type and value, so applyDiscountToDish
        // finds and preselects the units that carry it.
        setupDiscount(
            discount.isFeeV2,
            SpecialDiscountSettingModel(name = discount.name, type = discount.type, value = discount.value),
            dishes
        )
    }

    /**
     * Enters selection mode and stores the list without opening the dialog, so
     * clearAllSpecialDiscounts, cancelDishSelection and removeSpecialDiscount can act on it.
     */
    fun beginDishSelection(dishList: List<UnpaidDishesModel>) {
        isSelectingDishes.value = true
        this.dishList = dishList
    }
}
