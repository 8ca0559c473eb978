/*
 * Builds default selections for pizza builder products, turns cart selections into
 * ExtraParamsModel lists for an order, copies a cart item and builds its display text. Selections
 * are kept as maps keyed by extra option id (or topping portion key) that hold pairs of (value
 * index, quantity). The request builders turn each index back into a value id through the
 * product's option lists, so stored indexes must stay aligned with those lists. For pizza steps,
 * group_type 2 items carry extra options and group_type 3 items carry toppings.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.ExtraParamsQuantityModel
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.modifierAddOnsList
import ext.orFalse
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
    return modifierAddOnsList(product).filter {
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
    return modifierAddOnsList(product).filter {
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
        modifierAddOnsList(product).forEach { extra ->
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
