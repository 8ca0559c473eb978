/*
 * Prices shopping-cart lines and builds their display text, covering plain, weighted, open-price,
 * combo and pizza-builder dishes at either the cash or card price. getItemPrice sends
 * pizza-builder and combo dishes to their own totals. For other dishes it takes the amount from
 * the weight, the selected SKUs or the open-price inputs, then adds the needing-extras price.
 * Pizza pricing and text read selectPizzaSizeGroupItem and selectToppingModifierMap, and the two
 * map builders here seed that state with default or empty SnapshotStateLists. Amounts are Long
 * values in cents.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.export_db.entity.DishComboModel
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.export_db.entity.isCombo
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.maxSelectCount
import com.fensaren.module_common.utils.PriceFormatter
import util.isTrue
import pricing.DualPriceUtils
import java.math.BigDecimal
import kotlin.math.max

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
        val weightNum = PriceFormatter.parseDecimal(weightStr, PriceFormatter.getScaleDigits()).toDouble()

        if (openPriceBase.value.isEmpty()) {
            // Each selected SKU index adds its own price, and an index outside sku_list adds 0
            // rather than failing.
            selectSkuAttributes.sumOf {
                val salePrice = dishModel.sku_list?.getOrNull(it)?.getSalePrice(isCardPrice) ?: 0L
                val itemPrice = if (PriceFormatter.getDecimalDigits() > 0) {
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
            val itemPrice =  if(PriceFormatter.getDecimalDigits() > 0) (openPrice * weightNum).toLong() else {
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

private val ONE: BigDecimal = BigDecimal.ONE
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
    return DualPriceUtils.changePrice(getSelectedSkuCardPrice(), dualPriceModel)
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
    var total = if (isComboNestedPizza) {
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
        if(groupItem.name.isNotBlank()) builderData.add(groupItem.name)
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
                        builderData.add(value.name)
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
