/*
 * Answers questions about what a customer has picked for a cart line: whether the price needs a
 * cash-or-card choice (dual price), whether pizza builder steps and combo modifiers are complete,
 * and whether a combo product counts as selected. Dual-price checks go first to pizza builder
 * logic, then to combo logic, then to open-price, extra and SKU checks. Pizza checks read the
 * shared selection maps selectToppingToppingMap and selectToppingModifierMap, where each pair's
 * first element is an index into the option's values list. initPizzaSelection fills those maps
 * with defaults only when they are empty.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.export_db.entity.DishComboModel
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.PizzaBuilderStep
import com.fensaren.export_db.entity.hasDualPrice
import com.fensaren.export_db.entity.isCombo
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.modifierAddOnsList

fun ShopCartModel.hasDualPrice(): Boolean {
    // Pizza builder is tested before combo, so a dish that matches both takes the pizza path.
    if (isPizzaBuilder(this.dishModel)) {
        return hasPizzaDualPrice()
    }
    if (isCombo(this.dishModel)) {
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
                        if (selectedList.isEmpty()) continue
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
                        if (selectedList.isEmpty()) continue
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
    if (isPizzaBuilder(product)) {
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
    return modifierAddOnsList(this).all { addon ->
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
    if (!isPizzaBuilder(product)) return true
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
