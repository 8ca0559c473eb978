/*
 * Turns taps on products inside a combo group into shopping-cart changes, and reads the cart's
 * selected extras back out as order parameters. selectProduct looks at the group type, the
 * repeat-select rules, the remaining capacity and whether the product is a pizza or has modifiers.
 * From these it adds a line directly, lowers or removes one, or hands a ShopCartProductModel to a
 * view-model editor built by the private open*Editor helpers. The selected* functions read
 * selectExtraNeedingMap or selectToppingModifierMap, whose entries per extra id are (value index,
 * quantity) pairs, and map those indices to value ids.
 */
package com.fensaren.module_order.common.model

import androidx.compose.runtime.mutableStateOf
import com.fensaren.data.order.model.confirm.ExtraParamsModel
import com.fensaren.data.order.model.confirm.ExtraParamsQuantityModel
import com.fensaren.export_db.entity.DishComboModel
import com.fensaren.export_db.entity.DishComboProductModel
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.PizzaBuilderStep
import com.fensaren.export_db.entity.PizzaBuilderStepItem
import com.fensaren.export_db.entity.allowedPizzaSizeIds
import com.fensaren.export_db.entity.getShopCartKey
import com.fensaren.export_db.entity.hasPizzaToppingStep
import com.fensaren.export_db.entity.isMergedComboPizza
import com.fensaren.export_db.entity.isPizzaBuilder
import com.fensaren.export_db.entity.isProductHasDefaultSelect
import com.fensaren.export_db.entity.maxSelectCount
import com.fensaren.export_db.entity.modifierAddOnsList
import com.fensaren.export_db.entity.modifierAddOnsNeedingList
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import ext.orFalse
private fun ShopCartModel.selectedComboProductSurcharge(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
    isCardPrice: Boolean
): Long {
    // Multiplies each selected line's unit surcharge by its saleNum and adds them up; for example,
    // lines with unit 50 and counts 2 and 1 give 150.
    return findSelectedComboProductLines(dishComboModel, product).sumOf {
        it.comboProductUnitSurcharge(isCardPrice) * it.saleNum.value
    }
}

