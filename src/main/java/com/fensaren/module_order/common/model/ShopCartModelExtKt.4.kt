/*
 * Extension functions on the shopping-cart models that turn pizza-builder selections into order
 * parameters, compute extra and open prices, and keep cart product lists in step. Topping
 * extraction walks the builder steps, keeps items whose group_type is 3, and matches each topping
 * against selectToppingToppingMap keys that begin with its id and an underscore. Price helpers
 * pick a size-specific price when one exists and split amounts into cash and card values through
 * DualPriceCalculator before passing them to applyOpenPriceAmounts. Update helpers edit, then add,
 * then merge products in selectProductMap.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.ExtraParamsQuantityModel
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.ExtraNeedingValue
import com.fensaren.export_db.entity.allowedPizzaSizeIds
import com.fensaren.export_db.entity.getSalePrice
import com.fensaren.export_db.entity.getShopCartKey
import com.fensaren.export_db.entity.hasDualPrice
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.lockedPizzaSizeId
import com.fensaren.export_db.entity.maxSelectCount
import com.fensaren.export_db.entity.modifierAddOnsList
import com.fensaren.export_db.entity.priceDiff
import com.fensaren.export_db.entity.resolveByPizzaSizeId
import com.fensaren.export_db.entity.toPizzaDishModelEntity
import pricing.DualPriceCalculator
import util.isTrue
/**
 * Builds one ExtraParamsModel for each topping that has a resolvable selection. questionId is
 * shared by all toppings, so option numbering runs through the whole result: two options on the
 * first topping get 1 and 2, and the next topping starts at 3. Only the first option id goes into
 * the values field.
 */
fun ShopCartProductModel.selectedPizzaToppings(): List<ExtraParamsModel> {
    val toppingList = mutableListOf<ExtraParamsModel>()
    var questionId = 1
    // Produces one list of toppings per step. mapNotNull drops steps whose items are null.
    val topping =
            product.pizza_builder_steps?.mapNotNull { step ->
                step.items
                        ?.map { item ->
                            if (item.group_type == 3) {
                                item.topping
                            } else {
                                null
                            }
                        }
                        ?.filterNotNull()
            }
    // Checks only the outer list, so steps that exist but have no group-3 toppings still reach the
    // loop and yield nothing.
    if (topping.isNullOrEmpty()) return toppingList

    topping.forEach { toppings ->
        toppings.forEach {
            // return@forEach moves on to the next topping, so a topping without an id is skipped
            // silently.
            val toppingId = it.id ?: return@forEach
            val values = mutableListOf<String>()
            val optionParams = mutableListOf<ExtraParamsQuantityModel>()
            // The trailing underscore in the prefix keeps topping "1" from matching keys of
            // topping "12". Entries from every matching key are flattened into (option index,
            // selection) pairs.
            val allSelected =
                    selectToppingToppingMap
                            .filter { map -> map.key.startsWith("${toppingId}_") }
                            .values
                            .flatMap { map -> map.map { (option, selected) -> option to selected } }

            allSelected.forEach { (count, selectedItem) ->
                val selectedValue = it.values?.getOrNull(count) ?: return@forEach
                val optionId = selectedValue.id ?: return@forEach
                values.add(optionId)
                optionParams +=
                        ExtraParamsQuantityModel(
                                id = optionId,
                                quantity = selectedItem.quantity,
                                level_id = selectedItem.level_id,
                                portion = selectedItem.portion?.value,
                                question_id = questionId++
                        )
            }

            if (values.isEmpty()) return@forEach

            val param =
                    ExtraParamsModel(
                            id = toppingId,
                            quantityModels = optionParams,
                            values = values.first()
                    )
            toppingList.add(param)
        }
    }
    return toppingList
}

/**
 * Counterpart for a whole cart that reads dishModel's builder steps instead of a combo product's;
 * it numbers and filters the same way.
 */
