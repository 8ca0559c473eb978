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
import com.fensaren.module_common.utils.CurrencyFormatter
import com.fensaren.project_common.R
import event.AppEventHub
import java.math.BigDecimal
import util.BooleanUtils

private val ONE = BigDecimal.ONE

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
    selectModifierAddonMap: MutableMap<String, SnapshotStateList<Pair<Int, Int>>>? = null
) {
    // The deep copy keeps the stored product separate from the caller's instance, so later edits
    // on the screen do not change what is already in the list.
    var copy = selectProduct.deepCopy()
    copy.saleNum.value = saleNum
    if (selectModifierAddonMap != null) {
        copy.selectModifierAddonMap = selectModifierAddonMap
    }
    val key = selectProduct.dishComboModel.getShopCartKey()
    val list = selectProductMap.getOrPut(key) {
        mutableStateListOf<ShopCartProductModel>()
    }
    // With a saleNum of zero, the group list is still created but stays empty, and the merge step
    // still runs over the existing entries.
    if (saleNum > 0) {
        list.add(copy)
    }
    mergeSameProduct()
}

fun ShopCartModel.addToCartEnable(): Boolean {
    // A pizza is addable only when every builder step is done and the second flag from
    // getPizzaToppingCapacityStatus is false.
    if (isPizzaBuilder(dishModel)) {
        return isAllPizzaBuilderStepsCompleted() && !getPizzaToppingCapacityStatus().second
    }
    if (isCombo(dishModel)) {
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
    if (!modifierAddOnsNeedingList(dishModel).all { model ->
            if (model.choose_limit.min_choose <= 0) return@all true
            // A null values list yields null rather than false here, so such a group is still
            // checked against min_choose.
            if (model.values?.any { it.stock_status == "in_stock" } == false) return@all true
            // The required count is the sum of the selected quantities, not the number of entries,
            // so choosing one value twice satisfies a min_choose of 2.
            val currentSelect = selectExtraNeedingMap[model.id]?.sumOf { it.second } ?: 0
            currentSelect >= model.choose_limit.min_choose
        }) return false
    if (!modifierAddOnsOptionList(dishModel).all { model ->
            if (model.choose_limit.min_choose <= 0) return@all true
            if (model.values?.any { it.stock_status == "in_stock" } == false) return@all true
            val currentSelect = selectExtraOptionMap[model.id]?.sumOf { it.second } ?: 0
            currentSelect >= model.choose_limit.min_choose
        }) return false
    if (BooleanUtils.isTrue(dishModel.is_weight_dishes)){
        // A weight dish needs a parsed weight above zero, so a blank weight or 0 disables the
        // button.
        if (weight.value.isBlank() || CurrencyFormatter.parseNumber(weight.value, CurrencyFormatter.defaultFormat()).toDouble() <= 0.0) return false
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
    if (!isCombo(dishModel)) return null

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
            if (isPizzaBuilder(product)) {
                ComboGroupProductModel(
                    id = product.id,
                    item_id = itemId,
                    quantity = quantity,
                    list_item = selectedPizzaExtraNeeding(selectItem),
                    single_item = selectedPizzaExtraOptions(selectItem),
                    pizza_topppings = selectedPizzaToppings(selectItem)
                )
            } else {
                ComboGroupProductModel(
                    id = product.id,
                    item_id = itemId,
                    quantity = quantity,
                    list_item = selectedExtraNeeding(selectItem),
                    single_item = selectExtraOptions(selectItem)
                )
            }
        }
        if (products.isNotEmpty())
            groupsModel.add(ComboGroupModel(id = group.id, group_items = products))
    }
    return groupsModel
}
