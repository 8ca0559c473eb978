/*
 * Extension functions classify dishes and combo products and decide how they can be bought:
 * whether an item goes straight to the cart, whether it is sold out, and which price to show. The
 * price helpers pick a card or cash entry from a dual-price list, and only the SKU version falls
 * back to a base price. The add-to-cart checks start in isAddToCartDirectly, branch on product
 * kind, and then combine weight, open-price, stock and default-modifier rules. All of these read
 * modifiers through modifierAddOnsList. Combo-group helpers merge pizza rows that share a spu key
 * into one display row, and resolve the chosen size back to its row.
 */
package com.fensaren.export_db.entity

import com.fensaren.module_common.utils.PriceFormatter
import kotlin.math.abs

/**
 * 判斷是否為組合商品
 */
fun DishModelEntity.isCombo(): Boolean = product_type == 2

/**
 * 判斷是否為披薩商品
 */
fun DishModelEntity.isPizzaBuilder(): Boolean = product_type == 3

/**
 * 判斷是否為單規格商品
 */
fun DishModelEntity.isSingleProduct(): Boolean = spec_type == "single"

// 常量定义
const val DualPriceTypeCash = "cash_price"
const val DualPriceTypeCard = "card_price"
const val OutOfStock = "out_of_stock_today"

/**
 * Returns false for both a null and an empty list.
 */
fun SkuModel.hasDualPrice(): Boolean =
    dual_price_list?.isNotEmpty() == true

/**
 * Falls back to the SKU's own sale_price when the list is null or has no card entry, so a value is
 * always returned. For example, a list holding only a cash entry, with sale_price 600, gives 600.
 */
fun SkuModel.getCardPrice(): Long =
    dual_price_list?.find { it.type == DualPriceTypeCard }?.sale_price ?: sale_price

fun SkuModel.getCashPrice(): Long =
    dual_price_list?.find { it.type == DualPriceTypeCash }?.sale_price ?: sale_price

/**
 * Callers that omit the argument get card pricing.
 */
fun SkuModel.getSalePrice(isCardPrice: Boolean = true): Long =
    if (isCardPrice) getCardPrice() else getCashPrice()

/**
 * 有尺寸价格时只看第一个尺寸价格的双价格列表，否则看自身的双价格列表
 */
fun ExtraNeedingValue.hasDualPrice(): Boolean {
    // When size prices exist, only the first one decides: later sizes are ignored, and this
    // value's own dual_price_list is not consulted.
    val sizePrices = size_prices
    if (!sizePrices.isNullOrEmpty()) {
        return sizePrices.firstOrNull()?.dual_price_list?.isNotEmpty() == true
    }
    return dual_price_list?.isNotEmpty() == true
}

/**
 * Returns null rather than an empty list when no card entry exists, and has no base-price
 * fallback.
 */
fun ExtraNeedingValue.getCardPriceList(): List<Long>? =
    dual_price_list?.find { it.type == DualPriceTypeCard }?.price_list?.map { it.sale_price }

fun ExtraNeedingValue.getCashPriceList(): List<Long>? =
    dual_price_list?.find { it.type == DualPriceTypeCash }?.price_list?.map { it.sale_price }

fun ExtraNeedingValue.getSalePriceList(isCardPrice: Boolean = true): List<Long>? =
    if (isCardPrice) getCardPriceList() else getCashPriceList()

fun SizePriceModel.hasDualPrice(): Boolean =
    dual_price_list?.isNotEmpty() == true

/**
 * Returns null when no entry of the wanted type exists, which leaves any fallback to the caller.
 */
fun SizePriceModel.getSalePrice(isCardPrice: Boolean = true): Long? {
    return if (isCardPrice) {
        dual_price_list?.find { it.type == DualPriceTypeCard }?.sale_price
    } else {
        dual_price_list?.find { it.type == DualPriceTypeCash }?.sale_price
    }
}

/**
 * 检查是否所有modifier选项都有默认值
 */
