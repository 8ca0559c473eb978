/*
 * Extension helpers that read and change shopping-cart state for pizza-builder products and combo
 * entries. They decide whether the portion picker shows, check topping selections, pick a size
 * from the SKU, fold toppings that cover the whole pizza into one entry, merge duplicate cart
 * lines, and add or remove combo pizzas. Combo entries live in selectProductMap under
 * getShopCartKey(dishComboModel), and their counts sit in saleNum. occupiedComboPizzaSizeIds
 * supplies the sizes already taken to remainingFreeComboPizzaSizes and to
 * openComboProductPizzaEditor.
 */
package com.fensaren.module_order.common.model

import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.export_db.entity.DishComboModel
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.allowedPizzaSizeIds
import com.fensaren.export_db.entity.comboPizzaSpuKey
import com.fensaren.export_db.entity.getShopCartKey
import com.fensaren.export_db.entity.isMergedComboPizza
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.lockedPizzaSizeId
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import java.math.BigDecimal

/**
 * Shared constant that becomes the price of a merged WHOLE topping entry.
 */
private val ONE = BigDecimal.ONE


/**
 * 是否显示pizza分区选择：当前步骤中存在group_type为3的项时显示
 */
fun ShopCartModel.isShowSelectPortionView(step: Int): Boolean {
    val isPizza = isPizzaBuilder(dishModel)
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
    val skip = !force && isMergedComboPizza(product = product, comboModel = dishComboModel)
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
                                compareBy<ToppingPriceEntry>({ it.sourceOrder }, { it.sort }, { it.valueIndex })
                        )
                listOf(
                        representative.copy(
                                price = ONE,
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
    if (!isPizzaBuilder(product)) return emptySet()
    val spuKey = comboPizzaSpuKey(product)
    val shopCartKey = getShopCartKey(dishComboModel)
    return selectProductMap[shopCartKey]
        ?.asSequence()
        ?.filter {
            // Only entries with a positive count and the same spu key count as taken.
            // excludeShopCartProductId leaves out the entry being edited.
            it.saleNum.value > 0 &&
                isPizzaBuilder(it.product) &&
                comboPizzaSpuKey(it.product) == spuKey &&
                (excludeShopCartProductId.isNullOrBlank() || it.shopCartProductId != excludeShopCartProductId)
        }
        ?.mapNotNull {
            // 优先使用已选中的尺寸，否则使用锁定的尺寸
            it.selectPizzaSizeGroupItem.value?.size_id?.takeIf { id -> id.isNotBlank() }
                ?: lockedPizzaSizeId(it.product)
        }
        ?.toSet()
        ?: emptySet()
}

fun ShopCartModel.openComboProductPizzaEditor(viewModel: OrderBaseViewModel, selectProduct: ShopCartProductModel) {
    if (!isPizzaBuilder(selectProduct.product)) return
    // The first edit call records the source id, and later calls keep it because it is only set
    // while null.
    if (selectProduct.isEdit() && selectProduct.editSourceShopCartProductId == null) {
        selectProduct.editSourceShopCartProductId = selectProduct.shopCartProductId
    }
    // A new selection is given default choices, then its size is limited to the allowed sizes not
    // already taken in the combo.
    if (!selectProduct.isEdit()) {
        selectProduct.initPizzaSelection()
        selectProduct.ensureAvailablePizzaSize(
            allowedPizzaSizeIds(selectProduct.product, selectProduct.dishComboModel),
            occupiedComboPizzaSizeIds(selectProduct.dishComboModel, selectProduct.product)
        )
    }
    // The product is set first, then the scratch cart built from it, then the starting step.
    viewModel.setSelectProduct(selectProduct)
    viewModel.setScratchPizzaCart(selectProduct.buildScratchPizzaCart())
    viewModel.stepIndexState.set(firstComboPizzaStepIndex(selectProduct))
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
    val allowedSizeIds = allowedPizzaSizeIds(product, dishComboModel)
    // With allowed sizes {S, M, L} and occupied {M}, the result is 2. When sizes are not
    // restricted, occupied is empty and the result is the full allowed count.
    if (allowedSizeIds.isEmpty()) return 0
    val occupied = occupiedComboPizzaSizeIds(dishComboModel, product)
    return allowedSizeIds.count { it !in occupied }
}

fun ShopCartModel.removeProductForCustomId(selectProduct: ShopCartProductModel) {
    // The value is the combo's cart key. Only the entry with the same shopCartProductId is
    // removed, and a missing list does nothing.
    val shopCartProductId = getShopCartKey(selectProduct.dishComboModel)
    val value = selectProductMap[shopCartProductId]
    value?.removeIf { it.shopCartProductId == selectProduct.shopCartProductId }
}

fun ShopCartModel.removeProductForProductId(selectProduct: ShopCartProductModel) {
    val shopCartProductId = getShopCartKey(selectProduct.dishComboModel)
    // In a group_type 1 combo, removing a pizza removes every pizza with the same spu key,
    // whatever its size.
    val useComboPizzaSize =
        selectProduct.dishComboModel.group_type == 1 && isPizzaBuilder(selectProduct.product)
    val spuKey = comboPizzaSpuKey(selectProduct.product)
    val value = selectProductMap[shopCartProductId]
    value?.removeIf {
        if (useComboPizzaSize) {
            isPizzaBuilder(it.product) && comboPizzaSpuKey(it.product) == spuKey
        } else {
            // Otherwise every entry of the same product id is removed, not only the one passed in.
            it.product.id == selectProduct.product.id
        }
    }
}
