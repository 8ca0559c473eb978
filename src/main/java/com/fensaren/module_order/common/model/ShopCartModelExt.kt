/*
 * Extension functions on the cart models that drive the product-customisation screen: choosing
 * pizza toppings within per-topping and per-size limits, adding chosen products into per-group
 * lists, deciding whether the add-to-cart action is allowed, and building combo request groups.
 * State lives in the snapshot maps on ShopCartModel, which Compose observes, so each edit changes
 * those maps in place. addProduct stores products under getShopCartKey, and buildComboGroups reads
 * them back with the group's getShopCartKey. Limit checks report failure with a toast and an early
 * return, leaving the maps as they were.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.order.model.confirm.ComboGroupModel
import com.fensaren.data.order.model.confirm.ComboGroupProductModel
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.TemplatePricingRule
import com.fensaren.export_db.entity.getShopCartKey
import com.fensaren.export_db.entity.isCombo
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.project_common.R
import event.AppEventHub
import java.math.BigDecimal
import util.BooleanUtils
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.getQuantity
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.PizzaBuilderStep
import com.fensaren.export_db.entity.modifierAddOnsList
import com.fensaren.export_db.entity.priceDiff
import com.fensaren.export_db.entity.toPizzaDishModelEntity
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.model.detail_v2.DishComboProduct
import com.fensaren.export_db.entity.DishComboModel
import com.fensaren.export_db.entity.availableProducts
import com.fensaren.export_db.entity.comboPizzaSpuKey
import com.fensaren.export_db.entity.isMergedComboPizza
import com.fensaren.export_db.entity.PizzaBuilderStepItem
import com.fensaren.export_db.entity.allowedPizzaSizeIds
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.export_db.entity.maxSelectCount
import com.fensaren.module_common.utils.PriceFormatter
import util.isTrue
import kotlin.math.abs
import androidx.compose.runtime.mutableStateOf
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.getSalePriceList
import com.fensaren.export_db.entity.hasDualPrice
import app.utils.LocaleUtil
import com.fensaren.data.shop.model.DualPriceModel
import com.fensaren.export_db.entity.ToppingQuantityOptionModel
import com.fensaren.export_db.entity.canPreSelectInCombo
import pizza.PizzaPortionFormatter
import app.scale.ScaleState
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.ExtraParamsQuantityModel
import com.fensaren.data.order.model.detail_v2.ExtraTopping
import com.fensaren.export_db.entity.lockedPizzaSizeId
import com.fensaren.export_db.entity.resolveByPizzaSizeId
import kotlin.math.max
import com.fensaren.export_db.entity.hasPizzaToppingStep
import com.fensaren.export_db.entity.isProductHasDefaultSelect
import ext.orFalse
import pricing.DualPriceCalculator
import androidx.compose.runtime.mutableStateMapOf

private val ONE: BigDecimal = BigDecimal.ONE

fun ShopCartModel.addOrEditTopping(
    isSingleChoice: Boolean,
    topping: ExtraModel,
    itemIndex: Int,
    levelId: String?,
    portions: List<PizzaPortion>
) {
    val toppingId = topping.id
    // The per-topping limit applies only to multi-choice toppings with an id, and it counts
    // distinct item indices across every portion key of that topping.
    if (!isSingleChoice && toppingId != null) {
        val maxChoose = topping.choose_limit.max_choose
        if (maxChoose > 0) {
            val existingIndices = selectToppingToppingMap
                .filterKeys { key -> key.startsWith("${toppingId}_") }
                .values
                .flatMapTo(mutableListOf()) { pairs -> pairs?.map { it.first } ?: emptyList() }
                .distinct()

            // An item that is already selected may still be edited when the limit is reached.
            if (itemIndex !in existingIndices && existingIndices.size >= maxChoose) {
                AppEventHub.showToast(StringUtils.getString(R.string.pizza_maximum_selections_tips))
                return
            }
        }
    }

    val maxToppingCapacity = selectPizzaSizeGroupItem.value?.max_topping_capacity
    if (maxToppingCapacity != null && maxToppingCapacity > 0) {
        // Count distinct toppings across all portions, keyed by topping id and item index.
        val existingIndices = selectToppingToppingMap.flatMapTo(mutableListOf()) { (portionKey, pairs) ->
            val prefix = portionKey.substringBefore("_")
            pairs?.map { "${prefix}_${it.first}" } ?: emptyList()
        }.distinct()

        val currentToppingIndices = if (toppingId != null) {
            selectToppingToppingMap
                .filterKeys { it.startsWith("${toppingId}_") }
                .values
                .flatMapTo(mutableListOf()) { pairs -> pairs?.map { it.first } ?: emptyList() }
                .distinct()
        } else {
            emptyList()
        }

        // With a capacity of 2 and the selections 7_0 and 9_0, adding item 1 of topping 9 is
        // blocked, while editing item 0 of topping 9 goes through because it is already counted.
        if (itemIndex !in currentToppingIndices && existingIndices.size >= maxToppingCapacity) {
            AppEventHub.showToast(StringUtils.getString(R.string.pizza_maximum_topping_tips))
            return
        }
    }

    // Each portion gets its own entry, so a topping placed on two halves is stored under two keys.
    for (portion in portions) {
        val key = getPizzaPortionKey(topping, portion)
        if (selectToppingToppingMap[key] == null) {
            selectToppingToppingMap[key] = mutableStateListOf()
        }
        // Single choice keeps only the newest item; multi-choice removes the old pair for this
        // index before adding it again, so an index never appears twice under one key.
        if (isSingleChoice) {
            selectToppingToppingMap[key]?.clear()
            selectToppingToppingMap[key]?.add(Pair(itemIndex, SelectExtraValueModel(1, levelId, portion)))
        } else if (selectToppingToppingMap[key]?.any { it.first == itemIndex } == true) {
            selectToppingToppingMap[key]?.removeAll { it.first == itemIndex }
            selectToppingToppingMap[key]?.add(Pair(itemIndex, SelectExtraValueModel(1, levelId, portion)))
        } else {
            selectToppingToppingMap[key]?.add(Pair(itemIndex, SelectExtraValueModel(1, levelId, portion)))
        }
    }
}

fun ShopCartModel.addProduct(
    selectProduct: ShopCartProductModel,
    saleNum: Int,
    selectModifierAddonMap: Map<String, SnapshotStateList<Pair<Int, Int>>?>? = null
) {
    // The deep copy keeps the stored product separate from the caller's instance, so later edits
    // on the screen do not change what is already in the list.
    var copy = selectProduct.deepCopy()
    copy.saleNum.value = saleNum
    if (selectModifierAddonMap != null) {
        copy.selectModifierAddonMap = selectModifierAddonMap.toMutableMap()
    }
    val key = selectProduct.dishComboModel.getShopCartKey()
    val list = selectProductMap.getOrPut(key) {
        mutableStateListOf<ShopCartProductModel>()
    }
    // With a saleNum of zero, the group list is still created but stays empty, and the merge step
    // still runs over the existing entries.
    if (saleNum > 0) {
        list?.add(copy)
    }
    mergeSameProduct()
}

fun ShopCartModel.addToCartEnable(): Boolean {
    // A pizza is addable only when every builder step is done and the second flag from
    // getPizzaToppingCapacityStatus is false.
    if (dishModel.isPizzaBuilder()) {
        return isAllPizzaBuilderStepsCompleted() && !getPizzaToppingCapacityStatus().second
    }
    if (dishModel.isCombo()) {
        dishModel.combo_group_list?.forEach { group ->
            if (group.group_type == 0) {
                group.products.orEmpty().forEach { product ->
                    if (getSelectProductQuantity(group,product) < product.quantity) return false
                }
            } else {
                val min_select_count = group.min_select_count ?: 0
                if (min_select_count > 0) {
                    val selectQuantity = getSelectComboQuantity(group)
                    if (selectQuantity < min_select_count) return false
                }
            }
        }
        return true
    }
    // Groups whose values are all out of stock do not block adding to the cart.
    if (!dishModel.modifierAddOnsNeedingList().all { model ->
            if (model.choose_limit.min_choose <= 0) return@all true
            // A null values list yields null rather than false here, so such a group is still
            // checked against min_choose.
            if (model.values?.any { it.stock_status == "in_stock" } == false) return@all true
            // The required count is the sum of the selected quantities, not the number of entries,
            // so choosing one value twice satisfies a min_choose of 2.
            val currentSelect = selectExtraNeedingMap[model.id]?.sumOf { it.second } ?: 0
            currentSelect >= model.choose_limit.min_choose
        }) return false
    if (!dishModel.modifierAddOnsOptionList().all { model ->
            if (model.choose_limit.min_choose <= 0) return@all true
            if (model.values?.any { it.stock_status == "in_stock" } == false) return@all true
            val currentSelect = selectExtraOptionMap[model.id]?.sumOf { it.second } ?: 0
            currentSelect >= model.choose_limit.min_choose
        }) return false
    if (BooleanUtils.isTrue(dishModel.is_weight_dishes)){
        // A weight dish needs a parsed weight above zero, so a blank weight or 0 disables the
        // button.
        if (weight.value.isBlank() || PriceFormatter.parseNumber(weight.value).toDouble() <= 0.0) return false
    }

    return true
}

private fun applyFreeToppings(
    entries: List<ToppingPriceEntry>,
    pricingRule: TemplatePricingRule?,
    aggregateByUnit: Boolean = true
): List<ToppingPriceEntry> {
    // Free toppings count only when the rule enables them; a null rule or a count of 0 or less
    // returns the entries unchanged.
    val freeCount = if (pricingRule?.enable_free_toppings == true) pricingRule?.free_toppings_count ?: 0 else 0
    if (freeCount <= 0) return entries
    val freeMode = pricingRule?.free_toppings_apply_mode ?: 0
    val freeKeys = getFreeUnitKeys(entries, freeCount, freeMode, aggregateByUnit).toSet()
    // Entries whose unitKey was picked as free are dropped, so only the remaining units are
    // priced.
    return entries.filter { !freeKeys.contains(it.unitKey()) }
}

private fun ShopCartModel.applyOpenPriceAmounts(cashPrice: Long, cardPrice: Long?) {
    // The base value always holds the cash price; the separate cash and card fields are filled
    // only when a card price exists, and are otherwise cleared to empty strings.
    openPriceBase.value = cashPrice.toString()
    if (cardPrice == null) {
        openPriceCash.value = ""
        openPriceCard.value = ""
    } else {
        openPriceCash.value = cashPrice.toString()
        openPriceCard.value = cardPrice.toString()
    }
}

fun ShopCartProductModel.applyPizzaStateFrom(scratchCart: ShopCartModel) {
    selectPizzaSizeGroupItem.value = scratchCart.selectPizzaSizeGroupItem.value
    // Clearing before putAll removes keys that the scratch cart no longer holds, and the copy
    // helpers keep the two carts from sharing the same lists.
    selectToppingModifierMap.clear()
    selectToppingModifierMap.putAll(copySnapshotIntPairs(scratchCart.selectToppingModifierMap))
    selectToppingToppingMap.clear()
    selectToppingToppingMap.putAll(copySnapshotToppingMap(scratchCart.selectToppingToppingMap))
}

fun ShopCartModel.buildComboGroups(): List<ComboGroupModel>? {
    // Returns null for non-combo dishes and possibly an empty list for a combo with no selections.
    if (!dishModel.isCombo()) return null

    val groupsModel = mutableListOf<ComboGroupModel>()
    dishModel.combo_group_list?.forEach { group ->
        val groupKey = group.getShopCartKey()
        // Groups with no stored list are skipped, and a group whose mapping yields no products is
        // left out below.
        val groupProducts = selectProductMap[groupKey] ?: return@forEach
        val products = groupProducts.mapNotNull { selectItem ->
            val product = selectItem.product
            val quantity = selectItem.saleNum.value.toInt()
            val itemId = selectItem.shopCartProductId.toPositiveItemId()
            // Pizza-builder products use the pizza-specific selection readers and also send their
            // toppings; other products send only the needing and option extras.
            if (product.isPizzaBuilder()) {
                ComboGroupProductModel(
                    id = product.id,
                    item_id = itemId,
                    quantity = quantity,
                    list_item = selectItem.selectedPizzaExtraNeeding(),
                    single_item = selectItem.selectedPizzaExtraOptions(),
                    pizza_topppings = selectItem.selectedPizzaToppings()
                )
            } else {
                ComboGroupProductModel(
                    id = product.id,
                    item_id = itemId,
                    quantity = quantity,
                    list_item = selectItem.selectedExtraNeeding(),
                    single_item = selectItem.selectExtraOptions()
                )
            }
        }
        if (products.isNotEmpty())
            groupsModel.add(ComboGroupModel(id = group.id, group_items = products))
    }
    return groupsModel
}


/*
 * These extension helpers turn dish, combo and pizza-builder data into cart state and prices.
 * Modifier selections are maps from a modifier id to a snapshot list of (value index, quantity)
 * pairs. Those lists are filled from an earlier order or from in-stock defaults. Topping prices
 * are computed in two stages: collectToppingSelections expands selectToppingToppingMap into
 * ordered price entries, then calculatePizzaToppingPrice removes free toppings and combines what
 * is left according to the rule's portion pricing mode. A combo's nested pizza is edited in a new
 * cart built from the product, and closing the editor resets all of the editor state.
 */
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