fun DishModelEntity.isAllModifierAddonHasDefault(): Boolean {
    // A dish without modifiers gives false here, while the combo-product version gives true. The
    // single-spec check tests emptiness first, so that path still allows such dishes.
    if (modifierAddOnsList().isEmpty()) return false
    
    // Each group needs at least one value that is both default and in stock, and no fewer such
    // values than min_choose. With min_choose 2 and one in-stock default, the group fails; with
    // min_choose 0, one default is still required.
    return modifierAddOnsList().all { modifierGroup ->
        val defaultCount = modifierGroup.values?.count { 
            it.is_default == true && it.stock_status == "in_stock" 
        } ?: 0
        defaultCount > 0 && defaultCount >= modifierGroup.choose_limit.min_choose
    }
}

/**
 * 检查是否可以直接加入购物车
 */
fun DishModelEntity.isAddToCartDirectly(netWeight: String?): Boolean {
    // Combo and pizza are tested before spec_type, so a combo with a single spec follows the combo
    // rules. A pizza goes direct only when it has no builder steps at all.
    return if (isCombo()) {
        isComboAddToCartDirectly()
    } else if (isPizzaBuilder()) {
        pizza_builder_steps.isNullOrEmpty()
    } else {
        if (isSingleProduct()) {
            isSingleProductAddToCartDirectly(netWeight)
        } else {
            isMultiProductAddToCartDirectly(netWeight)
        }
    }
}

/**
 * 检查单规格商品是否可以直接加入购物车
 */
fun DishModelEntity.isSingleProductAddToCartDirectly(netWeight: String?): Boolean {
    // 如果是按重量计量
    if (is_weight_dishes == true) {
        // Weighted dishes are decided by the weight alone: a null or zero string such as "0.00"
        // blocks them, and open price and modifiers are not checked.
        return netWeight != null && !isNetWeightZero(netWeight)
    }
    // 如果是开放价格, 不可以
    if (is_open_price == true) {
        return false
    }
    // 如果无modifier或所有modifier都有默认值, 可以
    return modifierAddOnsList().isEmpty() || isAllModifierAddonHasDefault()
}

/**
 * 检查多规格商品是否可以直接加入购物车
 */
fun DishModelEntity.isMultiProductAddToCartDirectly(netWeight: String?): Boolean {
    // 如果是按重量计量
    if (is_weight_dishes == true) {
        return netWeight != null && !isNetWeightZero(netWeight)
    }
    // 如果是开放价格, 不可以
    if (is_open_price == true) {
        return false
    }
    // 如果无modifier, 不可以
    if (modifierAddOnsList().isEmpty()) {
        // Unlike single-spec dishes, multi-spec dishes with no modifiers cannot go direct.
        return false
    }
    // 如果sku list 不存在默认且有库存的sku, 不可以
    if (sku_list?.any { it.spec.is_default && it.stock_status == "in_stock" } != true) {
        return false
    }
    // 判断所有modifier中有默认值的项是否存在
    return isAllModifierAddonHasDefault()
}

fun DishComboProductModel.isPizzaBuilder(): Boolean =
    product_type == 3


/**
 * 检查商品是否已售罄
 * 返回true表示商品缺货，不可采购
 * 返回false表示商品可购买
 */
fun DishModelEntity.outOfStock(): Boolean {
    // 检查商品自身库存状态
    if (stock_status == "out_of_stock_today") {
        return true
    }

    // 如果是组合商品，检查固定组内单品是否有缺货
    if (isCombo()) {
        // Only groups with group_type 0 are inspected, so a sold-out product in any other group
        // does not mark the combo sold out. Null group or product lists count as not sold out.
        return combo_group_list?.filter { it.group_type == 0 }?.any { comboGroup ->
            comboGroup.products?.any { product ->
                product.outOfStock()
            } ?: false
        } ?: false
    }

    return false
}

/**
 * 检查单项商品是否已售罄
 */
fun DishComboProductModel.outOfStock(): Boolean {
    // Only the exact out_of_stock_today status counts; delisted and every other status give false.
    return stock_status == "out_of_stock_today"
}

