/*
 * Extension helpers for a cart line that is a combo or a pizza builder. They compute combo prices
 * and surcharge labels, count how many combo picks are still open, and choose which pizza step to
 * open first. They also group chosen toppings by portion and build an identity key from all
 * selection state. Combo totals come from selectProductMap through getComboOnePrice into
 * getComboTotalPrice. Topping grouping reads the pizza_builder_steps items together with
 * selectToppingToppingMap.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.export_db.entity.DishComboModel
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.PizzaBuilderStepItem
import com.fensaren.export_db.entity.allowedPizzaSizeIds
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.maxSelectCount
import com.fensaren.export_db.entity.priceDiff
import com.fensaren.module_common.utils.PriceFormatter
import portions.PizzaPortionFormatter
import util.isTrue
import kotlin.math.abs

/**
 * Returns a non-zero index only when four things hold: the product has pizza display steps,
 * exactly one pizza size is allowed, and exactly one more pick is still needed. In that case the
 * first step whose step_type is not 1 is returned, and 0 is the fallback everywhere else.
 */
fun ShopCartModel.firstComboPizzaStepIndex(selectProduct: ShopCartProductModel): Int {
    val panel = selectProduct.comboPizzaDisplaySteps() ?: return 0
    if (allowedPizzaSizeIds(selectProduct.product, selectProduct.dishComboModel).size != 1) {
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
                    maxOf(maxSelectCount(dc) - getSelectComboQuantity(dc), 0)
                else ->
                    getNotYetCustomCount(dc, selectProduct.product)
            }
        dc.group_type == 1 && dc.allow_repeat_select.isTrue() ->
            maxOf(maxSelectCount(dc) - getSelectComboQuantity(dc), 0)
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
        return maxOf(maxSelectCount(dishComboModel) - getSelectComboQuantity(dishComboModel), 0)
    }
    return maxOf((dishComboModel.min_select_count ?: 0) - getSelectComboQuantity(dishComboModel), 0)
}

/**
 * 套餐单份价格（基础价 + 各已选子商品加价 × 数量）。
 * [getComboTotalPrice] 在此基础上乘以套餐份数。
 */
private fun ShopCartModel.getComboOnePrice(isCardPrice: Boolean = true): Long {
    val comboPrice = dishModel.combo_price
    val base = if (comboPrice != null) getSalePrice(comboPrice, isCardPrice) else 0L // 套餐基础价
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
    if (isPizzaBuilder(product)) {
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