private fun ShopCartModel.calculatePizzaToppingPrice(sizeId: String?, isCardPrice: Boolean): Long {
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


/*
 * These extensions work on cart lines inside a combo. They copy pizza selection state between line
 * models, build an order-create request from a cart model, edit an existing line in place and then
 * merge duplicates, choose a free pizza size, and find catalog products or cart lines for an order
 * or combo product. Pizza state lives in snapshot-backed maps of snapshot lists, so every copy
 * builds new lists, and later edits to one line never show up in another.
 */
/**
 * Replaces this line's size and its three selection maps with copies from the source. Clearing
 * before putAll drops keys that the source lacks. The size item is assigned by reference, not
 * copied.
 */
fun ShopCartProductModel.copyPizzaStateFrom(source: ShopCartProductModel) {
    selectPizzaSizeGroupItem.value = source.selectPizzaSizeGroupItem.value

    selectToppingModifierMap.clear()
    selectToppingModifierMap.putAll(copySnapshotIntPairs(source.selectToppingModifierMap))

    selectToppingToppingMap.clear()
    selectToppingToppingMap.putAll(copySnapshotToppingMap(source.selectToppingToppingMap))

    selectModifierAddonMap.clear()
    selectModifierAddonMap.putAll(copySnapshotIntPairs(source.selectModifierAddonMap))
}

/**
 * Each non-null list becomes a new mutableStateListOf holding the same pairs, and null entries
 * stay null. The pairs hold only Ints, so sharing them between lists is harmless.
 */
private fun copySnapshotIntPairs(
    source: Map<String, SnapshotStateList<Pair<Int, Int>>?>,
): Map<String, SnapshotStateList<Pair<Int, Int>>?> =
    source.mapValues { (_, list) ->
        list?.let { sourceList ->
            mutableStateListOf<Pair<Int, Int>>().apply {
                addAll(sourceList)
            }
        }
    }

private fun copySnapshotToppingMap(
    source: Map<String, SnapshotStateList<Pair<Int, SelectExtraValueModel>>?>,
): Map<String, SnapshotStateList<Pair<Int, SelectExtraValueModel>>?> =
    source.mapValues { (_, list) ->
        list?.let { sourceList ->
            mutableStateListOf<Pair<Int, SelectExtraValueModel>>().apply {
                // Each extra value is duplicated with copy(), so the new list holds no source
                // instances while positions are kept.
                addAll(sourceList.map { (position, extra) ->
                    position to extra.copy()
                })
            }
        }
    }

fun ShopCartModel.createOrderRequestParams(
    openPrice: String = "",
    weight: Double? = null,
    seatNumber: String? = null,
): OrderCreateDishModel {
    // The pizza flag chooses pizza-specific extras, takes the SKU from the selected size, and
    // supplies toppings. The SKU is an empty string when no size or SKU is set. Non-pizza lines
    // send an empty topping list.
    val isPizza = dishModel.isPizzaBuilder()
    // The openPrice flag is true for any non-empty text, while priceVal is null unless the text
    // parses as a Long. For example, "1500" gives true and 1500, but "12.5" gives true and null.
    return OrderCreateDishModel(
        extraNeeding = if (isPizza) selectedPizzaExtraNeeding() else selectedExtraNeeding(),
        extraOptions = if (isPizza) selectedPizzaExtraOptions() else selectExtraOptions(),
        dishId = dishModel.id,
        dishSklID = if (isPizza) selectPizzaSizeGroupItem.value?.sku?.id.orEmpty() else getSkuId(),
        quantity = saleNum.value,
        toPositiveItemId(),
        openPrice = openPrice.isNotEmpty(),
        priceVal = openPrice.toLongOrNull(),
        remark = remark.value,
        weight = weight,
        numberPlate = seatNumber,
        takeAway = isTakeAway.value,
        giftCardInfo = giftCardInfoModel.value,
        comboGroups = buildComboGroups(),
        toppingNeeding = if (isPizza) selectedToppings() else emptyList(),
        isPizza = isPizza,
    )
}

fun ShopCartModel.editProduct(
    selectProduct: ShopCartProductModel,
    saleNum: Int,
    selectModifierAddonMap: Map<String, SnapshotStateList<Pair<Int, Int>>?>? = null,
) {
    val key = selectProduct.dishComboModel.getShopCartKey()
    // The edited line is found by its edit-source id, falling back to selectProduct's own id, and
    // only the first match in the combo's group is updated.
    val sourceShopCartProductId = selectProduct.editSourceShopCartProductId ?: selectProduct.shopCartProductId
    selectProductMap[key]?.firstOrNull {
        it.shopCartProductId == sourceShopCartProductId
    }?.let { target ->
        val selectedSize = selectProduct.selectPizzaSizeGroupItem.value
        // The copies are taken before target is written, so the data survives even when
        // selectProduct and target are the same object and its maps are cleared below.
        val selectedModifier = copySnapshotIntPairs(selectProduct.selectToppingModifierMap)
        val selectedTopping = copySnapshotToppingMap(selectProduct.selectToppingToppingMap)
        val selectedProduct = selectProduct.product

        target.saleNum.value = saleNum
        target.product = selectedProduct
        // A given addon map is assigned by reference; null keeps the target's existing map.
        selectModifierAddonMap?.let {
            target.selectModifierAddonMap = it.toMutableMap()
        }
        // Pizza state is written only when the new product is a pizza builder, and any earlier
        // pizza maps on target stay otherwise.
        if (selectedProduct.isPizzaBuilder()) {
            target.selectPizzaSizeGroupItem.value = selectedSize
            target.selectToppingModifierMap.clear()
            target.selectToppingModifierMap.putAll(selectedModifier)
            target.selectToppingToppingMap.clear()
            target.selectToppingToppingMap.putAll(selectedTopping)
        }
    }
    // Runs even when no matching line was found.
    mergeSameProduct()
}

fun ShopCartProductModel.ensureAvailablePizzaSize(
    allowedSizeIds: List<String>,
    occupiedSizeIds: Set<String>,
) {
    if (!product.isPizzaBuilder()) return

    val currentSize = selectPizzaSizeGroupItem.value
    val currentSizeId = currentSize?.size_id
    // The current size is kept only when it has a non-blank id that no other line occupies.
    val selectionConflicts = currentSize == null || currentSizeId.isNullOrBlank() || currentSizeId in occupiedSizeIds
    if (!selectionConflicts) return

    selectPizzaSizeGroupItem.value = null
    // A merged combo pizza stays without a size after a conflict.
    if (product.isMergedComboPizza(dishComboModel)) return

    // Null when no sizes are restricted; otherwise the allowed sizes that are still free.
    val availableSizeIds = allowedSizeIds
        .takeIf { it.isNotEmpty() }
        ?.filter { candidate -> candidate !in occupiedSizeIds }
    // First pass: take the first free allowed id and search steps and items in order for a size
    // with that id. The return leaves the whole function, while return@forEach only skips an item
    // without sizes.
    val preferredAvailableSizeId = availableSizeIds?.firstOrNull()
    if (preferredAvailableSizeId != null) {
        product.pizza_builder_steps.orEmpty().forEach { step ->
            step.items.orEmpty().forEach { item ->
                val itemSizes = item.size_group?.sizes ?: return@forEach
                val match = itemSizes.firstOrNull { size -> size.size_id == preferredAvailableSizeId }
                if (match != null) {
                    selectPizzaSizeGroupItem.value = match
                    return
                }
            }
        }
    }

    // Fallback: take the first non-blank size that is in the available list, or any such size when
    // no restriction exists. If every allowed size is occupied the list is empty and the size
    // stays null. For example, with allowed [S, M, L] and occupied {S}, M is preferred; if no item
    // offers M, the first M or L found is used.
    product.pizza_builder_steps.orEmpty().forEach { step ->
        step.items.orEmpty().forEach { item ->
            val itemSizes = item.size_group?.sizes ?: return@forEach
            val match = itemSizes.firstOrNull { size ->
                val sizeId = size.size_id
                !sizeId.isNullOrBlank() && (availableSizeIds == null || sizeId in availableSizeIds)
            }
            if (match != null) {
                selectPizzaSizeGroupItem.value = match
                return
            }
        }
    }
}

fun DishComboModel.findCatalogProduct(
    orderProduct: DishComboProduct,
): DishComboProductModel? {
    val products = availableProducts()
    if (products.isEmpty()) return null

    // The order product counts as pizza when it is flagged so or carries toppings.
    val isPizzaOrderProduct = orderProduct.isPizzaBuilding || orderProduct.toppingList.isNullOrEmpty().not()
    // Matching runs in order: by id over all products, then by SKU id, then by name. The last two
    // use the pizza pool for pizza order products.
    if (orderProduct.id.isNotBlank()) {
        products.firstOrNull { product -> product.id == orderProduct.id }?.let { return it }
    }
    if (orderProduct.skuId.isNotBlank()) {
        products.findCatalogProductPool(isPizzaOrderProduct)
            .firstOrNull { product -> product.sku_id == orderProduct.skuId }
            ?.let { return it }
    }
    return products.findCatalogProductPool(isPizzaOrderProduct)
        .firstOrNull { product -> product.name == orderProduct.name }
}

private fun List<DishComboProductModel>.findCatalogProductPool(
    isPizzaOrderProduct: Boolean,
): List<DishComboProductModel> =
    if (!isPizzaOrderProduct) {
        this
    } else {
        // When no pizza builders exist, the whole list is used instead of an empty pool.
        filter { it.isPizzaBuilder() }.ifEmpty { this }
    }

fun ShopCartModel.findComboProduct(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
    shopCartProductId: String? = null,
): ShopCartProductModel? =
    selectProductMap[dishComboModel.getShopCartKey()]?.firstOrNull {
        // A given shopCartProductId is the only criterion, and the product argument is then
        // ignored.
        if (shopCartProductId != null) {
            it.shopCartProductId == shopCartProductId
        } else {
            it.product.id == product.id
        }
    }

// Pizza products in a group of type 1 are matched by their SPU key instead of the product id.
fun ShopCartModel.findComboProductForSelect(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
): ShopCartProductModel? {
    if (dishComboModel.group_type != 1 || !product.isPizzaBuilder()) {
        return findComboProduct(dishComboModel, product)
    }

    val spuKey = product.comboPizzaSpuKey()
    return selectProductMap[dishComboModel.getShopCartKey()]?.firstOrNull {
        it.product.isPizzaBuilder() &&
            it.product.comboPizzaSpuKey() == spuKey
    }
}

// Returns the selected lines with a positive quantity that match the product; pizzas in a
// group of type 1 are matched by their SPU key. Empty when the combo has no selected lines.
private fun ShopCartModel.findSelectedComboProductLines(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
): List<ShopCartProductModel> {
    val group = selectProductMap[dishComboModel.getShopCartKey()] ?: return emptyList()
    return if (dishComboModel.group_type != 1 || !product.isPizzaBuilder()) {
        // Unlike findComboProductForSelect, this returns every match and leaves out lines whose
        // quantity is zero or below.
        group.filter { it.saleNum.value > 0 && it.product.id == product.id }
    } else {
        val spuKey = product.comboPizzaSpuKey()
        group.filter { line ->
            line.saleNum.value > 0 &&
                line.product.isPizzaBuilder() &&
                line.product.comboPizzaSpuKey() == spuKey
        }
    }
}


/*
 * Extension helpers for a cart line that is a combo or a pizza builder. They compute combo prices
 * and surcharge labels, count how many combo picks are still open, and choose which pizza step to
 * open first. They also group chosen toppings by portion and build an identity key from all
 * selection state. Combo totals come from selectProductMap through getComboOnePrice into
 * getComboTotalPrice. Topping grouping reads the pizza_builder_steps items together with
 * selectToppingToppingMap.
 */
/**
 * Returns a non-zero index only when four things hold: the product has pizza display steps,
 * exactly one pizza size is allowed, and exactly one more pick is still needed. In that case the
 * first step whose step_type is not 1 is returned, and 0 is the fallback everywhere else.
 */
fun ShopCartModel.firstComboPizzaStepIndex(selectProduct: ShopCartProductModel): Int {
    val panel = selectProduct.comboPizzaDisplaySteps() ?: return 0
    if (selectProduct.product.allowedPizzaSizeIds(selectProduct.dishComboModel).size != 1) {
        return 0
    }
    val dc = selectProduct.dishComboModel
    // In edit mode the product's own saleNum is added back to the open count. Example: group_type
    // 1 without repeat gives 1 + 0 = 1. Group_type 1 with repeat, max 3 and 2 picked, gives 1 + 1
    // = 2, so the index falls back to 0.
    val neededFromPending = when {
        selectProduct.isEdit ->
            selectProduct.saleNum.value + when {
                dc.group_type == 1 && !dc.allow_repeat_select.isTrue() ->
                    0
                dc.group_type == 1 ->
                    maxOf(dc.maxSelectCount() - getSelectComboQuantity(dc), 0)
                else ->
                    getNotYetCustomCount(dc, selectProduct.product)
            }
        dc.group_type == 1 && dc.allow_repeat_select.isTrue() ->
            maxOf(dc.maxSelectCount() - getSelectComboQuantity(dc), 0)
        else ->
            getNotYetCustomCount(dc, selectProduct.product)
    }
    if (neededFromPending != 1) return 0
    // 跳过 step_type 为 1 的步骤，定位到第一个其他步骤
    return panel.indexOfFirst { it.step_type != 1 }.takeIf { it >= 0 } ?: 0
}

/**
 * The sign is added here and the absolute value is formatted. So -150 becomes "-" plus the
 * formatted 150, and zero carries no sign.
 */
fun formatComboNestedPizzaPrice(amount: Long): String {
    val formatted = PriceFormatter.formatCurrency(abs(amount))
    return when {
        amount > 0L -> "+$formatted"
        amount < 0L -> "-$formatted"
        else -> formatted
    }
}

fun ShopCartModel.getAllSelectProductQuantity(dishComboModel: DishComboModel): Int {
    return getSelectComboQuantity(dishComboModel)
}

/**
 * 按份额分组获取所有用户选择的配料
 * 同一配料、序号、等级的多份选择，若份额可合并则合并为一个item
 */
fun ShopCartModel.getAllToppingSelectionsGroupByPortion(): Map<PizzaPortion, List<Triple<PizzaBuilderStepItem, Int, SelectExtraValueModel>>> {

    // Collects the topping items (group_type 3) from every builder step. When there are no steps,
    // the result is an empty map.
    val list = mutableListOf<PizzaBuilderStepItem>()
    (dishModel.pizza_builder_steps ?: listOf()).forEach {
        list.addAll(it.items?.filter { it.group_type == 3 } ?: listOf())
    }

    // (item, index, 选择值)
    val toppingList = mutableListOf<Triple<PizzaBuilderStepItem, Int, SelectExtraValueModel>>()
    // Selection keys begin with the topping id and an underscore. The trailing underscore keeps id
    // 1 from matching keys of id 12. Each (index, value) pair becomes its own triple.
    list.forEach { item ->
        val topping = item.topping ?: return@forEach
        // key 以 "配料ID_" 开头的即为该配料的选择，value 为 (index, 选择值) 列表
        selectToppingToppingMap.forEach { (key, value) ->
            if (key.startsWith("${topping.id}_") && value != null) {
                value.forEach {
                    toppingList.add(Triple(item, it.first, it.second))
                }
            }
        }
    }

    // 按配料ID-序号-等级ID组合分组，保持顺序
    val toppingListGroup = mutableMapOf<String, List<Triple<PizzaBuilderStepItem, Int, SelectExtraValueModel>>>()
    toppingList.forEach {
        // Picks count as one group only when topping id, index and level_id are all equal. A null
        // topping id becomes the text "null" inside the key.
        val key = "${it.first.topping?.id}_${it.second}_${it.third.level_id}"
        val lastItem = toppingListGroup[key] ?: listOf()
        toppingListGroup[key] = lastItem.plus(it)
    }


    val toppingListGroupList = mutableListOf<Triple<PizzaBuilderStepItem, Int, SelectExtraValueModel>>()
    toppingListGroup.forEach {
        // 只有一个item时直接保留
        if (it.value.size == 1) {
            toppingListGroupList.add(it.value.first())
            return@forEach
        }

        // 如果一组中有多个item，尝试把各自的 portion 合并为一个
        val portions = it.value.map { it.third.portion ?: PizzaPortion.WHOLE }.toSet()
        val commonPortion = PizzaPortionFormatter.commonPortion(portions)
        if (commonPortion != null) {
            val first = it.value.first()
            toppingListGroupList.add(Triple(first.first, first.second, first.third.copy(portion = commonPortion)))
        } else {
            // 如果无法合并，退回到原始item
            toppingListGroupList.addAll(it.value)
        }
    }

    // 按份额（portion）分组返回
    val toppingListGroupByPortion = mutableMapOf<PizzaPortion, List<Triple<PizzaBuilderStepItem, Int, SelectExtraValueModel>>>()
    // mutableMapOf keeps insertion order, so portions and their items come out in the order they
    // were first met.
    toppingListGroupList.forEach {
        val portion = it.third.portion ?: PizzaPortion.WHOLE
        toppingListGroupByPortion[portion] = (toppingListGroupByPortion[portion] ?: listOf()).plus(it)
    }

    return toppingListGroupByPortion
}

/**
 * 获取所有披萨步骤中的配料项
 */
fun ShopCartModel.getAllToppingStepItems(): List<PizzaBuilderStepItem> {

    val list = mutableListOf<PizzaBuilderStepItem>()
    (dishModel.pizza_builder_steps ?: return listOf()).forEach {
        list.addAll(it.items?.filter { it.group_type == 3 } ?: listOf())
    }

    return list
}

/**
 * 生成购物车项的唯一key
 * 基于商品核心信息和用户选择的规格、选项等生成
 */
fun ShopCartModel.getCartUniqueKey(): String {
    // Keys and pairs are sorted, so two carts with the same picks made in a different order give
    // the same string.
    fun formatMapEntries(map: Map<String, SnapshotStateList<Pair<Int, Int>>?>): String =
        map.entries.sortedBy { it.key }.joinToString(",") { (key, value) ->
            key + "=" + (value?.sortedBy { it.first }?.joinToString(",") { pair ->
                "${pair.first}-${pair.second}"
            } ?: "")
        }

    // Product ids within each combo group are sorted, so the order in which products were picked
    // does not change the key.
    val comboKey = selectProductMap.entries.sortedBy { it.key }
        .joinToString(";") { (groupId, products) ->
            groupId + ":" + (products?.map { it.shopCartProductId }?.sorted()?.joinToString(",") ?: "")
        }
    val toppingKey = selectToppingToppingMap.entries.sortedBy { it.key }
        .joinToString(";") { (toppingId, selections) ->
            toppingId + "=" + (selections?.sortedBy { it.first }?.joinToString(",") { pair ->
                val value = pair.second
                "${pair.first}-${value.quantity}-${value.level_id.orEmpty()}-${value.portion?.value.orEmpty()}"
            } ?: "")
        }
    val modifierKey = formatMapEntries(selectToppingModifierMap)
    // Numeric weights are normalised, so "2.0" becomes "2" while "2.5" is kept. Text that does not
    // parse is used as it is.
    val weightKey = weight.value.toDoubleOrNull()?.let {
        if (it == it.toLong().toDouble()) {
            it.toLong().toString()
        } else {
            it.toString()
        }
    } ?: weight.value
    // The fields are joined with "|" in a fixed order. Adding or reordering a field changes every
    // key that is made afterwards.
    return listOf(
        dishModel.id,
        selectSkuAttributes.joinToString(","),
        formatMapEntries(selectExtraOptionMap),
        formatMapEntries(selectExtraNeedingMap),
        openPriceBase.value,
        weightKey,
        isTakeAway.value.toString(),
        seatNumber.orEmpty(),
        giftCardInfoModel.value?.card_number.orEmpty(),
        remark.value,
        comboKey,
        selectPizzaSizeGroupItem.value?.size_id.orEmpty(),
        toppingKey,
        modifierKey
    ).joinToString("|")
}

/**
 * Group_type 0 counts toward maxSelectCount, and the other types count toward min_select_count,
 * with null treated as 0. The result never drops below zero. Example: min 2 with 3 picked gives 0.
 */
fun ShopCartModel.getComboNotYetCustomCount(dishComboModel: DishComboModel): Int {
    if (dishComboModel.group_type == 0) {
        return maxOf(dishComboModel.maxSelectCount() - getSelectComboQuantity(dishComboModel), 0)
    }
    return maxOf((dishComboModel.min_select_count ?: 0) - getSelectComboQuantity(dishComboModel), 0)
}

/**
 * 套餐单份价格（基础价 + 各已选子商品加价 × 数量）。
 * [getComboTotalPrice] 在此基础上乘以套餐份数。
 */
private fun ShopCartModel.getComboOnePrice(isCardPrice: Boolean = true): Long {
    val comboPrice = dishModel.combo_price
    val base = if (comboPrice != null) comboPrice.getSalePrice(isCardPrice) else 0L // 套餐基础价
    var flowUpPrice = 0L
    // Each picked product adds its unit surcharge times its saleNum. Null product lists add
    // nothing.
    selectProductMap.forEach { (_, productList) ->
        productList?.forEach { product ->
            flowUpPrice += product.comboProductUnitSurcharge(isCardPrice) * product.saleNum.value
        }
    }
    return base + flowUpPrice
}

/**
 * 套餐内披萨面板里单款披萨的价格：在独立的 [scratchCart] 上标记为组合内披萨并同步加价后计算。
 */
fun ShopCartProductModel.getComboPizzaBuilderPanelPrice(
    scratchCart: ShopCartModel,
    isCardPrice: Boolean = true
): Long {
    // The flag and the synced surcharge stay set on scratchCart after the call returns. The price
    // is then read from that same scratchCart.
    scratchCart.comboNestedPizza = true
    scratchCart.syncComboNestedPriceDiff(this)
    return scratchCart.getPizzaBuilderOneItemPrice(isCardPrice)
}

/** 组合内子商品展示的加价文本 */
fun ShopCartModel.getComboProductCardPriceText(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
    isCardPrice: Boolean = true
): String {
    val isSelected = isProductSelected(dishComboModel, product)

    // A pizza-builder product shows a label only once it is picked. A zero surcharge still shows
    // the formatted zero, because this branch does not return "" for 0.
    if (product.isPizzaBuilder()) {
        if (!isSelected) return ""
        val price = selectedComboProductSurcharge(dishComboModel, product, isCardPrice)
        return formatComboNestedPizzaPrice(price)
    }

    // Products that are not picked show their listed priceDiff. Products that are picked show
    // their actual surcharge. In both cases a zero gives an empty label.
    if (!isSelected) {
        val price = product.priceDiff()
        if (price == 0L) return ""
        return formatComboNestedPizzaPrice(price)
    }

    val price = selectedComboProductSurcharge(dishComboModel, product, isCardPrice)
    if (price == 0L) return ""
    return formatComboNestedPizzaPrice(price)
}

private fun ShopCartModel.getComboTotalPrice(isCardPrice: Boolean = true): Long {
    // Example: a base of 1000 plus one product at 200 × 2 gives 1400 per combo. With a saleNum of
    // 3, the total is 4200.
    return getComboOnePrice(isCardPrice) * (saleNum.value).toLong()
}


/*
 * Builds default modifier selections for cart items and works out pizza topping prices. Each
 * default-selection builder maps every add-on group id to a Compose state list of (value index,
 * quantity) pairs, pre-filled with in-stock default values. getCustomNew uses the combo-product
 * builder to create a fresh cart item. getHighestPricedPortion gathers topping selections, applies
 * free toppings and totals each portion, while getFreeUnitKeys ranks grouped topping units to pick
 * which ones go free.
 */
/**
 * Returns a new item with this item's combo and product but default selections rather than copies
 * of the current ones; isEdit is passed through unchanged.
 */
fun ShopCartProductModel.getCustomNew(saleNum: Int, isEdit: Boolean = false): ShopCartProductModel {
    return ShopCartProductModel(
        mutableStateOf(saleNum),
        dishComboModel,
        product,
        product.getDefaultSelectModifierAddonMap().toMutableMap(),
        isEdit
    ).also {
        // Runs inside also, so the item is returned with its pizza selection already set up.
        if (it.product.isPizzaBuilder()) {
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
    getExtraNeedingPrice(saleNum.value, true)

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
                minSort = entriesInUnit.minOf { it.itemSort },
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


/*
 * Computes selection counts, limits, prices and display text for a dish customisation cart: plain
 * dishes, combos built from product groups, and pizza builders with toppings split into portions.
 * Pizza topping picks live in selectToppingToppingMap under keys built by getPizzaPortionKey, and
 * the counting helpers split those keys apart again. All combo helpers read selectProductMap under
 * the group's getShopCartKey. As a result, getProductCannotSelect and getSubtractClick both rest
 * on getSelectProductQuantity. Product text goes through buildScratchPizzaCart for pizza builders
 * and through getSelectExtraOptionsShowText for everything else.
 */
/**
 * Callers take the text before the first underscore as the topping id, so this format must stay in
 * step with them; topping id 7 with portion value 2 gives "7_2".
 */
fun getPizzaPortionKey(topping: ExtraModel, pizzaPortion: PizzaPortion): String =
    "${topping.id}_${pizzaPortion.value}"

/**
 * Type 1 gives halves and type 2 gives quarters; null or any other value gives a single WHOLE
 * portion.
 */
fun getPizzaPortions(portionType: Int?): List<PizzaPortion> =
    when (portionType) {
        1 -> listOf(PizzaPortion.LEFT, PizzaPortion.RIGHT)
        2 -> listOf(
            PizzaPortion.TOP_LEFT, PizzaPortion.TOP_RIGHT,
            PizzaPortion.BOTTOM_LEFT, PizzaPortion.BOTTOM_RIGHT
        )
        else -> listOf(PizzaPortion.WHOLE)
    }

/**
 * Returns the number of distinct topping/option pairs across all portions, paired with whether
 * that number exceeds the chosen size's max_topping_capacity. For example, keys "5_1" and "5_2"
 * that both hold option 3 collapse to a single "5_3" and count once. A null or non-positive
 * capacity never reports over capacity.
 */
fun ShopCartModel.getPizzaToppingCapacityStatus(): Pair<Int, Boolean> {
    // 同一配料在多个分区只计一次
    val count = selectToppingToppingMap.entries
        .flatMap { entry ->
            val toppingId = entry.key.substringBefore("_")
            // The first element of each pair is the option index; a null value list adds nothing.
            entry.value?.map { "${toppingId}_${it.first}" } ?: emptyList()
        }
        .distinct()
        .size
    val capacity = selectPizzaSizeGroupItem.value?.max_topping_capacity
    val isOverCapacity = capacity != null && capacity > 0 && count > capacity
    return Pair(count, isOverCapacity)
}

/**
 * Non-pizza products get an empty list.
 */
fun ShopCartProductModel.getPizzaToppingShowLines(): List<PortionToppingLine> {
    if (!product.isPizzaBuilder()) return emptyList()
    return buildScratchPizzaCart().getToppingShowLines()
}

/**
 * Applies only to group_type 1: a product is blocked once the group total reaches maxSelectCount
 * and this product has none selected, so items already chosen stay adjustable.
 */
fun ShopCartModel.getProductCannotSelect(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
): Boolean =
    dishComboModel.group_type == 1 &&
        getAllSelectProductQuantity(dishComboModel) >= dishComboModel.maxSelectCount() &&
        getSelectProductQuantity(dishComboModel, product) <= 0

/**
 * Uses a price list when the needing enables multi-price or dual pricing applies; dual pricing
 * takes precedence and picks its list by isCardPrice. An index past the end falls back to the last
 * entry, so [100, 150] with index 3 gives 150. A null or empty list falls back to sale_price.
 */
fun ExtraNeedingValue.getSalePrice(
    selectSkuIndex: Int,
    needing: ExtraModel,
    isCardPrice: Boolean = true,
): Long {
    val defaultSalePrice = sale_price ?: 0L
    if (needing.enable_multi_price == true || hasDualPrice()) {
        val useList = if (hasDualPrice()) {
            getSalePriceList(isCardPrice)
        } else {
            sale_price_list
        }
        if (!useList.isNullOrEmpty()) {
            return if (useList.size > selectSkuIndex) {
                useList[selectSkuIndex]
            } else {
                useList.last()
            }
        }
    }
    return defaultSalePrice
}

/**
 * Puts the modifier text first, dropped when empty, then each topping line, all joined with the
 * same separator.
 */
fun ShopCartProductModel.getSelectComboProductShowText(): String {
    if (!product.isPizzaBuilder()) return getSelectExtraOptionsShowText()
    val cart = buildScratchPizzaCart()
    return (listOfNotNull(
        cart.getPizzaModifierShowText(false).takeIf { it.isNotEmpty() },
    ) + cart.getToppingShowLines().map { it.text }).joinToString("   /   ")
}

fun ShopCartModel.getSelectComboQuantity(dishComboModel: DishComboModel): Int {
    val key = dishComboModel.getShopCartKey()
    // Sums saleNum over every product in the group; a group missing from the map gives 0.
    return selectProductMap[key]?.sumOf { it.saleNum.value } ?: 0
}

/**
 * For non-combo dishes, collects SKU spec names, single-choice option names, and multi-choice
 * names with an optional price and count, such as "Cheese ($1.00) ×2". For pizza builders the
 * collected list is dropped and the pizza modifier text is returned instead.
 */
fun ShopCartModel.getSelectExtraOptionsShowText(
    isShowNeedingPrice: Boolean = true,
): String {
    val list = mutableListOf<String>()
    val dish = dishModel
    if (!dish.isCombo()) {
        //特殊sku
        selectSkuAttributes.forEach { indexValue ->
            if (dish.sku_list?.getOrNull(indexValue) != null) {
                val value = dish.sku_list?.getOrNull(indexValue)
                // Spec names for which isDefaultLanguageValue is true are left out.
                if (!LocaleUtil.isDefaultLanguageValue(value?.spec?.name.orEmpty())) {
                    value?.spec?.name?.let(list::add)
                }
            }
        }

        //选择的aos加价单选
        mutableListOf<ExtraModel>().apply {
            addAll(dish.modifierAddOnsOptionList())
            addAll(otherExtraOptionList)
        }.forEach {
            // pair.first indexes into it.values; an out-of-range index is skipped silently.
            if (selectExtraOptionMap.containsKey(it.id)) {
                selectExtraOptionMap[it.id]?.forEach { pair ->
                    it.values?.getOrNull(pair.first)?.name?.let(list::add)
                }
            }
        }

        //选择的aos加价多选
        mutableListOf<ExtraModel>().apply {
            addAll(dish.modifierAddOnsNeedingList())
            addAll(otherExtraNeedingList)
        }.forEach {
            if (selectExtraNeedingMap.containsKey(it.id)) {
                selectExtraNeedingMap[it.id]?.forEach { pair ->
                    it.values?.getOrNull(pair.first)?.let { value ->
                        val valueName = value.name
                        // The quantity suffix appears only when more than one is chosen.
                        val countStr = if (pair.second > 1) " ×${pair.second}" else ""
                        val priceStr = if (isShowNeedingPrice) {
                            // The price follows the first selected SKU index, at card price.
                            val valuePrice = value
                                .getSalePrice(
                                    selectSkuIndex = getSelectSkuIndex(),
                                    isCardPrice = true,
                                    needing = it
                                )
                            " (${PriceFormatter.formatCurrency(valuePrice)})"
                        } else {
                            ""
                        }
                        val text = "$valueName$priceStr$countStr"
                        list.add(text)
                    }
                }
            }
        }
    }
    // The pizza builder check comes after the list is built, so for those dishes the list contents
    // are ignored.
    return if (dish.isPizzaBuilder()) {
        getPizzaModifierShowText(isShowNeedingPrice)
    } else if (list.isNotEmpty()) {
        list.joinToString(separator = "   /   ")
    } else {
        ""
    }
}

fun ShopCartProductModel.getSelectPizzaShowText(): String =
    buildScratchPizzaCart().getPizzaModifierShowText(false)

fun ShopCartModel.getSelectProductQuantity(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
): Int {
    val key = dishComboModel.getShopCartKey()
    val list = selectProductMap[key]
    // Pizza builders in group_type 1 groups match on comboPizzaSpuKey, so differently configured
    // copies of the same pizza add up together; every other product matches by id.
    val matchingItems = if (dishComboModel.group_type == 1 && product.isPizzaBuilder()) {
        val pizzaKey = product.comboPizzaSpuKey()
        list?.filter {
            it.product.isPizzaBuilder() && it.product.comboPizzaSpuKey() == pizzaKey
        }
    } else {
        list?.filter { it.product.id == product.id }
    }
    return matchingItems?.sumOf { it.saleNum.value } ?: 0
}

/**
 * 获取所有选择的产品
 */
fun ShopCartModel.getSelectShopCartProductModels(): List<ShopCartProductModel> {
    val result = mutableListOf<ShopCartProductModel>()
    // Results follow combo_group_list order; groups absent from the map are skipped and
    // zero-quantity entries are filtered out.
    dishModel.combo_group_list?.forEach {
        val shopCartKey = it.getShopCartKey()
        val group = selectProductMap[shopCartKey]
            ?.filter { product -> product.saleNum.value > 0 }
        group?.forEach { product -> result.add(product.deepCopy()) }
    }
    return result
}

/**
 * 获取目前选择的商品SKU
 */
fun ShopCartModel.getSelectSkuIndex(): Int = selectSkuAttributes.firstOrNull() ?: 0

/** 当前选中 SKU 的售价；没有 SKU 时返回 0。 */
fun ShopCartModel.getSelectedSkuCardPrice(): Long {
    if (dishModel.sku_list == null) return 0L
    // An out-of-range index or a missing price gives 0.
    val sku = dishModel.sku_list?.getOrNull(selectSkuAttributes.firstOrNull() ?: 0)
    return sku?.getSalePrice() ?: 0L
}

fun ShopCartModel.getSkuId(): String {
    var skuId = ""
    // The last selected attribute wins, and an out-of-range index resets the id to ""; with no
    // attributes the result is "".
    selectSkuAttributes.forEach {
        skuId = dishModel.sku_list?.getOrNull(it)?.id ?: ""
    }
    return skuId
}

/**
 * Returns how many more picks a builder step needs to reach min_choose, never below 0; for
 * example, min 3 with 1 picked gives 2. Type 2 adds up quantities (pair.second) in
 * selectToppingModifierMap, while type 3 counts distinct option indices across that topping's
 * portions.
 */
fun ShopCartModel.getStepItemNotSelectCount(
    stepItem: PizzaBuilderStepItem,
): Int {
    return when (stepItem.group_type) {
        2 -> {
            val min = stepItem.extra_option?.choose_limit?.min_choose ?: 0
            if (min <= 0) {
                0
            } else {
                val selected = selectToppingModifierMap[stepItem.extra_option?.id]
                    ?.fold(0) { acc, pair -> acc + pair.second } ?: 0
                (min - selected).coerceAtLeast(0)
            }
        }
        3 -> {
            val min = stepItem.topping?.choose_limit?.min_choose ?: 0
            if (min <= 0) {
                0
            } else {
                // 统计该配料各分区中已选的不同选项数
                val selected = selectToppingToppingMap.entries
                    .filter { it.key.startsWith("${stepItem.topping?.id}_") }
                    .flatMap { it.value?.map { value -> value.first } ?: emptyList() }
                    .distinct()
                (min - selected.size).coerceAtLeast(0)
            }
        }
        else -> 0
    }
}

fun ShopCartModel.getSubtractClick(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
): Boolean {
    // The minus control is active only for group_type 1 with repeats allowed, a product with no
    // modifier add-ons, and at least one already selected.
    return dishComboModel.group_type == 1 && dishComboModel.allow_repeat_select == true &&
        product.modifierAddOnsList().isEmpty() &&
        getSelectProductQuantity(dishComboModel, product) > 0
}


/*
 * Builds a temporary ShopCartModel for a dish and answers pricing and display questions about that
 * cart's pizza toppings and combo items. getTempShopCartModel wraps its inputs in Compose state
 * and fills the default extra, topping and modifier selections. For combos, it also preselects
 * child products. The other functions read that cart's selectToppingToppingMap, which maps
 * topping-and-portion keys to lists of (itemIndex, selection) pairs, and the dish's
 * template_pricing_rule. They return multipliers, chosen levels and portions, display lines and
 * flags for whether card and non-card prices differ.
 */
fun getTempShopCartModel(saleNum: Int, dishModel: DishModelEntity,selectAttributeIndex:Int,seatNumber:String?,dualPriceModel: DualPriceModel?): ShopCartModel {
    // The parameter is shadowed by a state holder, so later edits to the cart's saleNum recompose
    // observers instead of changing a plain Int.
    val saleNum = mutableStateOf(saleNum)
    val selectedAttributeIndex = mutableStateListOf(selectAttributeIndex)
    // is_retail is the string "0" while the scale summary setting is visible, and "1" otherwise;
    // it is read once here and does not follow later setting changes.
    val isRetailState = mutableStateOf(if (ScaleState.weightConversionEnabled.value) "0" else "1")
    val selectExtraOptionMap = dishModel.getDefaultSelectExtraOptionMap()
    val selectExtraNeedingMap = dishModel.getDefaultSelectExtraNeedingMap()
    val selectToppingToppingMap = dishModel.getPizzaDefaultSelectToppingMap()
    val selectToppingModifierMap = dishModel.getPizzaDefaultSelectModifierMap()

    val shopCartModel = ShopCartModel(
        saleNum = saleNum,
        dishModel = dishModel,
        selectExtraNeedingMap = selectExtraNeedingMap.toMutableMap(),
        selectExtraOptionMap = selectExtraOptionMap.toMutableMap(),
        selectSkuAttributes = selectedAttributeIndex,
        dualPriceModel = dualPriceModel,
        is_retail = isRetailState,
        seatNumber = seatNumber,
        selectToppingToppingMap = selectToppingToppingMap.toMutableMap(),
        selectToppingModifierMap = selectToppingModifierMap.toMutableMap(),
    )
    // Runs only after the model exists, because syncOpenPriceFromSelectedSku is a method on it and
    // reads the selected SKU index set above.
    if (BooleanUtils.isTrue(dishModel.is_open_price)) {
        shopCartModel.syncOpenPriceFromSelectedSku()
    }
    // 组合菜品：按 combo_group_list 预选中可预选且 quantity>0 的子菜
    if (dishModel.isCombo()) {
        dishModel.combo_group_list?.forEach { group ->
            group.products?.forEach { product ->
                if (product.canPreSelectInCombo(group) && product.quantity > 0) {
                    // getOrPut creates one list per group key on first use, so several preselected
                    // products from the same group append to the same list.
                    val groupKey = group.getShopCartKey()
                    // Pizza-builder children get initPizzaSelection before insertion, so their
                    // topping state exists before anything reads it.
                    shopCartModel.selectProductMap.getOrPut(groupKey) { mutableStateListOf() }?.add(
                        ShopCartProductModel(
                            saleNum = mutableStateOf(product.quantity),
                            dishComboModel = group,
                            product = product,
                            selectModifierAddonMap = product.getDefaultSelectModifierAddonMap().toMutableMap()
                        ).let { m -> if (product.isPizzaBuilder()) { m.initPizzaSelection(); m } else m }
                    )
                }
            }
        }
    }
    return shopCartModel
}

// ---------- 多价相关 ----------


/**
 * 获取指定 topping 已选 level 的数量乘数（无倍率时返回 1）
 */
private fun ShopCartModel.getToppingLevelMultiplier(levelId: String?): BigDecimal {
    // Each missing piece, whether the level id, the rule, the matching option or its multiplier,
    // returns 1, so the multiplier leaves a price unchanged when multiplied in.
    if (levelId == null) return ONE
    val rule = dishModel.template_pricing_rule ?: return ONE
    val option = rule.topping_quantity_options?.find { it.id == levelId } ?: return ONE
    val m = option.multiplier ?: return ONE
    // Builds the BigDecimal from the multiplier's string form, so a multiplier of 1.5 becomes
    // exactly 1.5 rather than a binary approximation.
    return BigDecimal(m.toString())
}

/**
 * 获取指定 portion 下的 portion multiplier（按 portion_type 与 portion 匹配，未匹配时返回 1）
 */
private fun ShopCartModel.getToppingPortionMultiplier(portion: PizzaPortion): BigDecimal {
    val rule = dishModel.template_pricing_rule ?: return ONE
    val list = rule.portion_multipliers ?: return ONE
    // A missing portion_type counts as 0, and a multiplier entry must match both this type and the
    // converted portion; for example, type 1 with no entry for that portion yields 1.
    val portionType = rule.portion_type ?: 0
    val portionInt = pizzaPortionToMultiplierPortion(portion, portionType) ?: return ONE
    val pm = list.find { it.portion_type == portionType && it.portion == portionInt } ?: return ONE
    val m = pm.multiplier ?: return ONE
    return BigDecimal(m.toString())
}

/**
 * 获取某 topping 在所有 portion 下选过的 levelId 一致时返回该 levelId，否则 null
 * @param selectPortions 当前选中的 portion 列表
 */
fun ShopCartModel.getToppingSelectLevelId(
    topping: ExtraModel,
    selectPortions: List<PizzaPortion>,
    itemIndex: Int
): String? {
    // Collects, per selected portion, the level id stored for this itemIndex; portions with no
    // stored selection are dropped.
    val levelIds = selectPortions.mapNotNull { portion ->
        val key = getPizzaPortionKey(topping, portion)
        val map = selectToppingToppingMap[key] ?: return@mapNotNull null
        map.find { first -> first.first == itemIndex }?.second?.level_id
    }
    // If any portion lacks a selection, the sizes differ and the result is null.
    if (levelIds.size != selectPortions.size) return null
    // Two portions at levels "a" and "a" give "a"; levels "a" and "b" give null.
    if (levelIds.toSet().size != 1) return null
    return levelIds.first()
}

/**
 * 获取某个 topping 在指定 itemIndex 乘积项下选过的所有份量（portion）
 * @param topping 目标配料
 * @param itemIndex 乘积项下标
 * @return 该配料被添加过的所有份量列表。未添加过返回 null
 */
fun ShopCartModel.getToppingSelectPortions(
    topping: ExtraModel,
    itemIndex: Int
): List<PizzaPortion>? {
    // Keeps entries whose key starts with the topping id plus "_" and whose pair list holds this
    // itemIndex.
    val entries = selectToppingToppingMap.entries.filter { entry ->
        entry.key.startsWith(topping.id + "_") &&
            entry.value?.any { it.first == itemIndex } == true
    }
    val portions = entries.mapNotNull { entry ->
        val portionValue = entry.key.substringAfter(topping.id + "_")
        PizzaPortion.fromValue(portionValue)
    }
    // An empty result becomes null so callers can tell "never added" apart from a list.
    return portions.takeIf { it.isNotEmpty() }
}

/** 按 portion_type 对份量排序，再生成每个份量的配料摘要行 */
fun ShopCartModel.getToppingShowLines(): List<PortionToppingLine> {
    if (selectToppingToppingMap.isNullOrEmpty()) return emptyList()
    val grouped = getAllToppingSelectionsGroupByPortion()
    val rule = dishModel.template_pricing_rule
    val portionType = rule?.portion_type ?: 0
    val qualityOptions = rule?.topping_quantity_options
    // Portion types 1 and 2 take their order from PizzaPortionFormatter; any other type uses a
    // constant key.
    val sortKey: (PizzaPortion) -> Int? = when (portionType) {
        1 -> { p -> PizzaPortionFormatter.sortKeyForType1(p) }
        2 -> { p -> PizzaPortionFormatter.sortKeyForType2(p) }
        else -> { _ -> 0 }
    }
    // Type 0 keeps the grouping's own order, with no sorting.
    val sortedGroup = if (portionType != 0) {
        grouped.toSortedMap { a, b -> compareValues(sortKey(a), sortKey(b)) }
    } else grouped
    return sortedGroup.map { (portion, triples) ->
        PortionToppingLine(portion, getToppingShowText(triples, qualityOptions))
    }
}

fun ShopCartModel.getToppingShowText(
    triples: List<Triple<PizzaBuilderStepItem, Int, SelectExtraValueModel>>,
    quantityOptions: List<ToppingQuantityOptionModel>?
): String = triples.mapNotNull { (stepItem, valueIndex, selectValue) ->
    val topping = stepItem.topping ?: return@mapNotNull null
    val value = topping.values?.getOrNull(valueIndex) ?: return@mapNotNull null
    // A level counts as non-default when quantityOptions is null or no option matches level_id.
    val isDefault = quantityOptions?.find { it.id == selectValue.level_id }?.is_default ?: false
    // A non-default level with a non-blank name is appended in parentheses, for example
    // "Cheese(Extra)"; labels are joined as "Cheese(Extra)   /   Ham".
    value.name + if (!isDefault) quantityOptions?.find { it.id == selectValue.level_id }?.text.takeIf { !it.isNullOrBlank() }?.let { "($it)" } ?: "" else ""
}.joinToString("   /   ")

// ---------- 双价 ----------

private fun ShopCartModel.hasComboDualPrice(): Boolean {
    // Combo-level dual pricing alone is enough to return true.
    val comboPriceDual = dishModel.combo_price?.hasDualPrice() == true
    // Flattens the selected products of all groups, treating null lists as empty.
    val productList = selectProductMap.values.flatMap { it ?: emptyList() }
    val productDual = productList.any { p ->
        if (p.product.isPizzaBuilder()) {
            p.hasSelectedPizzaDualPrice()
        } else {
            // For non-pizza products, each selected pair's first value is an index; the value at
            // that index in the add-on option whose id is the map key is checked for a dual price.
            val addonOptions = p.product.modifierAddOnsList()
            p.selectModifierAddonMap.any { (addonId, pairs) ->
                val opt = addonOptions.firstOrNull { it.id == addonId }
                pairs.orEmpty().any { pair -> opt?.values?.getOrNull(pair.first)?.hasDualPrice() == true }
            }
        }
    }
    return comboPriceDual || productDual
}

fun ShopCartModel.hasComboNotYetCustom(): Boolean {
    // Without a group list the combo has nothing to customise.
    val groupList = dishModel.combo_group_list ?: return false
    return groupList.any { getComboNotYetCustomCount(it) > 0 }
}

/**
 * 在临时购物车上同步 combo 内嵌 pizza 的价格差后，比较卡价与非卡价是否不同
 */
fun ShopCartProductModel.hasComboPizzaBuilderPanelDualPrice(scratchCart: ShopCartModel): Boolean {
    // This mutates the caller's scratch cart, so pass a cart used only for this check.
    scratchCart.comboNestedPizza = true
    // Price differences from this product's nested pizza must be synced before both prices are
    // read, or the comparison would use stale totals.
    scratchCart.syncComboNestedPriceDiff(this)
    // Computes the one-item price with the flag true and with it false; any difference means the
    // panel shows two prices.
    val cardWhole = scratchCart.getPizzaBuilderOneItemPrice(true)
    val cardWrong = scratchCart.getPizzaBuilderOneItemPrice(false)
    return cardWhole != cardWrong
}


/*
 * Answers questions about what a customer has picked for a cart line: whether the price needs a
 * cash-or-card choice (dual price), whether pizza builder steps and combo modifiers are complete,
 * and whether a combo product counts as selected. Dual-price checks go first to pizza builder
 * logic, then to combo logic, then to open-price, extra and SKU checks. Pizza checks read the
 * shared selection maps selectToppingToppingMap and selectToppingModifierMap, where each pair's
 * first element is an index into the option's values list. initPizzaSelection fills those maps
 * with defaults only when they are empty.
 */
fun ShopCartModel.hasDualPrice(): Boolean {
    // Pizza builder is tested before combo, so a dish that matches both takes the pizza path.
    if (this.dishModel.isPizzaBuilder()) {
        return hasPizzaDualPrice()
    }
    if (this.dishModel.isCombo()) {
        return hasComboDualPrice()
    }
    // 现金开价和刷卡开价都已填写
    if ((openPriceCash.value.length > 0) &&
        (openPriceCard.value.length > 0)
    ) {
        return true
    }
    // 选中的 Extra 值中是否有双价
    val hasDualPopulationExtra = selectedExtraNeedingModel().any { extra ->
        extra.values?.any { it.hasDualPrice() } == true
    }
    // 未填写基础开价且商品不是 open-price 时，才检查所选 SKU 是否为双价
    val needsCurrencySelection = openPriceBase.value.length == 0 &&
        !(this.dishModel.is_open_price ?: false)
    return if (needsCurrencySelection) {
        // With no SKU attributes selected, SKU index 0 is checked; an index past the list yields
        // false.
        val skuDual = dishModel.sku_list?.getOrNull(selectSkuAttributes.lastOrNull() ?: 0)?.hasDualPrice() == true
        skuDual || hasDualPopulationExtra
    } else {
        hasDualPopulationExtra
    }
}

/** Pizza builder：Size 的 SKU 或任一选中的 Topping/Modifier 为双价时返回 true */
private fun ShopCartModel.hasPizzaDualPrice(): Boolean {
    selectPizzaSizeGroupItem.value?.size_id
    // size sku 本身有双价
    if (selectPizzaSizeGroupItem.value?.sku?.hasDualPrice() == true) return true
    // With no builder steps, only the size SKU checked above can make the pizza dual.
    val steps = this.dishModel.pizza_builder_steps ?: return false
    for (step in steps) {
        for (item in step.items ?: continue) {
            when (item.group_type) {
                // group_type=3: 选项在 topping 上
                3 -> {
                    val topping = item.topping ?: continue
                    val groupId = topping.id ?: continue
                    val toppingMap = selectToppingToppingMap
                    if (toppingMap.isEmpty()) continue
                    for ((key, selectedList) in toppingMap) {
                        // Topping keys are prefixed by the group id and an underscore, so group
                        // "7" matches key "7_1" but not "70_1".
                        if (!key.startsWith(groupId + "_")) continue  // 只看属于该分组的 key
                        if (selectedList.isNullOrEmpty()) continue
                        for ((idx, _) in selectedList) {
                            // An out-of-range index gives a null value and is skipped rather than
                            // failing.
                            val value = topping.values?.getOrNull(idx)
                            // 按尺寸的价格有双价
                            if (value?.size_prices?.any { it.hasDualPrice() } == true) return true
                            // 值本身有双价
                            if (value?.hasDualPrice() == true) return true
                        }
                    }
                }
                // group_type=2: 选项在 extra_option 上
                2 -> {
                    val extraOption = item.extra_option ?: continue
                    val key = extraOption.id ?: continue
                    // Modifier selections are keyed directly by the extra option id, with no
                    // prefix matching.
                    val selectedList = selectToppingModifierMap[key] ?: continue
                    if (selectedList.isEmpty()) continue
                    for ((idx, _) in selectedList) {
                        val value = extraOption.values?.getOrNull(idx)
                        // 按尺寸的价格有双价
                        if (value?.size_prices?.any { it.hasDualPrice() } == true) return true
                        // 值本身有双价
                        if (value?.hasDualPrice() == true) return true
                    }
                }
            }
        }
    }
    return false
}

/** 购物车商品的 pizza 选择中是否含双价（Size 的 SKU 或选中的配料） */
private fun ShopCartProductModel.hasSelectedPizzaDualPrice(): Boolean {
    if (selectPizzaSizeGroupItem.value?.sku?.hasDualPrice() == true) return true
    val steps = this.product.pizza_builder_steps ?: return false
    for (step in steps) {
        for (item in step.items ?: continue) {
            when (item.group_type) {
                3 -> {
                    val topping = item.topping ?: continue
                    val groupId = topping.id ?: continue
                    val toppingMap = selectToppingToppingMap
                    if (toppingMap.isEmpty()) continue
                    for ((key, selectedList) in toppingMap) {
                        if (!key.startsWith(groupId + "_")) continue
                        if (selectedList.isNullOrEmpty()) continue
                        for ((idx, _) in selectedList) {
                            val value = topping.values?.getOrNull(idx)
                            if (value?.size_prices?.any { it.hasDualPrice() } == true) return true
                            if (value?.hasDualPrice() == true) return true
                        }
                    }
                }
                2 -> {
                    val extraOption = item.extra_option ?: continue
                    val key = extraOption.id ?: continue
                    val selectedList = selectToppingModifierMap[key] ?: continue
                    if (selectedList.isEmpty()) continue
                    for ((idx, _) in selectedList) {
                        val value = extraOption.values?.getOrNull(idx)
                        if (value?.size_prices?.any { it.hasDualPrice() } == true) return true
                        if (value?.hasDualPrice() == true) return true
                    }
                }
            }
        }
    }
    return false
}

fun ShopCartProductModel.initPizzaSelection() {
    if (product.isPizzaBuilder()) {
        lockPizzaSizeFromSku()
        // Defaults are applied only to empty maps, so calling this again keeps the customer's
        // existing picks.
        if (selectToppingModifierMap.isEmpty()) {
            selectToppingModifierMap.putAll(product.getPizzaDefaultSelectModifierMap())
        }
        if (selectToppingToppingMap.isEmpty()) {
            selectToppingToppingMap.putAll(product.getPizzaDefaultSelectToppingMap())
        }
    }
}

fun ShopCartModel.isAllPizzaBuilderStepsCompleted(): Boolean {
    // A dish without builder steps counts as complete.
    return dishModel.pizza_builder_steps?.all { isPizzaBuilderStepCompleted(it) } ?: true
}

fun DishComboProductModel.isAllRequiredModifierSelected(
    selectModifierAddonMap: Map<String, SnapshotStateList<Pair<Int, Int>>>
): Boolean {
    return this.modifierAddOnsList().all { addon ->
        val minChoose = addon.choose_limit.min_choose
        // An addon counts as satisfied when min_choose is zero or less, or when no value is
        // "in_stock"; an empty values list also passes, but a null list falls through to the count
        // check.
        if (minChoose <= 0 || addon.values?.all {  it.stock_status != "in_stock" } == true) {
            true
        } else {
            (selectModifierAddonMap[addon.id]?.sumOf { it.second } ?: 0) >= minChoose
        }
    }
}

fun ShopCartModel.isPizzaBuilderStepCompleted(step: PizzaBuilderStep): Boolean {
    return when (step.step_type) {
        // A size step is complete once any size group item is chosen.
        1 -> selectPizzaSizeGroupItem.value != null
        2 -> {
            // 全部选项都已下架时视为完成，否则每个选项都需选满
            val allDelisted = step.items?.all {
                val stockStatus = it.extra_option?.stock_status ?: it.topping?.stock_status
                stockStatus == "delisted"
            } == true
            // The elvis binds before the OR, so null items also complete the step; otherwise every
            // item must have zero unselected slots.
            allDelisted || step.items?.all { getStepItemNotSelectCount(it) == 0 } ?: true
        }
        else -> true
    }
}

fun ShopCartModel.isPizzaBuilderStepSize(index: Int): Boolean {
    // An index outside the step list returns false.
    return dishModel.pizza_builder_steps?.getOrNull(index)?.step_type == 1
}

fun ShopCartProductModel.isPizzaSelectionCompleted(): Boolean {
    if (!product.isPizzaBuilder()) return true
    // The pizza is complete only when every step passes on the cart built here and the second
    // value of the topping capacity status is false.
    val pizzaShopCart = buildScratchPizzaCart()
    return pizzaShopCart.isAllPizzaBuilderStepsCompleted() &&
            !pizzaShopCart.getPizzaToppingCapacityStatus().second
}

fun ShopCartModel.isProductSelected(
    dishComboModel: DishComboModel,
    product: DishComboProductModel
): Boolean {
    val select = getSelectProductQuantity(dishComboModel, product)
    return when (dishComboModel.group_type) {
        // Group type 0 needs at least the product's quantity; every other group type needs just
        // one.
        0 -> select >= product.quantity
        else -> select > 0
    }
}


/*
 * Extension functions that rebuild and read back a cart's pizza-builder and modifier selections.
 * restoreComboProductPizzaFromOrder turns an order's option and needing values into (id, quantity)
 * pairs and replays them through restorePizzaBuilderData on a scratch ShopCartModel. It then
 * copies that pizza state onto the combo product and resolves the product by size.
 * restorePizzaBuilderData fills, in order, the size selection, the per-portion topping map and the
 * modifier map from the dish's builder steps. selectExtraOptions converts selectExtraOptionMap
 * back into ExtraParamsModel entries, and every stored pair refers to a position in a model's
 * values list.
 */
/**
 * Drops the entries for this item index from each listed portion's topping list. Keys with no list
 * are skipped, and lists left empty stay in the map.
 */
fun ShopCartModel.removeTopping(topping: ExtraModel, portions: List<PizzaPortion>, itemIndex: Int) {
    portions.forEach { portion ->
        selectToppingToppingMap[getPizzaPortionKey(topping, portion)]?.removeAll { it.first == itemIndex }
    }
}

fun ShopCartProductModel.restoreComboProductPizzaFromOrder(
    skuId: String?,
    toppingList: List<ExtraTopping>?,
    orderExtraOptions: List<ExtraOptions>?,
    orderExtraNeedings: List<ExtraNeeding>?,
) {
    // Products that are not pizza builders are left unchanged.
    if (!product.isPizzaBuilder()) return
    val extraOptionsQuantity = orderExtraOptions
        ?.flatMap { it.values }
        ?.map { it.id to it.getQuantity() }
    val extraNeedingsQuantity = orderExtraNeedings
        ?.flatMap { it.values }
        ?.map { it.id to it.getQuantity() }
    // A null or blank skuId falls back to the product's own sku_id.
    val skuIdValue = skuId?.takeIf { it.isNotBlank() } ?: product.sku_id
    val sizeIdValue = product.lockedPizzaSizeId()
    // The restore writes into a separate cart built from the product's pizza dish model, and
    // applyPizzaStateFrom then copies that state onto this product.
    val scratchCart = ShopCartModel(dishModel = product.toPizzaDishModelEntity())
    scratchCart.restorePizzaBuilderData(
        skuIdValue,
        toppingList,
        extraOptionsQuantity,
        extraNeedingsQuantity,
        sizeIdValue
    )
    applyPizzaStateFrom(scratchCart)
    // When the restore matched no size by sku or size id, lockPizzaSizeFromSku(true) gets a chance
    // to set one before the size id is read.
    if (selectPizzaSizeGroupItem.value == null) {
        lockPizzaSizeFromSku(true)
    }
    val lockedSizeItem = selectPizzaSizeGroupItem.value
    // A selected size item's size_id takes precedence, and the locked size id is used only when
    // nothing is selected.
    val finalSizeId = lockedSizeItem?.size_id ?: sizeIdValue
    if (!finalSizeId.isNullOrBlank()) {
        // Resolve the product to the selected pizza size.
        product = product.resolveByPizzaSizeId(dishComboModel, finalSizeId)
    }
}

fun ShopCartModel.restorePizzaBuilderData(
    skuId: String?,
    toppingList: List<ExtraTopping>?,
    selectExtraOption: List<Pair<String, Int>>?,
    selectExtraNeeding: List<Pair<String, Int>>?,
    sizeId: String? = null
) {
    val pizzaSteps = dishModel.pizza_builder_steps
    val selectQuantity = dishModel.template_pricing_rule?.topping_quantity_options
    // Without builder steps nothing is restored, not even the defaults.
    if (pizzaSteps != null) {
        // Defaults go in first, so restored toppings are appended to the default list under the
        // same key rather than replacing it.
        selectToppingToppingMap.putAll(dishModel.getPizzaDefaultSelectToppingMap())
        if (!skuId.isNullOrBlank()) {
            // Items with group_type 1 hold size groups. Every size whose sku id equals skuId is
            // assigned, so the last match wins.
            pizzaSteps.forEach { step ->
                step.items
                    ?.filter { it.group_type == 1 }
                    ?.forEach { item ->
                        item.size_group?.sizes?.forEach { sizeItem ->
                            if (sizeItem.sku?.id == skuId) {
                                selectPizzaSizeGroupItem.value = sizeItem
                            }
                        }
                    }
            }
        }
        // The size id is a fallback only when no sku matched, and here too a later step overwrites
        // an earlier match.
        if (selectPizzaSizeGroupItem.value == null && !sizeId.isNullOrBlank()) {
            pizzaSteps.forEach { step ->
                step.items
                    ?.filter { it.group_type == 1 }
                    ?.forEach { item ->
                        item.size_group?.sizes
                            ?.firstOrNull { it.size_id == sizeId }
                            ?.let { m -> selectPizzaSizeGroupItem.value = m }
                    }
            }
        }
        if (!toppingList.isNullOrEmpty()) {
            pizzaSteps.forEach { step ->
                step.items
                    ?.filter { it.group_type == 3 }
                    ?.forEach { item ->
                        val topping = item.topping ?: return@forEach
                        val topping_id = topping.id ?: return@forEach
                        val selectedTopping = toppingList.find { it.id == topping_id } ?: return@forEach
                        selectedTopping.values.forEach { value ->
                            val index = topping.values?.indexOfFirst { it.id == value.id } ?: return@forEach
                            if (index < 0) return@forEach
                            val portion = PizzaPortion.fromValue(value.portion) ?: return@forEach
                            // The quantity level is matched by name against
                            // topping_quantity_options, and no match yields an empty id.
                            val selectQuantityId = selectQuantity
                                ?.firstOrNull { it.text == value.level_name }
                                ?.id
                                .orEmpty()
                            // For example, a matched value at index 2 adds (2,
                            // SelectExtraValueModel(quantity, levelId, portion)) under the key for
                            // this topping and portion.
                            val key = getPizzaPortionKey(topping, portion)
                            if (selectToppingToppingMap[key] == null) {
                                selectToppingToppingMap[key] = mutableStateListOf()
                            }
                            selectToppingToppingMap[key]?.add(
                                index to SelectExtraValueModel(value.quantity, selectQuantityId, portion)
                            )
                        }
                    }
            }
        }
        pizzaSteps.forEach { step ->
            step.items
                ?.filter { it.group_type == 2 }
                ?.forEach { item ->
                    val modifier = item.extra_option ?: return@forEach
                    val modifier_id = modifier.id ?: return@forEach
                    val list = mutableStateListOf<Pair<Int, Int>>()
                    // Only in_stock values are restored, and the option list is checked before the
                    // needing list. A value at index 1 ordered with quantity 2 becomes the pair
                    // (1, 2).
                    modifier.values?.forEachIndexed { index, value ->
                        if (value.stock_status == "in_stock") {
                            (selectExtraOption?.firstOrNull { it.first == value.id }
                                ?: selectExtraNeeding?.firstOrNull { it.first == value.id })
                                ?.let { list.add(index to it.second) }
                        }
                    }
                    // A modifier with no matching values leaves any existing entry for its id
                    // unchanged.
                    if (list.isNotEmpty()) {
                        selectToppingModifierMap[modifier_id] = list
                    }
                }
        }
    }
}

fun ShopCartModel.selectExtraOptions(): MutableList<ExtraParamsModel> {
    val selectExtraOptionsList = mutableListOf<ExtraParamsModel>()
    // Dish add-ons come before otherExtraOptionList, and a model that appears in both is emitted
    // twice.
    val allExtraOptionList = mutableListOf<ExtraModel>().apply {
        addAll(dishModel.modifierAddOnsList())
        addAll(otherExtraOptionList)
    }
    allExtraOptionList
        .filter { selectExtraOptionMap.containsKey(it.id) }
        .forEach { extraModel ->
            val ids = mutableListOf<String>()
            val quantities = mutableListOf<ExtraParamsQuantityModel>()
            // Stored indices are matched against positions in values, so an out-of-range index
            // adds nothing and a repeated index adds the id again.
            extraModel.values?.forEachIndexed { index, extraValueModel ->
                selectExtraOptionMap[extraModel.id].orEmpty().forEach { value ->
                    if (value.first == index) {
                        ids.add(extraValueModel.id)
                        quantities.add(
                            ExtraParamsQuantityModel(
                                extraValueModel.id, value.second
                            )
                        )
                    }
                }
            }
            // Models whose selected indices all miss are left out of the result.
            if (ids.isNotEmpty()) {
                selectExtraOptionsList.add(
                    ExtraParamsModel(
                        extraModel.id, ids, quantities
                    )
                )
            }
        }
    return selectExtraOptionsList
}


/*
 * Prices shopping-cart lines and builds their display text, covering plain, weighted, open-price,
 * combo and pizza-builder dishes at either the cash or card price. getItemPrice sends
 * pizza-builder and combo dishes to their own totals. For other dishes it takes the amount from
 * the weight, the selected SKUs or the open-price inputs, then adds the needing-extras price.
 * Pizza pricing and text read selectPizzaSizeGroupItem and selectToppingModifierMap, and the two
 * map builders here seed that state with default or empty SnapshotStateLists. Amounts are Long
 * values in cents.
 */
/**
 * The pizza-builder check runs before the combo check, so a dish that matches both is priced as a
 * pizza.
 */
fun ShopCartModel.getItemPrice(isCardPrice: Boolean = true): Long {
    // 比萨搭建商品：单件价 × 数量
    if (dishModel.isPizzaBuilder()) {
        return getPizzaBuilderTotalPrice(isCardPrice)
    }

    // 组合商品：按组合总价计算
    if (dishModel.isCombo()) {
        return getComboTotalPrice(isCardPrice)
    }

    //更新称重商品总价格
    val unitPrice = if (dishModel.is_weight_dishes.isTrue()) {
        // 明码标价（openPriceBase 有值）→ 用 getOpenPriceUnitAmount（cash/card 或 base）；
        // 否则用 sku.sale_price。小数位不大于 0 时，两条分支都向下取整到 100 的倍数。
        val weightStr = weight.value.ifBlank { "1.0" }
        // A blank weight counts as 1.0, so a weighted item with no weight entered is priced like a
        // single unit.
        val weightNum = PriceFormatter.parseNumber(weightStr, PriceFormatter.scaleDigits).toDouble()

        if (openPriceBase.value.isEmpty()) {
            // Each selected SKU index adds its own price, and an index outside sku_list adds 0
            // rather than failing.
            selectSkuAttributes.sumOf {
                val salePrice = dishModel.sku_list?.getOrNull(it)?.getSalePrice(isCardPrice) ?: 0L
                val itemPrice = if (PriceFormatter.decimalDigits > 0) {
                    (salePrice * weightNum).toLong()
                } else {//取整
                    val weightResult = (salePrice * weightNum).toLong()
                    // When there are no decimal digits, the amount is truncated to a multiple of
                    // 100. For example, a price of 1234 at weight 1.5 gives 1851, which becomes
                    // 1800.
                    weightResult / 100 * 100
                }
                // The quantity multiplies each SKU's weighted price, so unitPrice is already a
                // line total despite its name.
                itemPrice * saleNum.value
            }
        } else {
            // Open-price items ignore sku_list entirely and use the entered amount per unit of
            // weight.
            val openPrice = getOpenPriceUnitAmount(isCardPrice)
            val itemPrice =  if(PriceFormatter.decimalDigits > 0) (openPrice * weightNum).toLong() else {
                //取整
                val weightResult =   (openPrice * weightNum).toLong()
                weightResult / 100 * 100
            }
            itemPrice * saleNum.value
        }
    } else{
        if (openPriceBase.value.isEmpty()) {
            selectSkuAttributes.sumOf {
                (dishModel.sku_list?.getOrNull(it)?.getSalePrice(isCardPrice) ?: 0L) *
                        saleNum.value
            }
        } else {
            getOpenPriceUnitAmount(isCardPrice) * saleNum.value
        }
    }
    // getExtraNeedingPrice receives the quantity itself, so the extras are not multiplied again
    // here.
    return (unitPrice + getExtraNeedingPrice(saleNum.value,isCardPrice))
}

// 档位乘数：按 levelId 在 topping_quantity_options 中查找 multiplier，查不到时为 1
private fun ShopCartModel.getLevelMultiplier(levelId: String?): BigDecimal {
    // Every missing link (no level, no options, no matching id, no multiplier) yields 1. The value
    // is built from its string form so that 1.5 becomes exactly 1.5 as a decimal.
    if (levelId == null) return ONE
    val options = dishModel.template_pricing_rule?.topping_quantity_options ?: return ONE
    val option = options.firstOrNull { it.id == levelId } ?: return ONE
    val mult = option.multiplier ?: return ONE
    return BigDecimal(mult.toString())
}

/**
 * 计算当前商品组中还可以自定义选择几个商品
 */

fun ShopCartModel.getNotYetCustomCount(dishComboModel: DishComboModel, product: DishComboProductModel): Int {
    // group_type 0 limits each product separately. For example, quantity 2 with 3 already selected
    // gives 0, not -1.
    if (dishComboModel.group_type == 0) {
            return max(product.quantity - getSelectProductQuantity(dishComboModel, product), 0)
    }
    else {
        // Other group types share one limit across the whole group. Without allow_repeat_select, a
        // product can add at most one more, even when the group has more room left.
        val count = max(dishComboModel.maxSelectCount() - getSelectComboQuantity(dishComboModel), 0)
        return if (count <= 0) 0 else if (dishComboModel.allow_repeat_select.isTrue()) count
            // 比萨商品没有剩余可选的免费尺寸时不能再选
            else if (product.isPizzaBuilder() && remainingFreeComboPizzaSizes(dishComboModel, product) <= 0) 0
            else 1
    }
}

/**
 * Open Price 商品输入的现金金额（分）：优先 openPriceCash，其次 openPriceBase；
 * 都为空时按 dualPriceModel 换算已选 SKU 的刷卡价。
 */
fun ShopCartModel.getOpenPriceInputCashAmount(): Long {
    // Priority is cash, then base. A non-blank value that doesn't parse gives 0 and does not fall
    // through to the next source.
    if (openPriceCash.value.isNotBlank()) {
        return openPriceCash.value.toLongOrNull() ?: 0L
    }
    if (openPriceBase.value.isNotBlank()) {
        return openPriceBase.value.toLongOrNull() ?: 0L
    }

    // This is reached only when both manual inputs are blank, and it converts the selected SKU
    // card price through dualPriceModel.
    return dualPriceModel?.takeIf { it.enable == true }
        ?.let { DualPriceCalculator.cardToCashPrice(getSelectedSkuCardPrice(), it) } ?: getSelectedSkuCardPrice()
}

/**
 * Open Price 商品的单价（分）：cash 与 card 都有输入时按 isCardPrice 取其一，否则取 openPriceBase。
 */
fun ShopCartModel.getOpenPriceUnitAmount(isCardPrice: Boolean): Long {
    // Both cash and card must be entered for either to be used. If only one is set, openPriceBase
    // is used instead.
    return if (openPriceCash.value.isNotEmpty() && openPriceCard.value.isNotEmpty()) {
        if (isCardPrice) openPriceCard.value.toLongOrNull() ?: 0L else openPriceCash.value.toLongOrNull() ?: 0L
    } else {
        openPriceBase.value.toLongOrNull() ?: 0L
    }
}

/** 当前步骤未完成时停在当前步骤；否则跳到第一个未完成的步骤，全部完成时返回 currentIndex */


fun ShopCartModel.getPizzaBuilderNextStepIndex(currentIndex: Int): Int {
    val steps = dishModel.pizza_builder_steps ?: return currentIndex

    // Suppose step 0 is complete and step 1 is not: from index 0 the scan returns 1. From an
    // incomplete index 2, the result stays 2 even though step 1 is also incomplete. An
    // out-of-range index always triggers the scan.
    val firstIncomplete = if (currentIndex >= steps.size || isPizzaBuilderStepCompleted(steps[currentIndex])) {
        // 当前步骤已填满或已经越界：从头扫，找第一个“没填满”的步骤，防止跳过中间漏了的必填项
        steps.indexOfFirst { !isPizzaBuilderStepCompleted(it) }
    } else {
        // 当前步骤还没填满，停在当前步骤
        currentIndex
    }

    // indexOfFirst returns -1 when every step is complete, and in that case the current index is
    // kept.
    return if (firstIncomplete == -1) currentIndex else firstIncomplete
    // 如果全满了，返回当前下标
}

/** 单个搭建单品的「一件」售价（分）：size 价 + 各 modifier 单价 × qty + toppings 价；quantity 由调用方乘。 */
fun ShopCartModel.getPizzaBuilderOneItemPrice(isCardPrice: Boolean = true): Long {
    val sizeId = selectPizzaSizeGroupItem.value?.size_id
    // A pizza nested in a combo starts from its price difference instead of the size SKU price.
    // sizeId is still used for the toppings.
    var total = if (comboNestedPizza) {
        // 组合内嵌比萨：以 comboNestedPriceDiff 作为基础价
        comboNestedPriceDiff.value.toLong()
    } else {
        selectPizzaSizeGroupItem.value?.sku?.getSalePrice(isCardPrice) ?: 0L
    }
    // With no builder steps the base price is returned directly, so calculatePizzaToppingPrice is
    // not added.
    val pizzaBuilderSteps = dishModel.pizza_builder_steps ?: return total
    pizzaBuilderSteps.forEach { step ->
        step.items?.filter { it.group_type == 2 && it.extra_option != null }?.forEach { item ->
            val extra = item.extra_option!!
            val extraId = extra.id ?: return@forEach
            val pairList = selectToppingModifierMap[extraId] ?: return@forEach
            // Each pair holds an index into extra.values and a quantity. Stale indexes are
            // skipped, and the price is multiplied by the quantity.
            pairList.forEach { pair ->
                val value = extra.values?.getOrNull(pair.first) ?: return@forEach
                val qty = pair.second
                val price = value.getSalePrice(0, extra, isCardPrice)
                total += price * qty
            }
        }
    }

    total+= calculatePizzaToppingPrice(sizeId,isCardPrice)
    return total
}

/** Pizza Builder 总价 = 单件价 × 数量 */
private fun ShopCartModel.getPizzaBuilderTotalPrice(isCardPrice: Boolean = true): Long =
    getPizzaBuilderOneItemPrice(isCardPrice) * saleNum.value

/** 为每个 modifier 选项建立选择列表，并预选有库存的默认值 */
fun DishModelEntity.getPizzaDefaultSelectModifierMap(): Map<String, SnapshotStateList<Pair<Int, Int>>> {
    // Only entries that are in_stock and marked is_default are preselected, each with quantity 1.
    // Every modifier still gets a list, possibly empty, so later lookups by extra id find one.
    val map = mutableMapOf<String, SnapshotStateList<Pair<Int, Int>>>()
    pizza_builder_steps?.forEach { step ->
        step.items?.filter { it.group_type == 2 && it.extra_option != null }?.forEach { item ->
            item.extra_option?.apply {

                val selectList = mutableStateListOf<Pair<Int, Int>>()
                this.values?.forEachIndexed { index, extraSelectModel ->
                    //加入默认选择
                    if(extraSelectModel.stock_status == "in_stock"){
                        //默认选择，
                        if (extraSelectModel.is_default.isTrue())
                            selectList.add(index to 1)
                    }
                }
                // If the same extra id appears in more than one step, the later list replaces the
                // earlier one.
                map[id] = selectList
            }
        }
    }
    return map
}

/**
 * 为每个 topping 的每个 portion 建立空的选择列表。
 */
fun DishModelEntity.getPizzaDefaultSelectToppingMap(): Map<String, SnapshotStateList<Pair<Int, SelectExtraValueModel>>> {
    val map = mutableMapOf<String, SnapshotStateList<Pair<Int, SelectExtraValueModel>>>()
    // portion_type 为空时按 0 处理；为每个 portion 的 key 建一份空列表
    val portions = getPizzaPortions(template_pricing_rule?.portion_type ?: 0)
    pizza_builder_steps?.forEach { step ->
        step.items?.filter { it.group_type == 3 && it.topping != null }?.forEach { item ->
            item.topping?.let { topping ->
                portions.forEach { portion ->
                    map[getPizzaPortionKey(topping, portion)] = mutableStateListOf()
                }
            }
        }
    }
    return map
}

fun ShopCartModel.getPizzaModifierShowText(isShowNeedingPrice: Boolean): String {
    // The size name comes first, followed by the selected options in step order, all joined with
    // spaced slashes.
    val builderData = mutableListOf<String>()
    //添加sizeName
    selectPizzaSizeGroupItem.value?.let { groupItem->
        if(!groupItem.name.isNullOrBlank()) builderData.add(groupItem.name)
    }

    dishModel.pizza_builder_steps?.forEach { step ->
        step.items?.filter { it.group_type == 2 && it.extra_option != null }?.forEach { item ->
            val extra = item.extra_option!!
            // Needing options can show a price and a quantity suffix. For example, "Bacon" picked
            // twice with prices hidden reads "Bacon ×2".
            if (extra.type == "needing") {
                // Needing toppings stored in selectToppingModifierMap by extraId
                // 数量大于 1 时显示数量后缀
                selectToppingModifierMap[extra.id]?.forEach {
                    val value = extra.values?.getOrNull(it.first)
                    if (value != null) {
                        val quantity = if (it.second > 1)" ×${it.second}" else ""
                        // The shown price is always the cash price for the selected size, whatever
                        // price mode the cart uses.
                        val salePrice = if(isShowNeedingPrice){
                            val cost = PriceFormatter.formatCurrency(
                                value.getSalePrice(selectPizzaSizeGroupItem.value?.size_id, isCardPrice = false)
                            )
                            " (${cost})"
                        }else{
                            ""
                        }
                        builderData.add("${value.name}$salePrice$quantity")
                    }
                }
            } else {
                // Modifier toppings stored in selectToppingModifierMap by extraId
                selectToppingModifierMap[extra.id]?.forEach {
                    // Other option types show only the name, and their quantity is not displayed.
                    extra.values?.getOrNull(it.first)?.let { value ->
                        builderData.add(value.name.orEmpty())
                    }
                }
            }
        }
    }
    // An item with no size name and no selections yields an empty string.
    return if (builderData.isNotEmpty()) {
        builderData.joinToString("   /   ")
    } else {
        ""
    }
}


/*
 * Extension helpers that read and change shopping-cart state for pizza-builder products and combo
 * entries. They decide whether the portion picker shows, check topping selections, pick a size
 * from the SKU, fold toppings that cover the whole pizza into one entry, merge duplicate cart
 * lines, and add or remove combo pizzas. Combo entries live in selectProductMap under
 * getShopCartKey(dishComboModel), and their counts sit in saleNum. occupiedComboPizzaSizeIds
 * supplies the sizes already taken to remainingFreeComboPizzaSizes and to
 * openComboProductPizzaEditor.
 */
/**
 * Shared constant that becomes the price of a merged WHOLE topping entry.
 */


/**
 * 是否显示pizza分区选择：当前步骤中存在group_type为3的项时显示
 */
fun ShopCartModel.isShowSelectPortionView(step: Int): Boolean {
    val isPizza = dishModel.isPizzaBuilder()
    // getOrNull gives null for a step outside the list, so a bad step hides the view instead of
    // throwing.
    val stepModel = dishModel.pizza_builder_steps?.let {
        it.getOrNull(step)
    }
    val hasPizza = stepModel?.items?.firstOrNull { it.group_type == 3 } != null
    return isPizza && hasPizza
}

/**
 * 判断当前topping是否被选
 */
fun ShopCartModel.isToppingSelect(topping: ExtraModel, itemIndex: Int): Boolean {
    val toppingId = topping.id
    // The prefix includes the underscore, so topping id "1" matches key "1_x" but not "12_x".
    val toppings = selectToppingToppingMap.filter {
        it.key.startsWith(toppingId + "_")
    }
    var isSelect = false
    for ((t, u) in toppings) {
        // A key whose list is null is skipped, so a null list never counts as selected.
        val seconds = u ?: continue
        seconds.forEach {
            // The first element of each pair holds the item index, and the loop returns at the
            // first match.
            if (it.first == itemIndex) {
                isSelect = true
                return isSelect
            }
        }
    }
    return isSelect
}

/**
 * 锁定与 SKU 绑定的披萨尺寸：
 * 根据 [DishComboProductModel.size_id] 或 sku_id 自动选中对应 [PizzaSizeGroupItem]，
 * 合并的组合pizza除非 force 为 true 否则不处理。
 */
fun ShopCartProductModel.lockPizzaSizeFromSku(force: Boolean = false) {
    // A merged combo pizza keeps its current size unless force is true.
    val skip = !force && product.isMergedComboPizza(dishComboModel)
    if (skip) {
        return
    }
    // size_id wins over sku_id. Steps are searched in order, then items, and the first size that
    // matches is chosen.
    val targetSizeId = product.size_id.takeIf { !it.isNullOrBlank() }
    if (targetSizeId != null) {
        product.pizza_builder_steps?.forEach { step ->
            step.items?.forEach { item ->
                val match = item.size_group?.sizes?.firstOrNull { it.size_id == targetSizeId }
                if (match != null) {
                    selectPizzaSizeGroupItem.value = match
                    return
                }
            }
        }
    }
    // The SKU lookup also runs when a size_id is set but matches no size. A null or blank sku_id
    // leaves the selection unchanged.
    val targetSkuId = product.sku_id?.takeIf { !it.isNullOrBlank() } ?: return
    product.pizza_builder_steps?.forEach { step ->
        step.items?.forEach { item ->
            val match = item.size_group?.sizes?.firstOrNull { it.sku?.id == targetSkuId }
            if (match != null) {
                selectPizzaSizeGroupItem.value = match
                return
            }
        }
    }
}

/**
 * 左右/四象限模式下，同一topping覆盖全部分区时合并为一条WHOLE记录。
 * portionPricingMode为2时不合并。
 */
private fun mergeFullCoverageToppingEntries(
        entries: List<ToppingPriceEntry>,
        portionType: Int,
        portionPricingMode: Int
): List<ToppingPriceEntry> {
    // Mode 2 keeps every portion entry separate.
    if (portionPricingMode == 2) {
        return entries
    }
    if (portionType != 1 && portionType != 2) {
        return entries
    }

    // The full set of portions for the type, used to test for full coverage.
    val allPortions = getPizzaPortions(portionType).toSet()
    if (allPortions.isEmpty()) {
        return entries
    }

    // Entries are grouped by unitKey. For portionType 1, a topping with both LEFT and RIGHT
    // entries becomes one WHOLE entry built from the entry with the lowest sourceOrder, then sort,
    // then valueIndex. A topping on LEFT only stays as it is.
    return entries
        .groupBy { it.unitKey() }
        .flatMap { (_, groupEntries) ->
            val selectedPortions = groupEntries.map { it.portion }.toSet()
            if (selectedPortions.containsAll(allPortions)) {
                val representative =
                        groupEntries.minWith(
                                compareBy<ToppingPriceEntry>({ it.sourceOrder }, { it.itemSort }, { it.valueIndex })
                        )
                listOf(
                        representative.copy(
                                portionMultiplier = ONE,
                                portion = PizzaPortion.WHOLE
                        )
                )
            } else {
                groupEntries
            }
        }
}

fun List<ShopCartModel>.mergeSameCartItems(): List<ShopCartModel> {
    // A linked map keeps the order in which each key is first seen.
    val merged = linkedMapOf<String, ShopCartModel>()
    forEach { cart ->
        val key = cart.getCartUniqueKey()
        val existing = merged[key]
        if (existing == null) {
            merged[key] = cart
        } else {
            // The first cart object is changed in place and later duplicates are dropped. Keys A,
            // B, A with counts 1, 2, 3 give A(4) and B(2).
            existing.saleNum.value += cart.saleNum.value
        }
    }
    return merged.values.toList()
}

/**
 * 组合商品存在重复的可能性
 * 将shopCartProductId相同的数据合并
 */
fun ShopCartModel.mergeSameProduct() {
    selectProductMap.forEach { (_, list) ->
        list ?: return@forEach
        // The grouping captures the contents before clear() empties the list, so this order is
        // required.
        val groupBy = list.groupBy {
            it.shopCartProductId
        }
        list.clear()
        groupBy.forEach { (_, listArray) ->
            if (listArray.size > 1) {
                // A duplicated id becomes a deep copy of the first entry carrying the summed
                // saleNum. A single entry keeps the same instance.
                val item = listArray.first().deepCopy()
                val count = listArray.sumOf { it.saleNum.value }
                item.saleNum.value = count
                list.add(item)
            } else {
                list.add(listArray.first())
            }
        }
    }
}

/**
 * 同一个组合里，只有pizza_builder商品按size去重。
 * 这里按组合 + spu聚合，返回同组合同pizza已占用的size_id。
 *
 * 注意：
 * - allowRepeatSelect=true时不限制重复；
 * - group_type!=1的组合不走这里；
 * - topping和普通单品不受这个限制影响。
 */
fun ShopCartModel.occupiedComboPizzaSizeIds(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
    excludeShopCartProductId: String? = null
): Set<String> {
    // Sizes are only checked for uniqueness in non-repeating group_type 1 combos with
    // pizza-builder products. Every other case returns an empty set.
    if (dishComboModel.group_type != 1) return emptySet()
    if (dishComboModel.allow_repeat_select == true) return emptySet()
    if (!product.isPizzaBuilder()) return emptySet()
    val spuKey = product.comboPizzaSpuKey()
    val shopCartKey = dishComboModel.getShopCartKey()
    return selectProductMap[shopCartKey]
        ?.asSequence()
        ?.filter {
            // Only entries with a positive count and the same spu key count as taken.
            // excludeShopCartProductId leaves out the entry being edited.
            it.saleNum.value > 0 &&
                it.product.isPizzaBuilder() &&
                it.product.comboPizzaSpuKey() == spuKey &&
                (excludeShopCartProductId.isNullOrBlank() || it.shopCartProductId != excludeShopCartProductId)
        }
        ?.mapNotNull {
            // 优先使用已选中的尺寸，否则使用锁定的尺寸
            it.selectPizzaSizeGroupItem.value?.size_id?.takeIf { id -> id.isNotBlank() }
                ?: it.product.lockedPizzaSizeId()
        }
        ?.toSet()
        ?: emptySet()
}

fun ShopCartModel.openComboProductPizzaEditor(viewModel: OrderBaseViewModel, selectProduct: ShopCartProductModel) {
    if (!selectProduct.product.isPizzaBuilder()) return
    // The first edit call records the source id, and later calls keep it because it is only set
    // while null.
    if (selectProduct.isEdit && selectProduct.editSourceShopCartProductId == null) {
        selectProduct.editSourceShopCartProductId = selectProduct.shopCartProductId
    }
    // A new selection is given default choices, then its size is limited to the allowed sizes not
    // already taken in the combo.
    if (!selectProduct.isEdit) {
        selectProduct.initPizzaSelection()
        selectProduct.ensureAvailablePizzaSize(
            selectProduct.product.allowedPizzaSizeIds(selectProduct.dishComboModel),
            occupiedComboPizzaSizeIds(selectProduct.dishComboModel, selectProduct.product)
        )
    }
    // The product is set first, then the scratch cart built from it, then the starting step.
    viewModel.setSelectProduct(selectProduct)
    viewModel.setScratchPizzaCart(selectProduct.buildScratchPizzaCart())
    viewModel.comboPizzaEditorStepIndex().intValue = firstComboPizzaStepIndex(selectProduct)
}

/** 把pizza分区转换为倍数计价用的portion值；不支持的分区返回null。 */
private fun pizzaPortionToMultiplierPortion(portion: PizzaPortion, portionType: Int): Int? =
    when (portionType) {
        1 -> when (portion) {
            PizzaPortion.LEFT -> 1
            PizzaPortion.RIGHT -> 2
            else -> null
        }
        // All four quadrants map to the same value, so which quadrant was chosen is lost here.
        2 -> when (portion) {
            PizzaPortion.TOP_LEFT,
            PizzaPortion.TOP_RIGHT,
            PizzaPortion.BOTTOM_LEFT,
            PizzaPortion.BOTTOM_RIGHT -> 4
            else -> null
        }
        else -> null
    }

fun ShopCartModel.remainingFreeComboPizzaSizes(
    dishComboModel: DishComboModel,
    product: DishComboProductModel
): Int {
    val allowedSizeIds = product.allowedPizzaSizeIds(dishComboModel)
    // With allowed sizes {S, M, L} and occupied {M}, the result is 2. When sizes are not
    // restricted, occupied is empty and the result is the full allowed count.
    if (allowedSizeIds.isEmpty()) return 0
    val occupied = occupiedComboPizzaSizeIds(dishComboModel, product)
    return allowedSizeIds.count { it !in occupied }
}

fun ShopCartModel.removeProductForCustomId(selectProduct: ShopCartProductModel) {
    // The value is the combo's cart key. Only the entry with the same shopCartProductId is
    // removed, and a missing list does nothing.
    val shopCartProductId = selectProduct.dishComboModel.getShopCartKey()
    val value = selectProductMap[shopCartProductId]
    value?.removeIf { it.shopCartProductId == selectProduct.shopCartProductId }
}

fun ShopCartModel.removeProductForProductId(selectProduct: ShopCartProductModel) {
    val shopCartProductId = selectProduct.dishComboModel.getShopCartKey()
    // In a group_type 1 combo, removing a pizza removes every pizza with the same spu key,
    // whatever its size.
    val useComboPizzaSize =
        selectProduct.dishComboModel.group_type == 1 && selectProduct.product.isPizzaBuilder()
    val spuKey = selectProduct.product.comboPizzaSpuKey()
    val value = selectProductMap[shopCartProductId]
    value?.removeIf {
        if (useComboPizzaSize) {
            it.product.isPizzaBuilder() && it.product.comboPizzaSpuKey() == spuKey
        } else {
            // Otherwise every entry of the same product id is removed, not only the one passed in.
            it.product.id == selectProduct.product.id
        }
    }
}


/*
 * Turns taps on products inside a combo group into shopping-cart changes, and reads the cart's
 * selected extras back out as order parameters. selectProduct looks at the group type, the
 * repeat-select rules, the remaining capacity and whether the product is a pizza or has modifiers.
 * From these it adds a line directly, lowers or removes one, or hands a ShopCartProductModel to a
 * view-model editor built by the private open*Editor helpers. The selected* functions read
 * selectExtraNeedingMap or selectToppingModifierMap, whose entries per extra id are (value index,
 * quantity) pairs, and map those indices to value ids.
 */
private fun ShopCartModel.selectedComboProductSurcharge(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
    isCardPrice: Boolean
): Long {
    // Multiplies each selected line's unit surcharge by its saleNum and adds them up; for example,
    // lines with unit 50 and counts 2 and 1 give 150.
    return findSelectedComboProductLines(dishComboModel, product).sumOf {
        it.comboProductUnitSurcharge(isCardPrice) * it.saleNum.value
    }
}

fun ShopCartModel.selectProduct(
    viewModel: OrderBaseViewModel,
    isOnCustomClick: Boolean,
    isOnSubtractClick: Boolean,
    dishComboModel: DishComboModel,
    product: DishComboProductModel
) {
    dishComboModel.getShopCartKey()
    val isPizzaBuilder = product.isPizzaBuilder()
    // Despite the name, this is true when the product has no modifier add-ons, and it also makes
    // canDirectAdd true further down.
    val hasModifierParams = product.modifierAddOnsList().isNotEmpty().not()
    // Pizza products or products with modifiers can be customized
    val canCustomize = isPizzaBuilder || !hasModifierParams
    // Whether this product already has a selected quantity in the group; every branch below
    // depends on it.
    val hasQuantity = getSelectProductQuantity(dishComboModel, product) > 0
    //多品
    if (dishComboModel.group_type == 0) {
        val newProduct = findComboProduct(dishComboModel, product)
        if (hasQuantity.not()) {
            openCustomEditor(
                isPizzaBuilder = isPizzaBuilder,
                dishComboModel = dishComboModel,
                product = product,
                shopCart = this,
                viewModel = viewModel,
                isEdit = false
            )
            return
        }
        if (canCustomize) {
            // When product.quantity is 1, the editor edits the existing line. Otherwise the combo
            // product editor gets a copy of that line flagged as edit, or a fresh
            // pizza-initialised model if no line was found.
            if (product.quantity == 1) {
                openCustomEditor(
                    isPizzaBuilder = isPizzaBuilder,
                    dishComboModel = dishComboModel,
                    product = product,
                    shopCart = this,
                    viewModel = viewModel,
                    isEdit = true,
                    existing = newProduct
                )
                return
            }
            val editedProduct = newProduct?.deepCopy()?.apply {
                isEdit = true
            } ?: ShopCartProductModel(
                mutableStateOf(0),
                dishComboModel,
                product
            ).also { it.initPizzaSelection() }
            viewModel.showComboProductEditor(editedProduct)
            return
        }
        return
    }

    // The minus button lowers the line by one, floored at zero. A line at 3 becomes 2 through
    // editProduct, while a line at 1 is removed rather than kept at zero.
    if (hasQuantity && isOnSubtractClick) {
        val newProduct = findComboProductForSelect(dishComboModel, product)
        if (newProduct != null) {
            val newNum = maxOf(newProduct.saleNum.value - 1, 0)
            if (newNum == 0) {
                removeProductForCustomId(newProduct)
                return
            }
            // The change goes through a deep copy whose editSourceShopCartProductId points at the
            // original line, and the line's current modifier map is passed along unchanged.
            val editedProduct = newProduct.deepCopy().apply {
                saleNum.value = newNum
                editSourceShopCartProductId = newProduct.shopCartProductId
            }
            editProduct(editedProduct, newNum, newProduct.selectModifierAddonMap)
            return
        }
        return
    }

    // isSingleSelect is false only when repeat selection is allowed and max_select_count is not 1.
    // For example, allow_repeat_select true with max 3 gives multi-select, while a null or false
    // flag always means single-select.
    val isSingleSelect = if (dishComboModel.allow_repeat_select.orFalse()) {
        dishComboModel.max_select_count == 1
    } else {
        true
    }
    val newProduct = findComboProductForSelect(dishComboModel, product)
    // A product that is already selected and can be customized opens the combo editor instead of
    // being added again, when it is a merged combo pizza or the group is multi-select.
    if (hasQuantity && canCustomize &&
        (product.isMergedComboPizza(dishComboModel) || isSingleSelect.not())
    ) {
        val editedProduct = newProduct?.deepCopy()?.apply {
            isEdit = true
        } ?: ShopCartProductModel(
            mutableStateOf(0),
            dishComboModel,
            product
        ).also { it.initPizzaSelection() }
        viewModel.showComboProductEditor(editedProduct)
        return
    }
    if (hasQuantity.not() || isSingleSelect.not()) {
        //所有可选商品总选择数量
        val allSelectProductQuantity = getAllSelectProductQuantity(dishComboModel)
        // A tap adds at most one unit. With max 3 and 1 already selected, the difference 2 is
        // capped to 1; with 2 of 2 selected it is 0 and the tap does nothing.
        val addCount = (dishComboModel.maxSelectCount() - allSelectProductQuantity).coerceAtMost(1)
        if (addCount > 0) {
            val autoAddDefaultModifier = product.isProductHasDefaultSelect()
            val defaultModifierAddonMap = product.getDefaultSelectModifierAddonMap()
            // A product is added without an editor when it has no modifiers, or, in single-select
            // groups, when it has default selections, which are passed along as
            // defaultModifierAddonMap.
            val canDirectAdd = hasModifierParams || (isSingleSelect && autoAddDefaultModifier)
            // A pizza skips its editor only when nothing is left to choose: no repeat selection,
            // exactly one allowed size in this group, no topping step, and canDirectAdd holds.
            val canDirectAddPizza = isPizzaBuilder &&
                !dishComboModel.allow_repeat_select.orFalse() &&
                product.allowedPizzaSizeIds(dishComboModel).size == 1 &&
                !product.hasPizzaToppingStep() &&
                canDirectAdd
            if (isPizzaBuilder) {
                if (canDirectAddPizza) {
                    addProduct(
                        ShopCartProductModel(
                            mutableStateOf(0),
                            dishComboModel,
                            product
                        ).also { it.initPizzaSelection() },
                        addCount,
                        defaultModifierAddonMap
                    )
                    return
                }
                openPizzaEditor(dishComboModel, product, this, viewModel, false)
                return
            }
            if (canDirectAdd) {
                addProduct(
                    ShopCartProductModel(
                        mutableStateOf(0),
                        dishComboModel,
                        product
                    ),
                    addCount,
                    defaultModifierAddonMap
                )
                return
            }
            openModifierEditor(dishComboModel, product, viewModel, false)
        }
        return
    }
    // Reached only for an already-selected product in a single-select group.
    if (isOnCustomClick) {
        openCustomEditor(
            isPizzaBuilder = isPizzaBuilder,
            dishComboModel = dishComboModel,
            product = product,
            shopCart = this,
            viewModel = viewModel,
            isEdit = true,
            existing = newProduct
        )
        return
    }
    // A plain tap on a selected single-select product lowers it by one, so a line with saleNum 1
    // is removed and the tap acts as a toggle off. If no matching line is found, nothing happens.
    if (newProduct != null) {
        val newNum = maxOf(newProduct.saleNum.value - 1, 0)
        if (newNum == 0) {
            removeProductForCustomId(newProduct)
            return
        }
        val editedProduct = newProduct.deepCopy().apply {
            saleNum.value = newNum
            editSourceShopCartProductId = newProduct.shopCartProductId
        }
        editProduct(editedProduct, newNum, newProduct.selectModifierAddonMap)
        return
    }
}

private fun openCustomEditor(
    isPizzaBuilder: Boolean,
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
    shopCart: ShopCartModel,
    viewModel: OrderBaseViewModel,
    isEdit: Boolean,
    existing: ShopCartProductModel? = null
) {
    // Pizzas go to the pizza editor and everything else to the modifier editor; existing is null
    // when a new entry is being added.
    if (isPizzaBuilder) {
        openPizzaEditor(dishComboModel, product, shopCart, viewModel, isEdit, existing)
        return
    }
    openModifierEditor(dishComboModel, product, viewModel, isEdit, existing)
}

private fun openModifierEditor(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
    viewModel: OrderBaseViewModel,
    isEdit: Boolean,
    existing: ShopCartProductModel? = null
) {
    // The editor always gets a new model. Its count comes from existing or starts at 0, and its
    // modifier selection comes from existing through copySnapshotIntPairs or else from the product
    // defaults.
    viewModel.showComboModifierEditor(
        ShopCartProductModel(
            mutableStateOf(existing?.saleNum?.value ?: 0),
            dishComboModel,
            product,
            (existing?.selectModifierAddonMap?.let { copySnapshotIntPairs(it) }
                ?: product.getDefaultSelectModifierAddonMap()).toMutableMap(),
            isEdit
        )
    )
}

private fun openPizzaEditor(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
    shopCart: ShopCartModel,
    viewModel: OrderBaseViewModel,
    isEdit: Boolean,
    existing: ShopCartProductModel? = null
) {
    // For an existing line, the editor gets a deep copy with edit set to isEdit. Otherwise it gets
    // a new model with the product's default modifiers and its pizza selection initialised.
    shopCart.openComboProductPizzaEditor(
        viewModel,
        existing?.deepCopy()?.apply { this.isEdit = isEdit } ?: ShopCartProductModel(
            mutableStateOf(0),
            dishComboModel,
            product,
            product.getDefaultSelectModifierAddonMap().toMutableMap(),
            isEdit
        ).also { it.initPizzaSelection() }
    )
}

fun ShopCartModel.selectedExtraNeeding(): List<ExtraParamsModel> {
    val extraNeedingList = mutableListOf<ExtraParamsModel>()
    // The candidates are the dish's needing add-ons followed by otherExtraNeedingList, so an id
    // present in both lists is emitted twice.
    val allExtraNeeding = mutableListOf<ExtraModel>().apply {
        addAll(dishModel.modifierAddOnsNeedingList())
        addAll(otherExtraNeedingList)
    }
    allExtraNeeding.filter {
        selectExtraNeedingMap.containsKey(it.id)
    }.forEach { model ->
        val valueIds = mutableListOf<String>()
        val quantityList = mutableListOf<ExtraParamsQuantityModel>()
        // Pairs are matched against value positions, so the output follows the order of
        // model.values, not the order of selection. For example, values [a, b, c] with pairs
        // (2,1),(0,3) give ids [a, c] with quantities 3 and 1. Pairs with quantity 0 are kept, and
        // an index past the end of values matches nothing.
        model.values.orEmpty().forEachIndexed { index, modelValue ->
            val selectMap = selectExtraNeedingMap[model.id].orEmpty()
            selectMap.forEach {
                if (it.first == index) {
                    valueIds.add(modelValue.id)
                    quantityList.add(ExtraParamsQuantityModel(id = modelValue.id, quantity = it.second))
                }
            }
        }
        // Extras whose selected indices match no value are left out.
        if (valueIds.isNotEmpty()) {
            extraNeedingList.add(
                ExtraParamsModel(
                    key_id = model.id,
                    group_values = valueIds,
                    quantity_values = quantityList
                )
            )
        }
    }
    return extraNeedingList
}

fun ShopCartModel.selectedExtraNeedingModel(): List<ExtraModel> {
    // Runs the same scan as selectedExtraNeeding but returns the ExtraModel itself.
    val needingModel = mutableListOf<ExtraModel>()
    val allExtraNeeding = mutableListOf<ExtraModel>().apply {
        addAll(dishModel.modifierAddOnsNeedingList())
        addAll(otherExtraNeedingList)
    }
    allExtraNeeding.filter {
        selectExtraNeedingMap.containsKey(it.id)
    }.forEach { model ->
        val valueIds = mutableListOf<String>()
        model.values.orEmpty().forEachIndexed { index, modelValue ->
            val selectMap = selectExtraNeedingMap[model.id].orEmpty()
            selectMap.forEach {
                // The quantity check is the difference from selectedExtraNeeding: an extra whose
                // selected pairs are all 0 is excluded here but still listed there.
                if (it.first == index && it.second > 0) {
                    valueIds.add(modelValue.id)
                }
            }
        }
        if (valueIds.isNotEmpty()) {
            needingModel.add(model)
        }
    }
    return needingModel
}

/** Pizza 下单：选中的 needing topping 及其 quantity。 */
fun ShopCartModel.selectedPizzaExtraNeeding(): List<ExtraParamsModel> {
    // Only pizza builder items with group_type 2 and an extra_option are considered, and extras
    // with a null id are skipped.
    val list = mutableListOf<ExtraParamsModel>()
    dishModel.pizza_builder_steps?.forEach { step: PizzaBuilderStep ->
        val items = step.items
            ?.filter { it.group_type == 2 && it.extra_option != null }
            .orEmpty()
        items.forEach { stepItem: PizzaBuilderStepItem ->
            val model = stepItem.extra_option!!
            val extraId = model.id ?: return@forEach
            if (model.type != "needing") return@forEach
            val valueIds = mutableListOf<String>()
            val quantities = mutableListOf<ExtraParamsQuantityModel>()
            // Unlike selectedExtraNeeding, the output follows the order of pairs in
            // selectToppingModifierMap. An index outside values, or a value without an id, is
            // skipped, so pairs (1,2),(5,1) against two values give only the value at index 1 with
            // quantity 2.
            selectToppingModifierMap[extraId].orEmpty().forEach { (index, quantity) ->
                val value = model.values?.getOrNull(index) ?: return@forEach
                val valueId = value.id ?: return@forEach
                valueIds.add(valueId)
                quantities.add(ExtraParamsQuantityModel(id = valueId, quantity = quantity))
            }
            if (valueIds.isNotEmpty()) {
                list.add(
                    ExtraParamsModel(
                        key_id = extraId,
                        group_values = valueIds,
                        quantity_values = quantities
                    )
                )
            }
        }
    }
    return list
}

/** Pizza 下单：选中的非 needing topping modifier。 */
fun ShopCartModel.selectedPizzaExtraOptions(): List<ExtraParamsModel> {
    // Walks the same group_type 2 items as selectedPizzaExtraNeeding, so each topping extra with
    // an id lands in exactly one of the two lists.
    val list = mutableListOf<ExtraParamsModel>()
    dishModel.pizza_builder_steps?.forEach { step: PizzaBuilderStep ->
        val items = step.items
            ?.filter { it.group_type == 2 && it.extra_option != null }
            .orEmpty()
        items.forEach { stepItem: PizzaBuilderStepItem ->
            val model = stepItem.extra_option!!
            val extraId = model.id ?: return@forEach
            // The test is inverted from selectedPizzaExtraNeeding, so an extra with a null type is
            // collected here.
            if (model.type == "needing") return@forEach
            val valueIds = mutableListOf<String>()
            val quantities = mutableListOf<ExtraParamsQuantityModel>()
            selectToppingModifierMap[extraId].orEmpty().forEach { (index, quantity) ->
                val value = model.values?.getOrNull(index) ?: return@forEach
                val valueId = value.id ?: return@forEach
                valueIds.add(valueId)
                quantities.add(ExtraParamsQuantityModel(id = valueId, quantity = quantity))
            }
            // Extras with no resolvable selected value are omitted.
            if (valueIds.isNotEmpty()) {
                list.add(
                    ExtraParamsModel(
                        key_id = extraId,
                        group_values = valueIds,
                        quantity_values = quantities
                    )
                )
            }
        }
    }
    return list
}


/*
 * Extension functions on the shopping-cart models that turn pizza-builder selections into order
 * parameters, compute extra and open prices, and keep cart product lists in step. Topping
 * extraction walks the builder steps, keeps items whose group_type is 3, and matches each topping
 * against selectToppingToppingMap keys that begin with its id and an underscore. Price helpers
 * pick a size-specific price when one exists and split amounts into cash and card values through
 * DualPriceCalculator before passing them to applyOpenPriceAmounts. Update helpers edit, then add,
 * then merge products in selectProductMap.
 */
/**
 * Builds one ExtraParamsModel for each topping that has a resolvable selection. questionId is
 * shared by all toppings, so option numbering runs through the whole result: two options on the
 * first topping get 1 and 2, and the next topping starts at 3. Only the first option id goes into
 * the values field.
 */
fun ShopCartProductModel.selectedPizzaToppings(): List<ExtraParamsModel> {
    val toppingList = mutableListOf<ExtraParamsModel>()
    var questionId = 1
    // Produces one list of toppings per step. mapNotNull drops steps whose items are null.
    val topping =
            product.pizza_builder_steps?.mapNotNull { step ->
                step.items
                        ?.map { item ->
                            if (item.group_type == 3) {
                                item.topping
                            } else {
                                null
                            }
                        }
                        ?.filterNotNull()
            }
    // Checks only the outer list, so steps that exist but have no group-3 toppings still reach the
    // loop and yield nothing.
    if (topping.isNullOrEmpty()) return toppingList

    topping.forEach { toppings ->
        toppings.forEach {
            // return@forEach moves on to the next topping, so a topping without an id is skipped
            // silently.
            val toppingId = it.id ?: return@forEach
            val values = mutableListOf<String>()
            val optionParams = mutableListOf<ExtraParamsQuantityModel>()
            // The trailing underscore in the prefix keeps topping "1" from matching keys of
            // topping "12". Entries from every matching key are flattened into (option index,
            // selection) pairs.
            val allSelected =
                    selectToppingToppingMap
                            .filter { map -> map.key.startsWith("${toppingId}_") }
                            .values
                            .flatMap { map -> map.orEmpty().map { (option, selected) -> option to selected } }

            allSelected.forEach { (count, selectedItem) ->
                val selectedValue = it.values?.getOrNull(count) ?: return@forEach
                val optionId = selectedValue.id ?: return@forEach
                values.add(optionId)
                optionParams +=
                        ExtraParamsQuantityModel(
                                id = optionId,
                                quantity = selectedItem.quantity,
                                level_id = selectedItem.level_id,
                                portion = selectedItem.portion?.value,
                                question_id = questionId++
                        )
            }

            if (values.isEmpty()) return@forEach

            val param =
                    ExtraParamsModel(
                            key_id = toppingId,
                            quantity_values = optionParams,
                            group_values = listOf(values.first())
                    )
            toppingList.add(param)
        }
    }
    return toppingList
}

/**
 * Counterpart for a whole cart that reads dishModel's builder steps instead of a combo product's;
 * it numbers and filters the same way.
 */
fun ShopCartModel.selectedToppings(): List<ExtraParamsModel> {
    val toppingList = mutableListOf<ExtraParamsModel>()
    var questionId = 1
    val topping =
            dishModel.pizza_builder_steps?.mapNotNull { step ->
                step.items
                        ?.map { item ->
                            if (item.group_type == 3) {
                                item.topping
                            } else {
                                null
                            }
                        }
                        ?.filterNotNull()
            }
    if (topping.isNullOrEmpty()) return toppingList

    topping.forEach { toppings ->
        toppings.forEach {
            val toppingId = it.id ?: return@forEach
            val values = mutableListOf<String>()
            val optionParams = mutableListOf<ExtraParamsQuantityModel>()
            val toppingKeyPrefix = "${toppingId}_"
            val allSelected =
                    selectToppingToppingMap
                            .filter { map -> map.key.startsWith(toppingKeyPrefix) }
                            .values
                            .flatMap { list -> list.orEmpty().map { (index, item) -> index to item } }

            allSelected.forEach { (index, item) ->
                val optionId = it.values?.getOrNull(index)?.id ?: return@forEach
                values.add(optionId)
                optionParams +=
                        ExtraParamsQuantityModel(
                                id = optionId,
                                quantity = item.quantity,
                                level_id = item.level_id,
                                portion = item.portion?.value,
                                question_id = questionId++
                        )
            }

            if (values.isEmpty()) return@forEach

            val param =
                    ExtraParamsModel(
                            key_id = toppingId,
                            quantity_values = optionParams,
                            group_values = listOf(values.first())
                    )
            toppingList.add(param)
        }
    }
    return toppingList
}

// Only one matching extra model counts; duplicates by id are ignored.
private fun ShopCartModel.getExtraNeedingPrice(saleNum: Int, isCardPrice: Boolean): Long {
    // The candidate extras are the dish's modifier add-ons followed by otherExtraNeedingList.
    val addList = mutableListOf<ExtraModel>()
    addList.addAll(dishModel.modifierAddOnsList())
    addList.addAll(otherExtraNeedingList)
    var sellPrice = 0L
    // map is used only for its side effect on sellPrice; its result is discarded.
    selectExtraNeedingMap
            .map {
                val key = it.key
                val value = it.value
                // singleOrNull gives null for zero matches and for more than one, so an id found
                // twice in addList adds nothing at all.
                val extraModel = addList.singleOrNull { model -> model.id == key }
                if (extraModel != null) {
                    // Each pair is (value index, quantity). A price of 150 with quantity 2 and
                    // saleNum 3 adds 900.
                    value.forEach { index ->
                        val sale = extraModel.values?.getOrNull(index.first)
                        if (sale != null) {
                            sellPrice +=
                                    sale.getSalePrice(getSelectSkuIndex(), extraModel, isCardPrice) *
                                            index.second *
                                            saleNum
                        }
                    }
                }
            }
    return sellPrice
}

/**
 * Falls back to the base sale_price when there are no size prices or none matches sizeId. A
 * dual-priced size entry returns its card or cash amount, or 0 when that amount is absent.
 */
fun ExtraNeedingValue.getSalePrice(sizeId: String?, isCardPrice: Boolean = true): Long {
    val extraPriceList = size_prices?.find { it.size_id == sizeId } ?: return this.sale_price ?: 0L
    return if (extraPriceList.hasDualPrice()) {
        extraPriceList.getSalePrice(isCardPrice) ?: 0L
    } else {
        extraPriceList.sale_price ?: 0L
    }
}

/**
 * Decides whether one more copy of this combo pizza can be customised, given its slot limits and
 * the sizes already taken.
 */
fun ShopCartModel.shouldShowComboPizzaCustomNew(
        selectProduct: ShopCartProductModel,
        saleNum: Int,
        saleNumMax: Int,
        currentSizeId: String? = null
): Boolean {
    if (selectProduct.isEdit) return false
    val model = selectProduct.dishComboModel
    // For group_type 1 the free slots are maxSelectCount minus the quantity already chosen. With a
    // maximum of 3, 1 chosen and saleNum 2, the check below gives 0 and returns false.
    val slotSelected = if (model.group_type == 1) model.maxSelectCount() - getSelectComboQuantity(model) else saleNumMax
    if (slotSelected - saleNum <= 0) return false
    // Without a per-size limit, any free slot is enough.
    if (model.group_type != 1 || model.allow_repeat_select.isTrue()) return true
    if (!selectProduct.product.isPizzaBuilder()) return true
    val allSizeIds = selectProduct.product.allowedPizzaSizeIds(model)
    // A pizza allowed in only one size cannot be picked again in another size.
    if (allSizeIds.size <= 1) return false
    val occupied = occupiedComboPizzaSizeIds(model, selectProduct.product)
    // The size comes from the argument first, then the selected size group, then the product's
    // locked size.
    val current = currentSizeId ?: selectProduct.selectPizzaSizeGroupItem.value?.size_id ?: selectProduct.product.lockedPizzaSizeId()
    // Returns true only when some allowed size is neither occupied nor the current one.
    val remaining = allSizeIds.filterNot { it in occupied || it == current }
    return remaining.isNotEmpty()
}

fun ShopCartModel.syncComboNestedPriceDiff(selectProduct: ShopCartProductModel) {
    // Only nested combo pizzas carry a size-based price difference.
    if (!comboNestedPizza) return
    val sizeId = selectPizzaSizeGroupItem.value?.size_id
    comboNestedPriceDiff.value =
            if (!sizeId.isNullOrBlank()) {
                selectProduct.product.resolveByPizzaSizeId(selectProduct.dishComboModel, sizeId).priceDiff()
            } else {
                0L
            }
}

/**
 * Starts from the selected SKU's card price. With dual pricing off, that price is the single open
 * amount and the card slot is null; otherwise the derived cash price is returned.
 */
fun ShopCartModel.syncOpenPriceFromSelectedSku(): Long {
    val cardPrice = getSelectedSkuCardPrice()
    val dualPrice = this.dualPriceModel
    if (dualPrice?.enable != true) {
        applyOpenPriceAmounts(cardPrice, null)
        return cardPrice
    }
    val cashPrice = DualPriceCalculator.cardToCashPrice(cardPrice, dualPrice)
    applyOpenPriceAmounts(cashPrice, cardPrice)
    return cashPrice
}

/**
 * Works the other way from the SKU sync: the cash amount is given and the card amount is derived
 * from it.
 */
fun ShopCartModel.updateOpenPriceDualPrice(cashPriceAmount: Long) {
    val dualPrice = this.dualPriceModel
    if (dualPrice?.enable != true) {
        applyOpenPriceAmounts(cashPriceAmount, null)
        return
    }
    val openCardPrice = DualPriceCalculator.cashToCardPrice(cashPriceAmount, dualPrice)
    applyOpenPriceAmounts(cashPriceAmount, openCardPrice)
}

fun ShopCartModel.updateProduct(
        selectProduct: ShopCartProductModel,
        saleNum: Int,
        selectModifierAddonMap: Map<String, SnapshotStateList<Pair<Int, Int>>>? = null
) {
    // Editing runs first so an existing entry is updated in place. The product is then added only
    // if its key list lacks this shopCartProductId and saleNum is positive, so saleNum 0 for a new
    // product adds nothing.
    editProduct(selectProduct, saleNum, selectModifierAddonMap)
    val existing =
            selectProductMap[selectProduct.dishComboModel.getShopCartKey()]
                    ?.firstOrNull { it.shopCartProductId == selectProduct.shopCartProductId }
    if (existing == null && saleNum > 0) {
        addProduct(selectProduct, saleNum, selectModifierAddonMap)
    }
    // Merging afterwards collapses any entries that became identical.
    mergeSameProduct()
}

fun ShopCartModel.syncProductChanges(source: ShopCartModel) {
    source.selectProductMap.forEach { (key, value) ->
        selectProductMap[key]?.let { old ->
            old.clear()
            old.addAll(value.orEmpty().map { it.deepCopy() })
        }
                ?: run {
                    // Keys missing here get a new state list holding deepCopy results.
                    selectProductMap[key] =
                            mutableStateListOf<ShopCartProductModel>().apply {
                                addAll(value.orEmpty().map { it.deepCopy() })
                            }
                }
    }
}

fun Any.toPositiveItemId(): String {
    // Reads the hash as unsigned 32-bit, so a hash of -1 becomes "4294967295". Equal objects get
    // equal ids, but distinct objects can collide.
    return Integer.toUnsignedString(hashCode())
}

/**
 * Wraps a combo product in a standalone pizza cart so cart-level pricing can run on it. The size
 * and the topping selections are passed through the copySnapshot helpers before being put into the
 * new cart's maps.
 */
private fun com.fensaren.module_order.common.model.ShopCartProductModel.toComboPizzaPriceCart():
        ShopCartModel {
    return ShopCartModel(
                    dishModel = product.toPizzaDishModelEntity()
            )
            .apply {
                selectPizzaSizeGroupItem.value = this@toComboPizzaPriceCart.selectPizzaSizeGroupItem.value
                selectToppingModifierMap.putAll(copySnapshotIntPairs(this@toComboPizzaPriceCart.selectToppingModifierMap))
                selectToppingToppingMap.putAll(copySnapshotToppingMap(this@toComboPizzaPriceCart.selectToppingToppingMap))
            }
}


/*
 * Builds default selections for pizza builder products, turns cart selections into
 * ExtraParamsModel lists for an order, copies a cart item and builds its display text. Selections
 * are kept as maps keyed by extra option id (or topping portion key) that hold pairs of (value
 * index, quantity). The request builders turn each index back into a value id through the
 * product's option lists, so stored indexes must stay aligned with those lists. For pizza steps,
 * group_type 2 items carry extra options and group_type 3 items carry toppings.
 */
/**
 * 获取Pizza默认选择Modifier数据
 */
fun DishComboProductModel.getPizzaDefaultSelectModifierMap(): MutableMap<String, SnapshotStateList<Pair<Int, Int>>> {
    // The outer map is a plain map and only its lists are snapshot lists, so Compose observes
    // changes inside a group's list but not keys added to or removed from this map.
    val selectModifierMap = mutableMapOf<String, SnapshotStateList<Pair<Int, Int>>>()
    //生成默认选择map
    pizza_builder_steps?.forEach { step ->
        step.items?.forEach { item ->
            if (item.group_type == 2 && item.extra_option != null) {
                //修饰符
                item.extra_option?.let { extraOption ->
                    selectModifierMap[extraOption.id] = mutableStateListOf()
                    // Every extra option gets an entry, even one with no defaults, so callers find
                    // an empty list rather than null for any group. Only values that are both
                    // in_stock and is_default are preselected, with quantity 1; for values [A
                    // default in_stock, B default out_of_stock, C] the list becomes [(0,1)].
                    extraOption.values?.forEachIndexed { index, value ->
                        if (value.stock_status == "in_stock") {
                            //默认选中的元素
                            if (value.is_default.orFalse()) {
                                // The index is the position in extraOption.values, counting
                                // skipped out-of-stock values, so it lines up with that list when
                                // the request builders later read it.
                                selectModifierMap[extraOption.id]?.add(Pair(index, 1))
                            }
                        }
                    }
                }
            }
        }
    }
    return selectModifierMap
}

/**
 * 获取Pizza默认选择SelectTopping数据
 */
fun DishComboProductModel.getPizzaDefaultSelectToppingMap(): MutableMap<String, SnapshotStateList<Pair<Int, SelectExtraValueModel>>> {
    // Unlike the modifier map this outer map is a snapshot state map, so keys added later are
    // observed too.
    val selectToppingMap =
        mutableStateMapOf<String, SnapshotStateList<Pair<Int, SelectExtraValueModel>>>()
    // A product without a pricing rule falls back to portion type 0 when choosing portions.
    val portionType = template_pricing_rule?.portion_type ?: 0
    val portions = getPizzaPortions(portionType)
    //生成默认选择map
    pizza_builder_steps?.forEach { step ->
        step.items?.forEach { item ->
            if (item.group_type == 3 && item.topping != null) {
                //SelectTopping
                item.topping?.let { topping ->

                    portions.forEach { pizzaPortion ->
                        val key = getPizzaPortionKey(topping, pizzaPortion)
                        // Each topping gets one empty list per portion, under a key from
                        // getPizzaPortionKey, so no topping is preselected.
                        selectToppingMap[key] = mutableStateListOf()
                    }

                }
            }
        }
    }
    return selectToppingMap
}

/**
 * 该购物车是否有双重价格
 * @receiver List<ShopCartModel>
 * @return Boolean
 */
fun List<ShopCartModel>.hasDualPrice(): Boolean {
    // True as soon as one cart item reports a dual price, and false for an empty cart.
    return this.any { it.hasDualPrice() }
}

/**
 * 一份订单里，选择的Pizza下单需要的Extra数据
 *
 * Pizza内部是一个DishComboProductModel，可以多次添加，即
 * 一份订单可能存在多个Pizza
 */
fun ShopCartProductModel.selectedPizzaExtraNeeding(): List<ExtraParamsModel> {
    // Takes only group_type 2 items of type needing; selectedPizzaExtraOptions takes the others,
    // so between them each pizza extra group is sent once.
    return mutableListOf<ExtraParamsModel>().apply {
        product.pizza_builder_steps?.forEach { step ->
            step.items?.filter {
                it.group_type == 2
            }?.filter { it.extra_option?.type == "needing" }?.forEach { item ->
                item.extra_option?.id?.let { extraId ->
                    val valueIds = mutableListOf<String>()
                    val quantities = mutableListOf<ExtraParamsQuantityModel>()
                    // An index with no matching value, or a value with a null id, is dropped
                    // silently, so its quantity is not sent either.
                    selectToppingModifierMap[extraId]?.forEach { (index, quantity) ->
                        item.extra_option?.values?.getOrNull(index)?.id?.let { valueId ->
                            valueIds.add(valueId)
                            quantities.add(ExtraParamsQuantityModel(valueId, quantity))
                        }
                    }
                    // A group whose selections all fail to resolve is left out instead of being
                    // sent with empty lists.
                    if (valueIds.isNotEmpty()) {
                        add(
                            ExtraParamsModel(
                                key_id = extraId,
                                group_values = valueIds,
                                quantity_values = quantities
                            )
                        )
                    }
                }
            }
        }
    }

}

/**
 * Pizza流程中，选中的Extra，过滤时需要过滤掉needing类型
 */
fun ShopCartProductModel.selectedPizzaExtraOptions(): List<ExtraParamsModel> {
    // Items with a null extra_option pass the type filter here but are skipped at the id lookup
    // below.
    return mutableListOf<ExtraParamsModel>().apply {
        product.pizza_builder_steps?.forEach { step ->
            step.items?.filter {
                it.group_type == 2
            }?.filter { it.extra_option?.type != "needing" }?.forEach { item ->
                item.extra_option?.id?.let { extraId ->
                    val valueIds = mutableListOf<String>()
                    val quantities = mutableListOf<ExtraParamsQuantityModel>()
                    // Same (index, quantity) to id translation as selectedPizzaExtraNeeding,
                    // reading the same selectToppingModifierMap.
                    selectToppingModifierMap[extraId]?.forEach { (index, quantity) ->
                        item.extra_option?.values?.getOrNull(index)?.id?.let { valueId ->
                            valueIds.add(valueId)
                            quantities.add(ExtraParamsQuantityModel(valueId, quantity))
                        }
                    }
                    if (valueIds.isNotEmpty()) {
                        add(
                            ExtraParamsModel(
                                key_id = extraId,
                                group_values = valueIds,
                                quantity_values = quantities
                            )
                        )
                    }
                }
            }
        }
    }

}

/**
 * 普通商品的Modifiers和AddOns
 */
fun ShopCartProductModel.selectExtraOptions(): List<ExtraParamsModel> {
    // Ordinary products read selectModifierAddonMap, and this call keeps every group that is not
    // needing.
    return product.modifierAddOnsList().filter {
        it.type != "needing"
    }.map { extra ->
        selectModifierAddonMap[extra.id]?.let { indexList ->
            val value = mutableListOf<String>()
            val quantities = mutableListOf<ExtraParamsQuantityModel>()
            // Output follows the order of the option's values, not the order of selection, and a
            // repeated index adds its id again. For values [a,b,c] and selections [(2,3),(0,1)]
            // the ids are [a,c] and the quantities are [(a,1),(c,3)].
            extra.values?.forEachIndexed { index, valueModel ->
                indexList.filter { it.first == index }.forEach { pair ->
                    value.add(valueModel.id)
                    quantities.add(
                        ExtraParamsQuantityModel(
                            valueModel.id,     //单个
                            pair.second
                        )
                    )
                }
            }
            if (value.isNotEmpty()) {
                // Groups with no map entry or no matching value yield null here, and filterNotNull
                // removes them.
                ExtraParamsModel(extra.id, value, quantity_values = quantities)
            } else null
        }
    }.filterNotNull()
}

/**
 * 普通商品的Modifiers和AddOns
 */
fun ShopCartProductModel.selectedExtraNeeding(): List<ExtraParamsModel> {
    // Mirrors selectExtraOptions but keeps only needing groups, so the two calls split the same
    // map between them.
    return product.modifierAddOnsList().filter {
        it.type == "needing"
    }.map { extra ->
        selectModifierAddonMap[extra.id]?.let { indexList ->
            val value = mutableListOf<String>()
            val quantities = mutableListOf<ExtraParamsQuantityModel>()
            extra.values?.forEachIndexed { index, valueModel ->
                indexList.filter { it.first == index }.forEach { pair ->
                    value.add(valueModel.id)
                    quantities.add(
                        ExtraParamsQuantityModel(
                            valueModel.id,     //单个
                            pair.second
                        )
                    )
                }
            }
            if (value.isNotEmpty()) {
                ExtraParamsModel(extra.id, value, quantity_values = quantities)
            } else null
        }
    }.filterNotNull()
}

/**
 * 获取购物车的Temp Model，复制当前购物车的数据
 */
fun ShopCartModel.getTempShopCartModel(): ShopCartModel {

    // Each state value is copied into a new MutableState so that edits to the copy leave this item
    // alone. dishModel, dualPriceModel and seatNumber are passed by reference and stay shared.
    // Every map and list starts empty and is filled below.
    val tempModel = ShopCartModel(
        saleNum = mutableStateOf(this.saleNum.value),
        dishModel = this.dishModel,
        selectSkuAttributes = mutableStateListOf(),
        selectExtraNeedingMap = mutableStateMapOf(),
        selectExtraOptionMap = mutableStateMapOf(),

        selectToppingModifierMap = mutableStateMapOf(),

        otherExtraOptionList = mutableStateListOf(),
        otherExtraNeedingList = mutableStateListOf(),
        openPrice = mutableStateOf(this.openPrice.value),
        openPriceBase = mutableStateOf(this.openPriceBase.value),
        openPriceCash = mutableStateOf(this.openPriceCash.value),
        openPriceCard = mutableStateOf(this.openPriceCard.value),
        dualPriceModel = this.dualPriceModel,
        weight = mutableStateOf(this.weight.value),
        remark = mutableStateOf(this.remark.value),
        isTakeAway = mutableStateOf(this.isTakeAway.value),
        seatNumber = this.seatNumber,
        giftCardInfoModel = mutableStateOf(this.giftCardInfoModel.value),
        selectProductMap = mutableStateMapOf(),
        selectPizzaSizeGroupItem = mutableStateOf(this.selectPizzaSizeGroupItem.value),
        selectToppingToppingMap = mutableStateMapOf()
    )

    //拷贝数据
    this.selectSkuAttributes.forEach { attr ->
        tempModel.selectSkuAttributes.add(attr)
    }

    // Each group gets a new list, so adding or removing selections in the copy does not change the
    // original. A null list in the source becomes an empty list in the copy.
    this.selectExtraNeedingMap.forEach { (key, value) ->
        tempModel.selectExtraNeedingMap[key] = mutableStateListOf<Pair<Int, Int>>().apply {
            value?.forEach { pair ->
                add(pair)
            }
        }
    }

    this.selectExtraOptionMap.forEach { (key, value) ->
        tempModel.selectExtraOptionMap[key] = mutableStateListOf<Pair<Int, Int>>().apply {
            value?.forEach { pair ->
                add(pair)
            }
        }
    }


    // The list is new, but its elements are the same objects the original list holds.
    this.otherExtraOptionList.forEach { value ->
        tempModel.otherExtraOptionList.add(value)
    }

    this.otherExtraNeedingList.forEach { value ->
        tempModel.otherExtraNeedingList.add(value)
    }


    // Combo products are deepCopy'd one by one, unlike the other collections, where only the list
    // is new and its elements are shared.
    this.selectProductMap.forEach { (key, value) ->
        tempModel.selectProductMap[key] = mutableStateListOf<ShopCartProductModel>().apply {
            value?.forEach { pair ->
                add(pair.deepCopy())
            }
        }
    }

    this.selectToppingModifierMap.forEach { (key, value) ->
        tempModel.selectToppingModifierMap[key] =
            mutableStateListOf<Pair<Int, Int>>().apply {
                value?.forEach { pair ->
                    add(pair)
                }
            }
    }

    // The list is new, but each SelectExtraValueModel inside a pair is still the object the
    // original holds.
    this.selectToppingToppingMap.forEach { (key, value) ->
        tempModel.selectToppingToppingMap[key] =
            mutableStateListOf<Pair<Int, SelectExtraValueModel>>().apply {
                value?.forEach { pair ->
                    add(pair)
                }
            }
    }

    return tempModel
}

/**
 * 获取Modifiers和AddOns展示文本
 *
 * 如果是Pizza，则获取Pizza的相关文本
 */
fun ShopCartProductModel.getSelectExtraOptionsShowText(): String {
    // Pizza builder products take their text from getSelectPizzaShowText, and only other products
    // use the modifier map below.
    return if (product.isPizzaBuilder()) {
        //pizza
        getSelectPizzaShowText()
    } else {
        val selectedExtraList = mutableListOf<String>()
        product.modifierAddOnsList().forEach { extra ->
            if (selectModifierAddonMap.containsKey(extra.id)) {
                selectModifierAddonMap[extra.id]?.forEach { indexData ->
                    extra.values?.getOrNull(indexData.first)?.let {
                        // Only a quantity above 1 adds a suffix: a value named Cheese shows as
                        // "Cheese ×2" with quantity 2 and as "Cheese" with quantity 1.
                        val count = if (indexData.second > 1) {
                            " ×${indexData.second}"
                        } else {
                            ""
                        }
                        selectedExtraList.add(it.name + count)
                    }
                }
            }
        }
        // Names are joined with a spaced slash, for example "Cheese ×2   /   Onion", and no
        // selections gives an empty string.
        if (selectedExtraList.isNotEmpty()) selectedExtraList.joinToString(separator = "   /   ") else ""
    }
}
