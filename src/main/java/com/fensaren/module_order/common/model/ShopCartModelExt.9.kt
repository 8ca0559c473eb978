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
package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateListOf
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.ExtraParamsQuantityModel
import com.fensaren.data.order.model.detail_v2.ExtraNeeding
import com.fensaren.data.order.model.detail_v2.ExtraOptions
import com.fensaren.data.order.model.detail_v2.ExtraTopping
import com.fensaren.data.order.model.detail_v2.getQuantity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.lockedPizzaSizeId
import com.fensaren.export_db.entity.modifierAddOnsList
import com.fensaren.export_db.entity.resolveByPizzaSizeId
import com.fensaren.export_db.entity.toPizzaDishModelEntity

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
                                ?.firstOrNull { it.name == value.level_name }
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