fun ShopCartModel.selectedToppings(): List<ExtraParamsModel> {
    val toppingList = mutableListOf<ExtraParamsModel>()
    var questionId = 1
    val topping =
            dishModel.pizza_builder_steps?.mapNotNull { step ->
                step.items
                        ?.map { item ->
                            if (item.group_type == 3) {
                                item.topping
                            } else {
                                null
                            }
                        }
                        ?.filterNotNull()
            }
    if (topping.isNullOrEmpty()) return toppingList

    topping.forEach { toppings ->
        toppings.forEach {
            val toppingId = it.id ?: return@forEach
            val values = mutableListOf<String>()
            val optionParams = mutableListOf<ExtraParamsQuantityModel>()
            val toppingKeyPrefix = "${toppingId}_"
            val allSelected =
                    selectToppingToppingMap
                            .filter { map -> map.key.startsWith(toppingKeyPrefix) }
                            .values
                            .flatMap { list -> list.map { (index, item) -> index to item } }

            allSelected.forEach { (index, item) ->
                val optionId = it.values?.getOrNull(index)?.id ?: return@forEach
                values.add(optionId)
                optionParams +=
                        ExtraParamsQuantityModel(
                                id = optionId,
                                quantity = item.quantity,
                                level_id = item.level_id,
                                portion = item.portion?.value,
                                question_id = questionId++
                        )
            }

            if (values.isEmpty()) return@forEach

            val param =
                    ExtraParamsModel(
                            id = toppingId,
                            quantityModels = optionParams,
                            values = values.first()
                    )
            toppingList.add(param)
        }
    }
    return toppingList
}

// Only one matching extra model counts; duplicates by id are ignored.
private fun ShopCartModel.getExtraNeedingPrice(saleNum: Int, isCardPrice: Boolean): Long {
    // The candidate extras are the dish's modifier add-ons followed by otherExtraNeedingList.
    val addList = mutableListOf<ExtraModel>()
    addList.addAll(dishModel.modifierAddOnsList())
    addList.addAll(otherExtraNeedingList)
    var sellPrice = 0L
    // map is used only for its side effect on sellPrice; its result is discarded.
    selectExtraNeedingMap
            .map {
                val key = it.key
                val value = it.value
                // singleOrNull gives null for zero matches and for more than one, so an id found
                // twice in addList adds nothing at all.
                val extraModel = addList.singleOrNull { model -> model.id == key }
                if (extraModel != null) {
                    // Each pair is (value index, quantity). A price of 150 with quantity 2 and
                    // saleNum 3 adds 900.
                    value.forEach { index ->
                        val sale = extraModel.values?.getOrNull(index.first)
                        if (sale != null) {
                            sellPrice +=
                                    sale.getSalePrice(getSelectSkuIndex(), extraModel, isCardPrice) *
                                            index.second *
                                            saleNum
                        }
                    }
                }
            }
    return sellPrice
}

/**
 * Falls back to the base sale_price when there are no size prices or none matches sizeId. A
 * dual-priced size entry returns its card or cash amount, or 0 when that amount is absent.
 */
fun ExtraNeedingValue.getSalePrice(sizeId: String?, isCardPrice: Boolean = true): Long {
    val extraPriceList = size_prices?.find { it.size_id == sizeId } ?: return this.sale_price
    return if (extraPriceList.hasDualPrice()) {
        extraPriceList.getSalePrice(isCardPrice) ?: 0L
    } else {
        extraPriceList.sale_price
    }
}

/**
 * Decides whether one more copy of this combo pizza can be customised, given its slot limits and
 * the sizes already taken.
 */
fun ShopCartModel.shouldShowComboPizzaCustomNew(
        selectProduct: ShopCartProductModel,
        saleNum: Int,
        saleNumMax: Int,
        currentSizeId: String? = null
): Boolean {
    if (selectProduct.isEdit) return false
    val model = selectProduct.dishComboModel
    // For group_type 1 the free slots are maxSelectCount minus the quantity already chosen. With a
    // maximum of 3, 1 chosen and saleNum 2, the check below gives 0 and returns false.
    val slotSelected = if (model.group_type == 1) model.maxSelectCount() - getSelectComboQuantity(model) else saleNumMax
    if (slotSelected - saleNum <= 0) return false
    // Without a per-size limit, any free slot is enough.
    if (model.group_type != 1 || model.allow_repeat_select.isTrue()) return true
    if (!selectProduct.product.isPizzaBuilder()) return true
    val allSizeIds = selectProduct.product.allowedPizzaSizeIds(model)
    // A pizza allowed in only one size cannot be picked again in another size.
    if (allSizeIds.size <= 1) return false
    val occupied = occupiedComboPizzaSizeIds(model, selectProduct.product)
    // The size comes from the argument first, then the selected size group, then the product's
    // locked size.
    val current = currentSizeId ?: selectProduct.selectPizzaSizeGroupItem.value?.size_id ?: selectProduct.product.lockedPizzaSizeId()
    // Returns true only when some allowed size is neither occupied nor the current one.
    val remaining = allSizeIds.filterNot { it in occupied || it == current }
    return remaining.isNotEmpty()
}

