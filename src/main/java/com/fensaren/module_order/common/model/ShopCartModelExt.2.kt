/*
 * These extension helpers turn dish, combo and pizza-builder data into cart state and prices.
 * Modifier selections are maps from a modifier id to a snapshot list of (value index, quantity)
 * pairs. Those lists are filled from an earlier order or from in-stock defaults. Topping prices
 * are computed in two stages: collectToppingSelections expands selectToppingToppingMap into
 * ordered price entries, then calculatePizzaToppingPrice removes free toppings and combines what
 * is left according to the rule's portion pricing mode. A combo's nested pizza is edited in a new
 * cart built from the product, and closing the editor resets all of the editor state.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.getQuantity
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.PizzaBuilderStep
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.modifierAddOnsList
import com.fensaren.export_db.entity.priceDiff
import com.fensaren.export_db.entity.toPizzaDishModelEntity
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import portion.PizzaPortionFormatter

/**
 * Every add-on gets an entry, even when nothing is selected, so callers can look up any modifier
 * id without a null check. Because the lists are snapshot state, Compose readers see later
 * changes.
 */
fun DishComboProductModel.buildModifierAddonMapFromOrder(
    orderExtraNeedings: List<ExtraNeeding>?,
    orderExtraOptions: List<ExtraOptions>?
): Map<String, SnapshotStateList<Pair<Int, Int>>> {
    val map = mutableMapOf<String, SnapshotStateList<Pair<Int, Int>>>()
    modifierAddOnsList().forEach { needing ->
        val list = mutableStateListOf<Pair<Int, Int>>()
        map[needing.id] = list
        // Needings are searched first, and options only when no needing has the id. If the order
        // lists the modifier but none of its values match, the list stays empty and defaults are
        // not applied.
        val orderValues = orderExtraNeedings?.firstOrNull { it.id == needing.id }?.values
            ?: orderExtraOptions?.firstOrNull { it.id == needing.id }?.values
        if (orderValues != null) {
            // Each pair holds the index into needing.values, not the value id. For example, an
            // order value at index 2 with quantity 3 is stored as Pair(2, 3). Values whose
            // quantity is zero or missing are left out.
            needing.values?.forEachIndexed { idx, value ->
                val orderValue = orderValues.firstOrNull { it.id == value.id }
                val qty = orderValue?.getQuantity() ?: 0
                if (qty > 0) list.add(Pair(idx, qty))
            }
        } else {
            // Without order data, preselect the in-stock default values.
            needing.values?.forEachIndexed { idx, v ->
                if (v.stock_status == "in_stock" && v.is_default == true) {
                    list.add(Pair(idx, 1))
                }
            }
        }
        map[needing.id] = list
    }
    return map
}

/**
 * Each step's items that are not toppings (group_type not 3) are shown under their own step. All
 * toppings are gathered into a single merged section placed right after the first topping step's
 * own section. A step with neither kind of item adds nothing, and a dish with no builder steps
 * gives an empty list.
 */
fun ShopCartModel.buildPizzaSpecDisplayItems(): List<PizzaSpecDisplayItem> {
    val steps = dishModel.pizza_builder_steps ?: return emptyList()
    val allToppings = getAllToppingStepItems()
    val firstToppingIdx = getFirstToppingStepIndex()
    return buildList {
        for ((idx, step) in steps.withIndex()) {
            val nonTopping = step.items
                ?.filter { it.group_type != 3 }
                ?: emptyList()
            if (nonTopping.isNotEmpty()) {
                add(PizzaSpecDisplayItem.StepSection(step, nonTopping))
            }
            // All topping items are shown together at the first topping step.
            if (idx == firstToppingIdx && allToppings.isNotEmpty()) {
                add(PizzaSpecDisplayItem.MergedToppings(allToppings))
            }
        }
    }
}

/**
 * Builds a new cart from the product's pizza dish entity and marks it as combo-nested. The
 * quantity is raised to at least 1, so a source value of 0 becomes 1.
 */
fun ShopCartProductModel.buildScratchPizzaCart(): ShopCartModel =
    ShopCartModel(dishModel = product.toPizzaDishModelEntity()).apply {
        comboNestedPizza = true
        saleNum.value = maxOf(this@buildScratchPizzaCart.saleNum.value, 1)
        selectPizzaSizeGroupItem.value = this@buildScratchPizzaCart.selectPizzaSizeGroupItem.value
        selectToppingModifierMap.putAll(copySnapshotIntPairs(this@buildScratchPizzaCart.selectToppingModifierMap))
        selectToppingToppingMap.putAll(copySnapshotToppingMap(this@buildScratchPizzaCart.selectToppingToppingMap))
        // When the product has no size selected, lockPizzaSizeFromSku is run on the source product
        // itself, and its result is then copied in. This means the source product is changed too.
        if (selectPizzaSizeGroupItem.value == null) {
            this@buildScratchPizzaCart.lockPizzaSizeFromSku()
            selectPizzaSizeGroupItem.value = this@buildScratchPizzaCart.selectPizzaSizeGroupItem.value
        }
        // Runs last so that it sees the final size and topping selections.
        syncComboNestedPriceDiff(this@buildScratchPizzaCart)
    }

fun ShopCartProductModel.comboPizzaDisplaySteps(): List<PizzaBuilderStep>? {
    return product.pizza_builder_steps
}

/**
 * Pizza-builder products are priced through the builder panel on a temporary pricing cart. Other
 * products start from priceDiff and add each selected needing value's sale price times its
 * quantity; for example, a priceDiff of 100 plus a value of 50 with quantity 2 gives 200. Indices
 * outside the values list are skipped.
 */