fun ShopCartModel.selectProduct(
    viewModel: OrderBaseViewModel,
    isOnCustomClick: Boolean,
    isOnSubtractClick: Boolean,
    dishComboModel: DishComboModel,
    product: DishComboProductModel
) {
    dishComboModel.getShopCartKey()
    val isPizzaBuilder = product.isPizzaBuilder()
    // Despite the name, this is true when the product has no modifier add-ons, and it also makes
    // canDirectAdd true further down.
    val hasModifierParams = product.modifierAddOnsList().isNotEmpty().not()
    // Pizza products or products with modifiers can be customized
    val canCustomize = isPizzaBuilder || !hasModifierParams
    // Whether this product already has a selected quantity in the group; every branch below
    // depends on it.
    val hasQuantity = getSelectProductQuantity(dishComboModel, product) > 0
    //多品
    if (dishComboModel.group_type == 0) {
        val newProduct = findComboProduct(dishComboModel, product)
        if (hasQuantity.not()) {
            openCustomEditor(
                isPizzaBuilder = isPizzaBuilder,
                dishComboModel = dishComboModel,
                product = product,
                shopCart = this,
                viewModel = viewModel,
                isEdit = false
            )
            return
        }
        if (canCustomize) {
            // When product.quantity is 1, the editor edits the existing line. Otherwise the combo
            // product editor gets a copy of that line flagged as edit, or a fresh
            // pizza-initialised model if no line was found.
            if (product.quantity == 1) {
                openCustomEditor(
                    isPizzaBuilder = isPizzaBuilder,
                    dishComboModel = dishComboModel,
                    product = product,
                    shopCart = this,
                    viewModel = viewModel,
                    isEdit = true,
                    existing = newProduct
                )
                return
            }
            val newProduct1 = newProduct?.deepCopy()?.apply {
                edit = true
            } ?: ShopCartProductModel(
                mutableStateOf(0),
                dishComboModel,
                product
            ).also { it.initPizzaSelection() }
            viewModel.showComboProductEditor(newProduct1)
            return
        }
        return
    }

    // The minus button lowers the line by one, floored at zero. A line at 3 becomes 2 through
    // editProduct, while a line at 1 is removed rather than kept at zero.
    if (hasQuantity && isOnSubtractClick) {
        val newProduct = findComboProductForSelect(dishComboModel, product)
        if (newProduct != null) {
            val newNum = maxOf(newProduct.saleNum.value - 1, 0)
            if (newNum == 0) {
                removeProductForCustomId(newProduct)
                return
            }
            // The change goes through a deep copy whose editSourceShopCartProductId points at the
            // original line, and the line's current modifier map is passed along unchanged.
            val editedProduct = newProduct.deepCopy().apply {
                saleNum.value = newNum
                editSourceShopCartProductId = newProduct.shopCartProductId
            }
            editProduct(editedProduct, newNum, newProduct.selectModifierAddonMap)
            return
        }
        return
    }

    // isSingleSelect is false only when repeat selection is allowed and max_select_count is not 1.
    // For example, allow_repeat_select true with max 3 gives multi-select, while a null or false
    // flag always means single-select.
    val isSingleSelect = if (dishComboModel.allow_repeat_select.orFalse()) {
        dishComboModel.max_select_count == 1
    } else {
        true
    }
    val newProduct = findComboProductForSelect(dishComboModel, product)
    // A product that is already selected and can be customized opens the combo editor instead of
    // being added again, when it is a merged combo pizza or the group is multi-select.
    if (hasQuantity && canCustomize &&
        (product.isMergedComboPizza(dishComboModel) || isSingleSelect.not())
    ) {
        val newProduct1 = newProduct?.deepCopy()?.apply {
            edit = true
        } ?: ShopCartProductModel(
            mutableStateOf(0),
            dishComboModel,
            product
        ).also { it.initPizzaSelection() }
        viewModel.showComboProductEditor(newProduct1)
        return
    }
    if (hasQuantity.not() || isSingleSelect.not()) {
        //所有可选商品总选择数量
        val allSelectProductQuantity = getAllSelectProductQuantity(dishComboModel)
        // A tap adds at most one unit. With max 3 and 1 already selected, the difference 2 is
        // capped to 1; with 2 of 2 selected it is 0 and the tap does nothing.
        val addCount = (dishComboModel.maxSelectCount() - allSelectProductQuantity).coerceAtMost(1)
        if (addCount > 0) {
            val autoAddDefaultModifier = product.isProductHasDefaultSelect()
            val defaultModifierAddonMap = product.getDefaultSelectModifierAddonMap()
            // A product is added without an editor when it has no modifiers, or, in single-select
            // groups, when it has default selections, which are passed along as
            // defaultModifierAddonMap.
            val canDirectAdd = hasModifierParams || (isSingleSelect && autoAddDefaultModifier)
            // A pizza skips its editor only when nothing is left to choose: no repeat selection,
            // exactly one allowed size in this group, no topping step, and canDirectAdd holds.
            val canDirectAddPizza = isPizzaBuilder &&
                !dishComboModel.allow_repeat_select.orFalse() &&
                product.allowedPizzaSizeIds(dishComboModel).size == 1 &&
                !product.hasPizzaToppingStep() &&
                canDirectAdd
            if (isPizzaBuilder) {
                if (canDirectAddPizza) {
                    addProduct(
                        ShopCartProductModel(
                            mutableStateOf(0),
                            dishComboModel,
                            product
                        ).also { it.initPizzaSelection() },
                        addCount,
                        defaultModifierAddonMap
                    )
                    return
                }
                openPizzaEditor(dishComboModel, product, this, viewModel, false)
                return
            }
            if (canDirectAdd) {
                addProduct(
                    ShopCartProductModel(
                        mutableStateOf(0),
                        dishComboModel,
                        product
                    ),
                    addCount,
                    defaultModifierAddonMap
                )
                return
            }
            openModifierEditor(dishComboModel, product, viewModel, false)
        }
        return
    }
    // Reached only for an already-selected product in a single-select group.
    if (isOnCustomClick) {
        openCustomEditor(
            isPizzaBuilder = isPizzaBuilder,
            dishComboModel = dishComboModel,
            product = product,
            shopCart = this,
            viewModel = viewModel,
            isEdit = true,
            existing = newProduct
        )
        return
    }
    // A plain tap on a selected single-select product lowers it by one, so a line with saleNum 1
    // is removed and the tap acts as a toggle off. If no matching line is found, nothing happens.
    if (newProduct != null) {
        val newNum = maxOf(newProduct.saleNum.value - 1, 0)
        if (newNum == 0) {
            removeProductForCustomId(newProduct)
            return
        }
        val editedProduct = newProduct.deepCopy().apply {
            saleNum.value = newNum
            editSourceShopCartProductId = newProduct.shopCartProductId
        }
        editProduct(editedProduct, newNum, newProduct.selectModifierAddonMap)
        return
    }
}