/**
 * 判断组合商品是否可以直接加入购物车，条件：
 * 1. 所有组都是固定组（group_type == 0）且组内商品都有库存
 * 2. 所有组合商品都能在组合内直接选择（披萨无配料步骤，且所有modifier都有默认值）
 */
fun DishModelEntity.isComboAddToCartDirectly(): Boolean {
    // 条件1：所有组都是固定组（group_type == 0）
    val comboGroups = combo_group_list
    // A null group list blocks direct add. An empty list passes both all checks below, so it
    // yields true.
    if (comboGroups == null) return false
    
    // 检查所有组是否都是固定组
    val allRequiredGroupsAreFixed = comboGroups.all { group ->
        group.group_type == 0
    }
    
    if (!allRequiredGroupsAreFixed) {
        return false
    }
    
    // 条件2：每个组合商品都能在组合内直接选择
    // 先检查库存状态，再检查是否可以直接加购
    return comboGroups.all { group ->
        group.products?.all { product ->
            // 检查商品库存状态
            if (product.stock_status != "in_stock") return@all false
            // 检查是否可以直接加购
            if (product.isPizzaBuilder()) {
                // 披萨商品：无配料步骤 且 所有modifier都有默认值
                !product.hasPizzaToppingStep() && product.isAllModifierAddonHasDefault()
            } else {
                // 普通商品：检查所有modifier都有默认值
                product.isAllModifierAddonHasDefault()
            }
        } ?: false
    }
}

/**
 * 检查组合商品的所有modifier是否都有默认值（无modifier时视为满足）
 */
fun DishComboProductModel.isAllModifierAddonHasDefault(): Boolean {
    // No modifiers counts as satisfied here, the reverse of the DishModelEntity version.
    if (modifierAddOnsList().isEmpty()) return true

    return modifierAddOnsList().all { modifierGroup ->
        val defaultCount = modifierGroup.values?.count {
            it.is_default == true && it.stock_status == "in_stock"
        } ?: 0
        defaultCount > 0 && defaultCount >= modifierGroup.choose_limit.min_choose
    }
}

/**
 * 检查商品是否有默认选择
 * 只检查有在售选项（或无选项列表）的modifier，
 * 每个modifier的默认且在售的值数量需大于0且不小于 min_choose
 */
fun DishComboProductModel.isProductHasDefaultSelect(): Boolean {
    // Modifiers with a null values list are kept. Modifiers whose values are all out of stock are
    // dropped, so a sold-out modifier with min_choose 1 does not block the product.
    val inStockModifiers = modifierAddOnsList().filter { modifier ->
        modifier.values?.any { it.stock_status == "in_stock" } ?: true
    }
    // With nothing left to check, the product counts as having a default selection.
    if (inStockModifiers.isEmpty()) return true
    return inStockModifiers.all { modifier ->
        val defaultCount = modifier.values?.count {
            it.is_default == true && it.stock_status == "in_stock"
        } ?: 0
        defaultCount > 0 && defaultCount >= modifier.choose_limit.min_choose
    }
}

/**
 * 判断商品在固定组中是否可以预选
 */
fun DishComboProductModel.canPreSelectInCombo(dishComboModel: DishComboModel): Boolean {
    if (dishComboModel.group_type != 0) return false
    if (stock_status != "in_stock") return false
    if (!isProductHasDefaultSelect()) return false
    // A non-pizza product passes at this step; a pizza passes only without a topping step.
    return !isPizzaBuilder() || !hasPizzaToppingStep()
}

/**
 * 检查披萨 builder 步骤中是否有配料项（group_type == 3）
 */
fun DishComboProductModel.hasPizzaToppingStep(): Boolean =
    pizza_builder_steps?.any { step -> step.items?.any { it.group_type == 3 } == true } == true

/**
 * 过滤掉已下架的modifier，以及所有选项都已下架的modifier
 */
