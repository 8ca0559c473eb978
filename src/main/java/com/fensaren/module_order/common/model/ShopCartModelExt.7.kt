/*
 * Builds a temporary ShopCartModel for a dish and answers pricing and display questions about that
 * cart's pizza toppings and combo items. getTempShopCartModel wraps its inputs in Compose state
 * and fills the default extra, topping and modifier selections. For combos, it also preselects
 * child products. The other functions read that cart's selectToppingToppingMap, which maps
 * topping-and-portion keys to lists of (itemIndex, selection) pairs, and the dish's
 * template_pricing_rule. They return multipliers, chosen levels and portions, display lines and
 * flags for whether card and non-card prices differ.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.shop.model.DualPriceModel
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.PizzaBuilderStepItem
import com.fensaren.export_db.entity.ToppingQuantityOptionModel
import com.fensaren.export_db.entity.canPreSelectInCombo
import com.fensaren.export_db.entity.getShopCartKey
import com.fensaren.export_db.entity.hasDualPrice
import com.fensaren.export_db.entity.isCombo
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.modifierAddOnsList
import compare.ComparisonUtil
import java.math.BigDecimal
import pizza.PizzaPortionFormatter
import settings.ScaleSettingsStore
import util.BooleanUtils

fun getTempShopCartModel(saleNum: Int, dishModel: DishModelEntity,selectAttributeIndex:Int,seatNumber:String?,dualPriceModel: DualPriceModel?): ShopCartModel {
    // The parameter is shadowed by a state holder, so later edits to the cart's saleNum recompose
    // observers instead of changing a plain Int.
    val saleNum = mutableStateOf(saleNum)
    val selectedAttributeIndex = mutableStateListOf(selectAttributeIndex)
    // is_retail is the string "0" while the scale summary setting is visible, and "1" otherwise;
    // it is read once here and does not follow later setting changes.
    val isRetailState = mutableStateOf(if(ScaleSettingsStore.settingsStore.isSummaryVisible().value) "0" else "1")
    val selectExtraOptionMap = dishModel.getDefaultSelectExtraOptionMap()
    val selectExtraNeedingMap = dishModel.getDefaultSelectExtraNeedingMap()
    val selectToppingToppingMap = dishModel.getPizzaDefaultSelectToppingMap()
    val selectToppingModifierMap = dishModel.getPizzaDefaultSelectModifierMap()

    val shopCartModel = ShopCartModel(
        saleNum = saleNum,
        dishModel = dishModel,
        selectExtraNeedingMap = selectExtraNeedingMap,
        selectExtraOptionMap = selectExtraOptionMap,
        selectSku = selectedAttributeIndex,
        dualPriceModel = dualPriceModel,
        is_retail = isRetailState,
        seatNumber = seatNumber,
        selectToppingToppingMap = selectToppingToppingMap,
        selectToppingModifierMap = selectToppingModifierMap,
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
                            dishGroup = group,
                            product = product,
                            selectModifierAddonMap = product.getDefaultSelectModifierAddonMap()
                        ).let { m -> if (product.isPizzaBuilder()) { m.initPizzaSelection(); m } else m }
                    )
                }
            }
        }
    }
    return shopCartModel
}

// ---------- 多价相关 ----------

private val ONE = BigDecimal.ONE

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
        grouped.toSortedMap { a, b -> ComparisonUtil.compare(sortKey(a), sortKey(b)) }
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
    val label = value.name + if (!isDefault) quantityOptions?.find { it.id == selectValue.level_id }?.name.takeIf { !it.isNullOrBlank() }?.let { "($it)" } ?: "" else ""
    label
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
            // that index in any of the product's add-on options is checked for a dual price.
            val addonOptions = p.product.modifierAddOnsList()
            p.selectModifierAddonMap.values.flatMap { it ?: emptyList() }.any { pair ->
                addonOptions.any { opt -> opt.values?.getOrNull(pair.first)?.hasDualPrice() == true }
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