private fun openCustomEditor(
    isPizzaBuilder: Boolean,
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
    shopCart: ShopCartModel,
    viewModel: OrderBaseViewModel,
    isEdit: Boolean,
    existing: ShopCartProductModel? = null
) {
    // Pizzas go to the pizza editor and everything else to the modifier editor; existing is null
    // when a new entry is being added.
    if (isPizzaBuilder) {
        openPizzaEditor(dishComboModel, product, shopCart, viewModel, isEdit, existing)
        return
    }
    openModifierEditor(dishComboModel, product, viewModel, isEdit, existing)
}

private fun openModifierEditor(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
    viewModel: OrderBaseViewModel,
    isEdit: Boolean,
    existing: ShopCartProductModel? = null
) {
    // The editor always gets a new model. Its count comes from existing or starts at 0, and its
    // modifier selection comes from existing through copySnapshotIntPairs or else from the product
    // defaults.
    viewModel.showComboModifierEditor(
        ShopCartProductModel(
            mutableStateOf(existing?.saleNum?.value ?: 0),
            dishComboModel,
            product,
            existing?.selectModifierAddonMap?.let { copySnapshotIntPairs(it) }
                ?: product.getDefaultSelectModifierAddonMap(),
            isEdit
        )
    )
}

private fun openPizzaEditor(
    dishComboModel: DishComboModel,
    product: DishComboProductModel,
    shopCart: ShopCartModel,
    viewModel: OrderBaseViewModel,
    isEdit: Boolean,
    existing: ShopCartProductModel? = null
) {
    // For an existing line, the editor gets a deep copy with edit set to isEdit. Otherwise it gets
    // a new model with the product's default modifiers and its pizza selection initialised.
    shopCart.openComboProductPizzaEditor(
        viewModel,
        existing?.deepCopy()?.apply { edit = isEdit } ?: ShopCartProductModel(
            mutableStateOf(0),
            dishComboModel,
            product,
            product.getDefaultSelectModifierAddonMap(),
            isEdit
        ).also { it.initPizzaSelection() }
    )
}

fun ShopCartModel.selectedExtraNeeding(): List<ExtraParamsModel> {
    val extraNeedingList = mutableListOf<ExtraParamsModel>()
    // The candidates are the dish's needing add-ons followed by otherExtraNeedingList, so an id
    // present in both lists is emitted twice.
    val allExtraNeeding = mutableListOf<ExtraModel>().apply {
        addAll(dishModel.modifierAddOnsNeedingList())
        addAll(otherExtraNeedingList)
    }
    allExtraNeeding.filter {
        selectExtraNeedingMap.containsKey(it.id)
    }.forEach { model ->
        val valueIds = mutableListOf<String>()
        val quantityList = mutableListOf<ExtraParamsQuantityModel>()
        // Pairs are matched against value positions, so the output follows the order of
        // model.values, not the order of selection. For example, values [a, b, c] with pairs
        // (2,1),(0,3) give ids [a, c] with quantities 3 and 1. Pairs with quantity 0 are kept, and
        // an index past the end of values matches nothing.
        model.values.orEmpty().forEachIndexed { index, modelValue ->
            val selectMap = selectExtraNeedingMap[model.id].orEmpty()
            selectMap.forEach {
                if (it.first == index) {
                    valueIds.add(modelValue.id)
                    quantityList.add(ExtraParamsQuantityModel(id = modelValue.id, quantity = it.second))
                }
            }
        }
        // Extras whose selected indices match no value are left out.
        if (valueIds.isNotEmpty()) {
            extraNeedingList.add(
                ExtraParamsModel(
                    id = model.id,
                    values = valueIds,
                    valueQuantities = quantityList
                )
            )
        }
    }
    return extraNeedingList
}