fun DishComboProductModel.modifierAddOnsList(): List<ExtraModel> =
    modifier_add_ons_list?.filter { modifier ->
        modifier.stock_status != "delisted" &&
            (modifier.values?.any { it.stock_status != "delisted" } ?: true)
    } ?: emptyList()

/**
 * 获取组内可用的商品列表（过滤掉delisted状态）
 */
fun DishComboModel.availableProducts(): List<DishComboProductModel> = products?.filter { it.stock_status != "delisted" } ?: emptyList()

fun DishComboModel.getShopCartKey() = id

/**
 * True when either size_id or sku_id is non-blank.
 */
fun DishComboProductModel.hasLockedPizzaSize(): Boolean =
    !size_id.isNullOrBlank() || !sku_id.isNullOrBlank()

fun PizzaBuilderStepItem.isRequired(): Boolean =
    when (group_type) {
        1 -> true
        // Elvis binds tighter than the comparison, so this reads as (min_choose ?: 0) > 0, the
        // same as the topping branch.
        2 -> extra_option?.choose_limit?.min_choose ?: 0 > 0
        3 -> (topping?.choose_limit?.min_choose ?: 0) > 0
        else -> false
    }

/**
 * 判断披萨 builder step 是否应该默认折叠
 * 折叠条件：非固定规格（group_type 为 2 或 3）、可自动折叠且为非必选（min_choose < 1）
 */
fun PizzaBuilderStepItem.canAutoCollapse(): Boolean =
    when (group_type) {
        // The second operand runs only when extra_option is non-null, which lets it be read
        // without a safe call. Size steps never collapse.
        2 -> extra_option?.is_auto_collapsible == true && (extra_option.choose_limit?.min_choose ?: 0) < 1
        3 -> topping?.is_auto_collapsible == true && (topping.choose_limit?.min_choose ?: 0) < 1
        else -> false
    }

/**
 * Every type other than 2 or 3, including 1, uses the size group's id, and a missing object gives
 * an empty string.
 */
fun PizzaBuilderStepItem.stepItemId(): String =
    when (group_type) {
        2 -> extra_option?.id.orEmpty()
        3 -> topping?.id.orEmpty()
        else -> size_group?.id.orEmpty()
    }

/**
 * Unknown types give an empty title, whereas stepItemId falls back to the size group.
 */
fun PizzaBuilderStepItem.getStepTitle(): String =
    when (group_type) {
        1 -> size_group?.name.orEmpty()
        2 -> extra_option?.name.orEmpty()
        3 -> topping?.name.orEmpty()
        else -> ""
    }

/**
 * Modifier is required when min_choose > 0.
 */
fun ExtraModel.isRequired(): Boolean =
    choose_limit.min_choose > 0

fun DishModelEntity.modifierAddOnsOptionList(): List<ExtraModel> {
    // Filtering by type works on assembled lists too, because modifierAddOnsList stamps the type
    // on each copy.
    return modifierAddOnsList().filter { it.type == "option" }
}

fun DishModelEntity.modifierAddOnsNeedingList(): List<ExtraModel> {
    return modifierAddOnsList().filter { it.type == "needing" }
}

/**
 * Get the modifier add-ons list for this dish.
 * - Uses modifier_add_ons_list directly when it is not empty
 * - Otherwise uses extra_option_list (type="option") + extra_needing_list (type="needing")
 */
fun DishModelEntity.modifierAddOnsList(): List<ExtraModel> {
    // 已有 modifier_add_ons_list：直接使用
    val modifierList = modifier_add_ons_list
    // A non-empty modifier_add_ons_list wins outright; the two sources are never merged.
    if (!modifierList.isNullOrEmpty()) return modifierList

    // 否则从 extra_option_list + extra_needing_list 组装
    val allExtras = extra_option_list
    val needingExtras = extra_needing_list
    if (allExtras.isNullOrEmpty() && needingExtras.isNullOrEmpty()) return emptyList()

    return buildList {
        // copy overwrites any existing type so the option and needing filters can separate
        // entries. Options come before needing entries.
        allExtras?.forEach { add(it.copy(type = "option")) }
        needingExtras?.forEach { add(it.copy(type = "needing")) }
    }
}