fun ShopCartModel.syncComboNestedPriceDiff(selectProduct: ShopCartProductModel) {
    // Only nested combo pizzas carry a size-based price difference.
    if (!isComboNestedPizza) return
    val sizeId = selectPizzaSizeGroupItem.value?.size_id
    comboNestedPriceDiff.value =
            if (!sizeId.isNullOrBlank()) {
                selectProduct.product.resolveByPizzaSizeId(selectProduct.dishComboModel, sizeId).priceDiff()
            } else {
                0L
            }
}

/**
 * Starts from the selected SKU's card price. With dual pricing off, that price is the single open
 * amount and the card slot is null; otherwise the derived cash price is returned.
 */
fun ShopCartModel.syncOpenPriceFromSelectedSku(): Long {
    val cardPrice = getSelectedSkuCardPrice()
    val dualPrice = this.dualPriceModel
    if (dualPrice?.enable != true) {
        applyOpenPriceAmounts(cardPrice, null)
        return cardPrice
    }
    val cashPrice = DualPriceCalculator.cardToCashPrice(cardPrice, dualPrice)
    applyOpenPriceAmounts(cashPrice, cardPrice)
    return cashPrice
}

/**
 * Works the other way from the SKU sync: the cash amount is given and the card amount is derived
 * from it.
 */
fun ShopCartModel.updateOpenPriceDualPrice(cashPriceAmount: Long) {
    val dualPrice = this.dualPriceModel
    if (dualPrice?.enable != true) {
        applyOpenPriceAmounts(cashPriceAmount, null)
        return
    }
    val openCardPrice = DualPriceCalculator.cashToCardPrice(cashPriceAmount, dualPrice)
    applyOpenPriceAmounts(cashPriceAmount, openCardPrice)
}

fun ShopCartModel.updateProduct(
        selectProduct: ShopCartProductModel,
        saleNum: Int,
        selectModifierAddonMap: Map<String, SnapshotStateList<Pair<Int, Int>>>? = null
) {
    // Editing runs first so an existing entry is updated in place. The product is then added only
    // if its key list lacks this shopCartProductId and saleNum is positive, so saleNum 0 for a new
    // product adds nothing.
    editProduct(selectProduct, saleNum, selectModifierAddonMap)
    val existing =
            selectProductMap[selectProduct.dishComboModel.getShopCartKey()]
                    ?.firstOrNull { it.shopCartProductId == selectProduct.shopCartProductId }
    if (existing == null && saleNum > 0) {
        addProduct(selectProduct, saleNum, selectModifierAddonMap)
    }
    // Merging afterwards collapses any entries that became identical.
    mergeSameProduct()
}

fun ShopCartModel.syncProductChanges(source: ShopCartModel) {
    source.selectProductMap.forEach { (key, value) ->
        selectProductMap[key]?.let { old ->
            old.clear()
            old.addAll(value.map { it.deepCopy() })
        }
                ?: run {
                    // Keys missing here get a new state list holding deepCopy results.
                    selectProductMap[key] =
                            mutableStateListOf<ShopCartProductModel>().apply {
                                addAll(value.map { it.deepCopy() })
                            }
                }
    }
}

fun Any.toPositiveItemId(): String {
    // Reads the hash as unsigned 32-bit, so a hash of -1 becomes "4294967295". Equal objects get
    // equal ids, but distinct objects can collide.
    return Integer.toUnsignedString(hashCode())
}

/**
 * Wraps a combo product in a standalone pizza cart so cart-level pricing can run on it. The size
 * and the topping selections are passed through the copySnapshot helpers before being put into the
 * new cart's maps.
 */
private fun com.fensaren.module_order.common.model.ShopCartProductModel.toComboPizzaPriceCart():
        ShopCartModel {
    return ShopCartModel(
                    dishModel = product.toPizzaDishModelEntity()
            )
            .apply {
                selectPizzaSizeGroupItem.value = this@toComboPizzaPriceCart.selectPizzaSizeGroupItem.value
                selectToppingModifierMap.putAll(copySnapshotIntPairs(this@toComboPizzaPriceCart.selectToppingModifierMap))
                selectToppingToppingMap.putAll(copySnapshotToppingMap(this@toComboPizzaPriceCart.selectToppingToppingMap))
            }
}