fun ShopCartModel.selectedExtraNeedingModel(): List<ExtraModel> {
    // Runs the same scan as selectedExtraNeeding but returns the ExtraModel itself.
    val needingModel = mutableListOf<ExtraModel>()
    val allExtraNeeding = mutableListOf<ExtraModel>().apply {
        addAll(dishModel.modifierAddOnsNeedingList())
        addAll(otherExtraNeedingList)
    }
    allExtraNeeding.filter {
        selectExtraNeedingMap.containsKey(it.id)
    }.forEach { model ->
        val valueIds = mutableListOf<String>()
        model.values.orEmpty().forEachIndexed { index, modelValue ->
            val selectMap = selectExtraNeedingMap[model.id].orEmpty()
            selectMap.forEach {
                // The quantity check is the difference from selectedExtraNeeding: an extra whose
                // selected pairs are all 0 is excluded here but still listed there.
                if (it.first == index && it.second > 0) {
                    valueIds.add(modelValue.id)
                }
            }
        }
        if (valueIds.isNotEmpty()) {
            needingModel.add(model)
        }
    }
    return needingModel
}

/** Pizza 下单：选中的 needing topping 及其 quantity。 */
fun ShopCartModel.selectedPizzaExtraNeeding(): List<ExtraParamsModel> {
    // Only pizza builder items with group_type 2 and an extra_option are considered, and extras
    // with a null id are skipped.
    val list = mutableListOf<ExtraParamsModel>()
    dishModel.pizza_builder_steps?.forEach { step: PizzaBuilderStep ->
        val items = step.items
            ?.filter { it.group_type == 2 && it.extra_option != null }
            .orEmpty()
        items.forEach { stepItem: PizzaBuilderStepItem ->
            val model = stepItem.extra_option!!
            val extraId = model.id ?: return@forEach
            if (model.type != "needing") return@forEach
            val valueIds = mutableListOf<String>()
            val quantities = mutableListOf<ExtraParamsQuantityModel>()
            // Unlike selectedExtraNeeding, the output follows the order of pairs in
            // selectToppingModifierMap. An index outside values, or a value without an id, is
            // skipped, so pairs (1,2),(5,1) against two values give only the value at index 1 with
            // quantity 2.
            selectToppingModifierMap[extraId].orEmpty().forEach { (index, quantity) ->
                val value = model.values?.getOrNull(index) ?: return@forEach
                val valueId = value.id ?: return@forEach
                valueIds.add(valueId)
                quantities.add(ExtraParamsQuantityModel(id = valueId, quantity = quantity))
            }
            if (valueIds.isNotEmpty()) {
                list.add(
                    ExtraParamsModel(
                        id = extraId,
                        values = valueIds,
                        valueQuantities = quantities
                    )
                )
            }
        }
    }
    return list
}

/** Pizza 下单：选中的非 needing topping modifier。 */
fun ShopCartModel.selectedPizzaExtraOptions(): List<ExtraParamsModel> {
    // Walks the same group_type 2 items as selectedPizzaExtraNeeding, so each topping extra with
    // an id lands in exactly one of the two lists.
    val list = mutableListOf<ExtraParamsModel>()
    dishModel.pizza_builder_steps?.forEach { step: PizzaBuilderStep ->
        val items = step.items
            ?.filter { it.group_type == 2 && it.extra_option != null }
            .orEmpty()
        items.forEach { stepItem: PizzaBuilderStepItem ->
            val model = stepItem.extra_option!!
            val extraId = model.id ?: return@forEach
            // The test is inverted from selectedPizzaExtraNeeding, so an extra with a null type is
            // collected here.
            if (model.type == "needing") return@forEach
            val valueIds = mutableListOf<String>()
            val quantities = mutableListOf<ExtraParamsQuantityModel>()
            selectToppingModifierMap[extraId].orEmpty().forEach { (index, quantity) ->
                val value = model.values?.getOrNull(index) ?: return@forEach
                val valueId = value.id ?: return@forEach
                valueIds.add(valueId)
                quantities.add(ExtraParamsQuantityModel(id = valueId, quantity = quantity))
            }
            // Extras with no resolvable selected value are omitted.
            if (valueIds.isNotEmpty()) {
                list.add(
                    ExtraParamsModel(
                        id = extraId,
                        values = valueIds,
                        valueQuantities = quantities
                    )
                )
            }
        }
    }
    return list
}