/**
 * 获取披萨 builder 中的尺寸步骤（step_type == 1）
 */
fun DishModelEntity.getPizzaBuilderStepForSize(): List<PizzaBuilderStep> =
    pizza_builder_steps?.filter { it.step_type == 1 } ?: emptyList()

/**
 * 多选组内同一披萨 spu 存在多个尺寸行时，视为合并展示的披萨
 */
fun DishComboProductModel.isMergedComboPizza(dishComboModel: DishComboModel): Boolean =
    dishComboModel.group_type == 1 &&
        isPizzaBuilder() &&
        dishComboModel.pizzaVariants(comboPizzaSpuKey()).size > 1

fun DishComboProductModel.comboDisplayName(dishComboModel: DishComboModel): String {
    if (!isPizzaBuilder()) return name
    // Builds "(name)" from the spec name, or null when the spec or its name is missing or blank.
    val specSuffix = spec?.name?.takeIf { it.isNotBlank() }?.let { "($it)" }
    if (!isMergedComboPizza(dishComboModel)) {
        // An unmerged pizza gets the suffix unless it is already present: name Margherita with
        // spec Large becomes Margherita(Large).
        return if (specSuffix == null || name.contains(specSuffix)) name else "$name$specSuffix"
    }
    // A merged row stands for several sizes, so a trailing size suffix is stripped. If stripping
    // leaves nothing, the original name is kept.
    return if (specSuffix != null && name.contains(specSuffix)) {
        name.removeSuffix(specSuffix).trim().ifEmpty { name }
    } else {
        name
    }
}

/**
 * 合并披萨变体的基准键：优先使用 spu_id，为空时使用行 id。
 */
fun DishComboProductModel.comboPizzaSpuKey(): String =
    spu_id?.takeUnless { it.isBlank() } ?: id

/** 同组内同一披萨 spu 的所有尺寸行 */
fun DishComboModel.pizzaVariants(spuKey: String): List<DishComboProductModel> =
    availableProducts().filter { it.isPizzaBuilder() && it.comboPizzaSpuKey() == spuKey }

/**
 * 套餐选餐列表展示用的合并行：多选组内同一 spu 的披萨仅保留一行。
 */
fun DishComboModel.displayProducts(): List<DishComboProductModel> {
    val all = availableProducts()
    // Only group_type 1 groups are merged; others return every available row.
    if (group_type != 1) return all
    // The insertion-ordered set keeps the first row per spu key in list order. Rows A (pizza p,
    // small), B (non-pizza), C (pizza p, large) become A, B.
    val seen = LinkedHashSet<String>()
    return buildList {
        for (item in all) {
            if (!item.isPizzaBuilder()) {
                add(item)
                continue
            }
            if (seen.add(item.comboPizzaSpuKey())) {
                add(item)
            }
        }
    }
}

/** 按 spu 合并时，根据列表行上的 size_id 解析成实际选中的尺寸 SKU 行 */
fun DishComboProductModel.resolveByPizzaSizeId(
    dishComboModel: DishComboModel,
    sizeId: String?,
): DishComboProductModel {
    // Returns this row unchanged outside a group_type 1 group, for non-pizzas, or when no size is
    // given.
    if (dishComboModel.group_type != 1 || !isPizzaBuilder() || sizeId.isNullOrBlank()) return this
    // Falls back to this row when no variant's locked size matches.
    return dishComboModel.pizzaVariants(comboPizzaSpuKey()).firstOrNull {
        it.lockedPizzaSizeId() == sizeId
    } ?: this
}

