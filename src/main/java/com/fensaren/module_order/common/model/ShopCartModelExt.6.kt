/*
 * Computes selection counts, limits, prices and display text for a dish customisation cart: plain
 * dishes, combos built from product groups, and pizza builders with toppings split into portions.
 * Pizza topping picks live in selectToppingToppingMap under keys built by getPizzaPortionKey, and
 * the counting helpers split those keys apart again. All combo helpers read selectProductMap under
 * the group's getShopCartKey. As a result, getProductCannotSelect and getSubtractClick both rest
 * on getSelectProductQuantity. Product text goes through buildScratchPizzaCart for pizza builders
 * and through getSelectExtraOptionsShowText for everything else.
 */
package com.fensaren.module_order.common.model

import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.DishComboModel
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.PizzaBuilderStepItem
import com.fensaren.export_db.entity.comboPizzaSpuKey
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.export_db.entity.getSalePriceList
import com.fensaren.export_db.entity.getShopCartKey
import com.fensaren.export_db.entity.hasDualPrice
import com.fensaren.export_db.entity.isCombo
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.maxSelectCount
import com.fensaren.export_db.entity.modifierAddOnsList
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.export_db.entity.modifierAddOnsOptionList
import com.fensaren.module_common.utils.PriceFormatter
import app.utils.LocaleUtil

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
    val defaultSalePrice = sale_price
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
                if (!LocaleUtil.isDefaultLanguageValue(value?.spec?.name)) {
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
    val list1 = if (dishComboModel.group_type == 1 && product.isPizzaBuilder()) {
        val pizzaKey = product.comboPizzaSpuKey()
        list?.filter {
            it.product.isPizzaBuilder() && it.product.comboPizzaSpuKey() == pizzaKey
        }
    } else {
        list?.filter { it.product.id == product.id }
    }
    return list1?.sumOf { it.saleNum.value } ?: 0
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
