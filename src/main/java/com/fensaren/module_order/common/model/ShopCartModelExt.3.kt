/*
 * These extensions work on cart lines inside a combo. They copy pizza selection state between line
 * models, build an order-create request from a cart model, edit an existing line in place and then
 * merge duplicates, choose a free pizza size, and find catalog products or cart lines for an order
 * or combo product. Pizza state lives in snapshot-backed maps of snapshot lists, so every copy
 * builds new lists, and later edits to one line never show up in another.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.order.model.confirm.OrderCreateDishModel
import com.fensaren.data.order.model.detail_v2.DishComboProduct
import com.fensaren.export_db.entity.DishComboModel
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.availableProducts
import com.fensaren.export_db.entity.comboPizzaSpuKey
import com.fensaren.export_db.entity.getShopCartKey
import com.fensaren.export_db.entity.isMergedComboPizza
import com.fensaren.export_db.entity.isPizzaBuilder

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
            target.selectModifierAddonMap = it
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