/** 锁定的尺寸 id：优先 size_id，否则按 sku_id 在 builder 步骤的尺寸中查找 */
fun DishComboProductModel.lockedPizzaSizeId(): String? {
    // A non-blank size_id wins immediately.
    size_id?.takeUnless { it.isBlank() }?.let { return it }
    val skuId = sku_id
    if (skuId.isNullOrBlank()) return null
    // Otherwise scans every step item's size group for a size whose SKU id matches, and returns
    // the first non-blank size_id, or null.
    return pizza_builder_steps?.asSequence()
        ?.flatMap { it.items.orEmpty().asSequence() }
        ?.mapNotNull { it.size_group?.sizes?.find { size -> size.sku?.id == skuId }?.size_id }
        ?.filter { it.isNotBlank() }
        ?.firstOrNull()
}

fun DishComboProductModel.allowedPizzaSizeIds(
    dishComboModel: DishComboModel,
): List<String> {
    if (dishComboModel.group_type != 1 || !isPizzaBuilder()) {
        // Outside a merged context only the row's own size is allowed, which may be an empty list.
        return listOfNotNull(lockedPizzaSizeId())
    }
    // Gathers the sizes of all same-spu variants, skipping rows without a resolvable size and
    // removing duplicates.
    return dishComboModel.pizzaVariants(comboPizzaSpuKey()).mapNotNull { it.lockedPizzaSizeId() }.distinct()
}

/**
 * 将组合中的披萨商品转换为披萨商品实体
 */
fun DishComboProductModel.toPizzaDishModelEntity(): DishModelEntity {
    // Same key rule as comboPizzaSpuKey.
    val spuKey = spu_id?.takeUnless { it.isBlank() } ?: id
    return DishModelEntity(
        null,
        spu_id = spuKey,
        name = name,
        product_type = product_type ?: 3,
        template_pricing_rule = template_pricing_rule,
        pizza_builder_steps = pizza_builder_steps,
    )
}

/**
 * A null price_diff is treated as zero.
 */
fun DishComboProductModel.priceDiff(): Long = price_diff ?: 0L

fun DishComboProductModel.priceDiffString(): String {
    if (priceDiff() == 0L) return ""
    // The sign is added by hand and the formatter gets the absolute value, so -150 becomes "-"
    // followed by the formatted 150.
    return (if (priceDiff() > 0L) "+" else "-") + PriceFormatter.formatCurrency(abs(priceDiff()))
}

fun DishComboModel.maxSelectCount(): Int {
    // For group_type 0, the max is the total quantity of every listed product, delisted rows
    // included; otherwise it is max_select_count, or 0.
    return if (group_type == 0) (products?.sumOf { it.quantity } ?: 0) else (max_select_count ?: 0)
}

fun DishComboModel.showMaxSelectCount(): Boolean {
    return if (group_type == 0) true else (max_select_count == min_select_count)
}

fun DishComboModel.itemHeight(): Int {
    val list = products ?: emptyList()
    // Reads products rather than availableProducts, so delisted rows also affect the height.
    val hasModifierAddons = list.any { it.isPizzaBuilder() || it.modifierAddOnsList().isNotEmpty() }
    val hasPriceDiff = list.any { it.priceDiff() != 0L }
    // The first true case wins: a group with a pizza and a nonzero price diff gets 110, plus 10,
    // which is 120.
    val baseHeightDp = when {
        hasModifierAddons -> if (hasPriceDiff) 110 else 84
        group_type == 1 -> 92
        else -> 80
    }
    return baseHeightDp + 10
}

// 辅助函数
fun isNetWeightZero(netWeight: String): Boolean {
    // Only these four exact strings count as zero, so "0.0000" or "00" count as a nonzero weight.
    return netWeight == "0" || netWeight == "0.0" || netWeight == "0.00" || netWeight == "0.000"
}

/*
 * The same three lists under the spelling that the order screens call.
 */
fun DishModelEntity.modifierDddOnsList(): List<ExtraModel> = modifierAddOnsList()

fun DishModelEntity.modifierDddOnsOptionList(): List<ExtraModel> = modifierAddOnsOptionList()

fun DishModelEntity.modifierDddOnsNeedingList(): List<ExtraModel> = modifierAddOnsNeedingList()
