/*
 * Builds default modifier selections for cart items and works out pizza topping prices. Each
 * default-selection builder maps every add-on group id to a Compose state list of (value index,
 * quantity) pairs, pre-filled with in-stock default values. getCustomNew uses the combo-product
 * builder to create a fresh cart item. getHighestPricedPortion gathers topping selections, applies
 * free toppings and totals each portion, while getFreeUnitKeys ranks grouped topping units to pick
 * which ones go free.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.modifierAddOnsList
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import util.isTrue
/**
 * Returns a new item with this item's combo and product but default selections rather than copies
 * of the current ones; isEdit is passed through unchanged.
 */
fun ShopCartProductModel.getCustomNew(saleNum: Int, isEdit: Boolean = false): ShopCartProductModel {
    return ShopCartProductModel(
        mutableStateOf(saleNum),
        dishComboModel,
        product,
        product.getDefaultSelectModifierAddonMap(),
        isEdit
    ).also {
        // Runs inside also, so the item is returned with its pizza selection already set up.
        if (it.product.isPizzaBuilder) {
            it.initPizzaSelection()
        }
    }
}

/**
 * Every needing group gets a key even with no defaults, so lookups see an empty list, not null.
 * For values [out_of_stock default, in_stock default, in_stock plain] the list is [(1, 1)];
 * indexes count skipped values too.
 */
fun DishModelEntity.getDefaultSelectExtraNeedingMap(): Map<String, SnapshotStateList<Pair<Int, Int>>> {
    val result = mutableMapOf<String, SnapshotStateList<Pair<Int, Int>>>()
    modifierAddOnsNeedingList().forEach { extra ->
        result[extra.id] = mutableStateListOf()
        extra.values?.forEachIndexed { index, value ->
            if (value.stock_status == "in_stock" && value.is_default.isTrue()) {
                result[extra.id]?.add(Pair(index, 1))
            }
        }
    }
    return result
}

/**
 * Same rules as the needing map, applied to the option groups.
 */
fun DishModelEntity.getDefaultSelectExtraOptionMap(): Map<String, SnapshotStateList<Pair<Int, Int>>> {
    val result = mutableMapOf<String, SnapshotStateList<Pair<Int, Int>>>()
    modifierAddOnsOptionList().forEach { extra ->
        result[extra.id] = mutableStateListOf()
        extra.values?.forEachIndexed { index, value ->
            if (value.stock_status == "in_stock" && value.is_default.isTrue()) {
                result[extra.id]?.add(Pair(index, 1))
            }
        }
    }
    return result
}

/**
 * Same rules as the needing map, over all of the combo product's add-on groups.
 */
fun DishComboProductModel.getDefaultSelectModifierAddonMap(): Map<String, SnapshotStateList<Pair<Int, Int>>> {
    val result = mutableMapOf<String, SnapshotStateList<Pair<Int, Int>>>()
    modifierAddOnsList().forEach { extra ->
        val states = mutableStateListOf<Pair<Int, Int>>()
        result[extra.id] = states
        extra.values?.forEachIndexed { index, value ->
            if (value.stock_status == "in_stock" && value.is_default.isTrue()) {
                states.add(Pair(index, 1))
            }
        }
        result[extra.id] = states
    }
    return result
}

/**
 * Uses the item's current quantity as the multiplier for the overload.
 */
fun ShopCartModel.getExtraNeedingPrice(): Long =
    getExtraNeedingPrice(saleNum.value)

/**
 * Returns -1 when there are no builder steps or no step has an item with group_type 3.
 */
fun ShopCartModel.getFirstToppingStepIndex(): Int {
    val steps = dishModel.pizza_builder_steps ?: return -1
    return steps.indexOfFirst { step ->
        step.items?.any { it.group_type == 3 } == true
    }
}

// Picks the keys of the units that become free: the most expensive ones when freeMode is 2,
// otherwise the cheapest ones; ties are broken by source order, sort and value index.
fun getFreeUnitKeys(
    entries: List<ToppingPriceEntry>,
    freeCount: Int,
    freeMode: Int,
    aggregateByUnit: Boolean = true,
): List<Triple<String, Int, String>> {
    data class UnitInfo(
        val price: Long,
        val sourceOrder: Int,
        val minSort: Int,
        val minValueIndex: Int,
    )

    // Entries sharing a unitKey form one unit. With aggregateByUnit, entries priced 100 and 50
    // make a unit worth 150; without it, the unit is worth 100.
    val units = entries
        .groupBy { it.unitKey() }
        .map { (key, entriesInUnit) ->
            val unitPrice = if (aggregateByUnit) {
                entriesInUnit.sumOf { it.roundedPrice() }
            } else {
                entriesInUnit.maxOf { it.roundedPrice() }
            }
            key to UnitInfo(
                price = unitPrice,
                sourceOrder = entriesInUnit.minOf { it.sourceOrder },
                minSort = entriesInUnit.minOf { it.sort },
                minValueIndex = entriesInUnit.minOf { it.valueIndex },
            )
        }

    // Only freeMode 2 ranks from the highest price; every other value ranks from the lowest.
    val sorted = if (freeMode == 2) {
        units.sortedWith(
            compareByDescending<Pair<Triple<String, Int, String>, UnitInfo>> { it.second.price }
                .thenBy { it.second.sourceOrder }
                .thenBy { it.second.minSort }
                .thenBy { it.second.minValueIndex }
        )
    } else {
        units.sortedWith(
            compareBy<Pair<Triple<String, Int, String>, UnitInfo>> { it.second.price }
                .thenBy { it.second.sourceOrder }
                .thenBy { it.second.minSort }
                .thenBy { it.second.minValueIndex }
        )
    }

    // A freeCount above the unit count returns every key, and 0 returns none.
    return sorted
        .take(freeCount)
        .map { (key, _) -> key }
}

/**
 * Returns null unless portion_pricing_mode is 2 and portion_type is nonzero (null counts as 0), or
 * when nothing is selected.
 */
fun ShopCartModel.getHighestPricedPortion(isCardPrice: Boolean = true): Pair<PizzaPortion, Long>? {
    val pricingRule = dishModel.template_pricing_rule ?: return null
    if ((pricingRule.portion_pricing_mode ?: 0) != 2 || (pricingRule.portion_type ?: 0) == 0) return null

    // When no size is selected, sizeId is null.
    val sizeId = selectPizzaSizeGroupItem.value?.size_id
    val entries = collectToppingSelections(sizeId, isCardPrice)
    if (entries.isEmpty()) return null

    // Sums rounded prices per portion after free toppings. Left 200 and right 300 gives (right,
    // 300), and ties keep the first portion met.
    return applyFreeToppings(entries, pricingRule, aggregateByUnit = false)
        .groupBy { it.portion }
        .map { (portion, es) -> portion to es.sumOf { it.roundedPrice() } }
        .maxByOrNull { it.second }
}