fun ShopCartProductModel.comboProductUnitSurcharge(isCardPrice: Boolean = true): Long {
    if (product.isPizzaBuilder()) {
        return getComboPizzaBuilderPanelPrice(toComboPizzaPriceCart(), isCardPrice)
    }
    var surcharge = product.priceDiff()
    product.modifierAddOnsList()
        .filter { it.type == "needing" }
        .forEach { needing ->
            selectModifierAddonMap[needing.id]?.forEach { (idx, qty) ->
                needing.values?.getOrNull(idx)?.let { value ->
                    surcharge += value.getSalePrice(0, needing, isCardPrice) * qty
                }
            }
        }
    return surcharge
}

fun OrderBaseViewModel.closeComboProductPizzaEditor() {
    setComboEditorProduct(null)
    setComboEditorCart(null)
    setComboEditorSnapshot(null)
    setComboPizzaEditorVisible(false)
    // Resetting the step index means the next time the editor opens, it starts at the first step.
    comboPizzaEditorStepIndex().intValue = 0
}

private fun ShopCartModel.calculatePizzaToppingPrice(sizeId: String, isCardPrice: Boolean): Long {
    val pricingRule = dishModel.template_pricing_rule
    val portionPricingMode = pricingRule?.portion_pricing_mode ?: 0
    val toppingSelections = collectToppingSelections(sizeId, isCardPrice)
    if (toppingSelections.isEmpty()) return 0L
    // Only mode 2 keeps entries separate per portion for the free-topping step; every other mode
    // aggregates them by unit.
    val chargedToppings = applyFreeToppings(
        entries = toppingSelections,
        pricingRule = pricingRule,
        aggregateByUnit = portionPricingMode != 2
    )
    // In mode 2, if the left half adds up to 300 and the right half to 200, the charge is 300.
    // Modes 0 and 1 add up every charged entry, and any other mode charges 0.
    return when (portionPricingMode) {
        // Mode 2 charges only the most expensive portion.
        2 -> {
            chargedToppings
                .groupBy { it.portion }
                .values
                .maxOfOrNull { portionItems ->
                    portionItems.sumOf { it.roundedPrice() }
                } ?: 0L
        }
        0,
        1 -> {
            chargedToppings.sumOf { it.roundedPrice() }
        }
        else -> 0L
    }
}

fun ShopCartModel.collectToppingSelections(
    sizeId: String?,
    isCardPrice: Boolean
): List<ToppingPriceEntry> {
    val result = mutableListOf<ToppingPriceEntry>()
    val allSteps = dishModel.pizza_builder_steps ?: return emptyList()
    val pricingRule = dishModel.template_pricing_rule
    val portionType = pricingRule?.portion_type ?: 0
    var sourceOrder = 0
    val sourceOrderMap = LinkedHashMap<Triple<String, Int, String?>, Int>()
    // Steps and items are visited in their sort order, with a null sort treated as 0. Topping
    // items that have no id are skipped.
    allSteps.sortedBy { it.sort ?: 0 }.forEach { step ->
        step.items
            ?.filter { it.group_type == 3 && it.topping != null }
            ?.sortedBy { it.sort ?: 0 }
            ?.forEach { item ->
                val toppingData = item.topping!!
                val toppingId = toppingData.id ?: return@forEach
                // Selections are keyed as "<toppingId>_<suffix>".
                val toppingSelections = selectToppingToppingMap.entries
                    .filter { it.key.startsWith("${toppingId}_") }
                    .flatMap { it.value ?: emptyList() }
                    .groupBy({ it.first }) { it.second }
                toppingData.values?.forEachIndexed { valueIndex, value ->
                    toppingSelections[valueIndex].orEmpty().forEach { toppingValue ->
                        val basePrice = value.getSalePrice(sizeId, isCardPrice)
                        val portion = toppingValue.portion ?: PizzaPortion.WHOLE
                        val levelMultiplier = getToppingLevelMultiplier(toppingValue.level_id)
                        val portionMultiplier = getToppingPortionMultiplier(portion)
                        val sourceOrderKey = Triple(toppingId, valueIndex, toppingValue.level_id)
                        // A number is assigned the first time each (topping, value index, level)
                        // combination appears, so the portions of one selection share a number and
                        // keep their collection order.
                        val orderValue = sourceOrderMap.getOrPut(sourceOrderKey) {
                            sourceOrder++
                        }
                        result += ToppingPriceEntry(
                            toppingId = toppingId,
                            valueIndex = valueIndex,
                            basePrice = basePrice,
                            levelMultiplier = levelMultiplier,
                            portionMultiplier = portionMultiplier,
                            levelId = toppingValue.level_id,
                            portion = portion,
                            itemSort = item.sort ?: 0,
                            sourceOrder = orderValue
                        )
                    }
                }
            }
    }

    val pricingMode = dishModel.template_pricing_rule?.portion_pricing_mode ?: 0
    // Entries are sorted by portion position for half-and-half (type 1) or quarters (type 2), and
    // then by source order. Since sortedWith is stable, equal keys keep their collection order.
    return mergeFullCoverageToppingEntries(result, portionType, pricingMode)
        .sortedWith(compareBy<ToppingPriceEntry> { entry ->
            when (portionType) {
                1 -> PizzaPortionFormatter.halfAndHalfOrder(entry.portion)
                2 -> PizzaPortionFormatter.quartersOrder(entry.portion)
                else -> 0
            }
        }.thenBy { it.sourceOrder })
}
