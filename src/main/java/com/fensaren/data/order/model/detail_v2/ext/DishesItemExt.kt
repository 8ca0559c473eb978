/*
 * Builds display text for ordered dishes and combo products: spec, option and needing names joined
 * by separators, and pizza toppings grouped by the part of the pizza they cover. Topping grouping
 * runs in three stages: a portion type is taken from the given PizzaBuildingInfo or inferred from
 * the toppings, that type selects a merge table, and each topping's set of portion units is
 * matched against the table's keys. Every function is stateless and builds fresh maps and lists on
 * each call, so callers can invoke them in any order.
 */
package com.fensaren.data.order.model.detail_v2.ext

import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.data.order.model.detail_v2.DishComboProduct
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ExtraTopping
import com.fensaren.data.order.model.detail_v2.PizzaBuildingInfo
import com.fensaren.data.order.model.detail_v2.getQuantityString
import com.fensaren.data.order.model.detail_v2.getSalePrice
import com.fensaren.module_data.R
import app.common.util.PriceFormatter
import app.utils.ResourceHelper
import com.blankj.utilcode.util.StringUtils
import util.isTrue
/**
 * 按比萨的分区类型获取可合并的分区表
 * key: 分区（单个分区或组合分区）
 * value: 该分区所包含的单个分区单元
 */
private fun getPortionUnit2CanMergeMap(portionType: Int?): Map<String, List<String>> {
    // Type 1 gives the half table, type 2 gives the quarter table, and any other value, including
    // null, gives a table holding only WHOLE. A topping whose unit set equals a key's list, in any
    // order, is shown under that key.
    return when (portionType) {
        1 -> {
            // 左右对半，3种组合
            mapOf(
                PizzaPortion.WHOLE.value to listOf(
                    PizzaPortion.LEFT.value,
                    PizzaPortion.RIGHT.value
                ),
                PizzaPortion.LEFT.value to listOf(PizzaPortion.LEFT.value),
                PizzaPortion.RIGHT.value to listOf(PizzaPortion.RIGHT.value)
            )
        }

        // For example, a topping placed on TOP_LEFT and BOTTOM_LEFT matches LEFT, and one placed
        // on all four quarters matches WHOLE. WHOLE itself is never listed as a unit here, so a
        // topping marked only WHOLE is handled before this table is consulted.
        2 -> {
            // 4分区，15种组合
            mapOf(
                PizzaPortion.WHOLE.value to listOf(
                    PizzaPortion.TOP_LEFT.value,
                    PizzaPortion.TOP_RIGHT.value,
                    PizzaPortion.BOTTOM_LEFT.value,
                    PizzaPortion.BOTTOM_RIGHT.value
                ),
                PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_LEFT.value to listOf(
                    PizzaPortion.TOP_LEFT.value,
                    PizzaPortion.TOP_RIGHT.value,
                    PizzaPortion.BOTTOM_LEFT.value
                ),
                PizzaPortion.TOP_LEFT_BOTTOM_LEFT_BOTTOM_RIGHT.value to listOf(
                    PizzaPortion.TOP_LEFT.value,
                    PizzaPortion.BOTTOM_LEFT.value,
                    PizzaPortion.BOTTOM_RIGHT.value
                ),
                PizzaPortion.TOP_LEFT_TOP_RIGHT_BOTTOM_RIGHT.value to listOf(
                    PizzaPortion.TOP_LEFT.value,
                    PizzaPortion.TOP_RIGHT.value,
                    PizzaPortion.BOTTOM_RIGHT.value
                ),
                PizzaPortion.TOP_RIGHT_BOTTOM_LEFT_BOTTOM_RIGHT.value to listOf(
                    PizzaPortion.TOP_RIGHT.value,
                    PizzaPortion.BOTTOM_LEFT.value,
                    PizzaPortion.BOTTOM_RIGHT.value
                ),
                PizzaPortion.LEFT.value to listOf(
                    PizzaPortion.TOP_LEFT.value,
                    PizzaPortion.BOTTOM_LEFT.value
                ),
                PizzaPortion.RIGHT.value to listOf(
                    PizzaPortion.TOP_RIGHT.value,
                    PizzaPortion.BOTTOM_RIGHT.value
                ),
                PizzaPortion.TOP_HALF.value to listOf(
                    PizzaPortion.TOP_LEFT.value,
                    PizzaPortion.TOP_RIGHT.value
                ),
                PizzaPortion.BOTTOM_HALF.value to listOf(
                    PizzaPortion.BOTTOM_LEFT.value,
                    PizzaPortion.BOTTOM_RIGHT.value
                ),
                PizzaPortion.TOP_LEFT_BOTTOM_RIGHT.value to listOf(
                    PizzaPortion.TOP_LEFT.value,
                    PizzaPortion.BOTTOM_RIGHT.value
                ),
                PizzaPortion.TOP_RIGHT_BOTTOM_LEFT.value to listOf(
                    PizzaPortion.TOP_RIGHT.value,
                    PizzaPortion.BOTTOM_LEFT.value
                ),
                PizzaPortion.TOP_LEFT.value to listOf(PizzaPortion.TOP_LEFT.value),
                PizzaPortion.BOTTOM_LEFT.value to listOf(PizzaPortion.BOTTOM_LEFT.value),
                PizzaPortion.TOP_RIGHT.value to listOf(PizzaPortion.TOP_RIGHT.value),
                PizzaPortion.BOTTOM_RIGHT.value to listOf(PizzaPortion.BOTTOM_RIGHT.value)
            )
        }

        else -> {
            // 兜底是：整个，1种组合
            mapOf(
                PizzaPortion.WHOLE.value to listOf(PizzaPortion.WHOLE.value)
            )
        }
    }
}


/**
 * 已选附加选项-展示的文案
 * @param dualPriceEnable 是否开启双价格展示
 * @param isUseCardPrice 是否使用卡价格
 * @param isShowPrice 是否在item后面展示价格信息，true展示，false不展示
 */
fun DishesItem.getSelectExtraOptionsShowText(
    dualPriceEnable: Boolean = false,
    isUseCardPrice: Boolean = false,
    isShowPrice: Boolean = true
): String = mutableListOf<String?>().apply {
    // The duty-free label is added only when both tax flags are true, and it always comes first.
    if (is_inclusive_tax.isTrue() && is_tax_free.isTrue()) {
        this.add(ResourceHelper.getString(R.string.common_duty_free))
    }
    // A spec name that is empty or blank is skipped, so no empty segment appears between
    // separators.
    if (!StringUtils.isEmpty(spec.name) && !spec.name.isBlank()) {
        add(spec.name)
    }
    extraOptions?.forEach { extraOption ->
        extraOption.values.forEach { value ->
            add(value.name)
        }
    }
    // Each needing shows its name, then the formatted sale price in parentheses when isShowPrice
    // is true, then its quantity string. Option values above never carry a price.
    extraNeedings?.forEach { extraNeed ->
        extraNeed.values.forEach { value ->
            val priceStr = if (isShowPrice) {
                "(" + PriceFormatter.format(
                    value.getSalePrice(dualPriceEnable, isUseCardPrice)
                ) + ")"
            } else ""
            add(value.name + priceStr + value.getQuantityString())
        }
    }
}.takeIf { it.isNotEmpty() }
    ?.joinToString(separator = "   /   ") ?: ""

/**
 * 套餐商品已选附加选项和附加需求-展示的文案
 */
fun DishComboProduct.getSelectModifierShowText(): String {
    // Unlike the DishesItem version, this adds no duty-free label, no spec name and no prices.
    val products = mutableListOf<String?>().apply {
        extraOptions?.forEach { extraOption ->
            extraOption.values.forEach { value ->
                add(value.name)
            }
        }
        extraNeedings?.forEach { extraNeed ->
            extraNeed.values.forEach { value ->
                add(value.name + value.getQuantityString())
            }
        }
    }
    // Returns an empty string when there are no options or needings, rather than joining an empty
    // list.
    return if (products.isNotEmpty()) products.joinToString(separator = "   /   ") else ""
}

/**
 * 按配料中出现的分区推断比萨的分区类型：
 * 出现四分之一分区为2，出现其它非整个分区为1，否则为0
 */
private fun inferPizzaBuildingInfoFromToppings(toppingList: List<ExtraTopping>?): PizzaBuildingInfo? {
    // Null or empty toppings give null, which makes getSelectToppingShowInfoList return an empty
    // list.
    val safeToppingList = toppingList ?: return null
    if (safeToppingList.isEmpty()) return null

    val allPortionUnits = buildList {
        safeToppingList.forEach { topping ->
            addAll(topping.values)
        }
    }.mapNotNull { it.portion }.toSet()

    // If toppings exist but none carries a portion, the pizza is treated as whole-only, type 0.
    if (allPortionUnits.isEmpty()) {
        return PizzaBuildingInfo(portion_type = 0)
    }

    val partialPortionValues = setOf(
        PizzaPortion.TOP_LEFT.value,
        PizzaPortion.TOP_RIGHT.value,
        PizzaPortion.BOTTOM_LEFT.value,
        PizzaPortion.BOTTOM_RIGHT.value
    )

    // Quarters take precedence over halves. Units {LEFT, TOP_LEFT} give 2, {LEFT} gives 1, and
    // {WHOLE} gives 0.
    val inferredPortionType = when {
        allPortionUnits.any { it in partialPortionValues } -> 2
        allPortionUnits.any { it != PizzaPortion.WHOLE.value } -> 1
        else -> 0
    }

    return PizzaBuildingInfo(portion_type = inferredPortionType)
}

/**
 * An explicit PizzaBuildingInfo always wins; inference runs only when it is null.
 */
internal fun resolvePizzaBuildingInfo(
    toppingList: List<ExtraTopping>?,
    pizzaBuildingInfo: PizzaBuildingInfo?
): PizzaBuildingInfo? = pizzaBuildingInfo ?: inferPizzaBuildingInfoFromToppings(toppingList)

internal fun DishComboProduct.resolvePizzaBuildingInfo(): PizzaBuildingInfo? =
    resolvePizzaBuildingInfo(
        toppingList = toppingList,
        pizzaBuildingInfo = pizzaBuildingInfo
    )

/**
 * 已选附加选项-展示的文案
 */
fun DishComboProduct.getSelectExtraOptionsShowText(): String = getSelectModifierShowText()

/**
 * 处理配料数据并转换为用于展示的信息列表。
 *
 * 该函数会执行以下步骤：
 * 1.  按配料id合并，收集每个配料所在的分区。
 * 2.  根据分区合并表，把配料的分区集合归到对应的分区（例如，左右都存在的配料放到“整个”），未匹配的按各个分区单独放置。
 * 3.  将最终处理好的数据格式化为 [SelectToppingShowInfo] 对象列表。
 *
 * @param toppingList 含分区状态的比萨配料数据列表。
 * @param pizzaBuildingInfo 描述该比萨的元数据，如 `portion_type` (整个(0)/左右半边(1)/四等分(2))，
 * 它决定了应用哪个分区合并表；为空时根据配料推断。
 * @return 一个 [SelectToppingShowInfo] 对象列表，每个对象包含分区信息和该位置所有配料的描述。
 */
internal fun getSelectToppingShowInfoList(
    toppingList: List<ExtraTopping>?,
    pizzaBuildingInfo: PizzaBuildingInfo?
): List<SelectToppingShowInfo>  {
    // When pizzaBuildingInfo is null, inference fills it in the same way as
    // resolvePizzaBuildingInfo.
    val resolvedInfo = pizzaBuildingInfo ?: inferPizzaBuildingInfoFromToppings(toppingList)
    // A null or empty topping list, or a type that cannot be resolved, yields an empty list.
    if (toppingList.isNullOrEmpty() || resolvedInfo == null) return emptyList()

    val portionUnit2CanMergeMap = getPortionUnit2CanMergeMap(resolvedInfo.portion_type)

    val result = mutableListOf<SelectToppingShowInfo>()

    //第1步：按配料id合并toppingList
    val mergedValueMap = mutableMapOf<String, MergedToppingValue>()
    // 第2步：分组
    val groupedMap = mutableMapOf<String, MutableList<ToppingTagInfo>>()

    // Values are merged by id. The first occurrence supplies name, quantity and level, and later
    // occurrences only add portions not already recorded. Null portions are never stored.
    toppingList.forEach { toppingItem ->
        toppingItem.values.forEach { value ->
            val portion = value.portion
            if (mergedValueMap.contains(value.id)) {//之前存在过，直接存portion
                // The contains check above guarantees an entry exists for this id.
                val currentMergedValue = mergedValueMap[value.id]!!
                if (portion != null &&
                    !currentMergedValue.portion_unit_list.contains(portion)
                ) {
                    currentMergedValue.portion_unit_list.add(portion)
                }
            } else {
                //之前不存在过
                mergedValueMap[value.id] = MergedToppingValue(
                    id = value.id,
                    name = value.name,
                    quantity = value.quantity,
                    is_default_level = value.is_default_level ?: false,
                    level_name = value.level_name ?: "",
                    portion_unit_list = mutableListOf<String>().apply {
                        portion?.let { portionUnit ->
                            this@apply.add(portionUnit)
                        }
                    }
                )
            }
        }
    }
    // A value that never had a portion appears in no group.
    mergedValueMap.values.forEach { value ->
        if (value.portion_unit_list.isEmpty()) return@forEach
        // A value covering only WHOLE goes straight to the WHOLE group, because the half and
        // quarter tables do not list WHOLE as a unit.
        if (value.portion_unit_list.size == 1 && value.portion_unit_list.first() == PizzaPortion.WHOLE.value) {
            //如果是整个，直接存
            val tagInfo = ToppingTagInfo(
                id = value.id,
                merged_portion_unit = PizzaPortion.WHOLE.value,
                value = value.name + if (value.is_default_level) "" else " (${value.level_name})",
                quantity = value.quantity
            )
            groupedMap.getOrPut(PizzaPortion.WHOLE.value) { mutableListOf() }.add(tagInfo)
            return@forEach
        }
        // Records whether any table key matched, so the fallback below runs only for unmatched
        // values.
        var hasAdded = false
        // 使用配置的映射来决定合并到哪个分区（称为 "代表" 分区）。
        portionUnit2CanMergeMap.forEach { (unat, list) ->
            if (value.portion_unit_list.toSet() == list.toSet()) {
                val tagInfo = ToppingTagInfo(
                    id = value.id,
                    merged_portion_unit = unat,
                    value = value.name + if (value.is_default_level) "" else " (${value.level_name})",
                    quantity = value.quantity
                )
                // The label is the name, plus the level name in parentheses unless the value is at
                // its default level.
                groupedMap.getOrPut(unat) { mutableListOf() }.add(tagInfo)
                hasAdded = true
                // This return only ends the current lambda call, so remaining keys are still
                // compared. Because every list in the shown tables is a distinct set, at most one
                // key can match.
                return@forEach
            }
        }
        // Unmatched sets are split into one entry per unit. For example, with type 1, units {LEFT,
        // WHOLE} match no key, so the topping is listed under LEFT and also under WHOLE.
        if (!hasAdded) {
            //没有匹配到可合并的分区，则按各个分区单独存
            value.portion_unit_list.forEach { portionStr ->
                val tagInfo = ToppingTagInfo(
                    id = value.id,
                    merged_portion_unit = portionStr,
                    value = value.name + if (value.is_default_level) "" else " (${value.level_name})",
                    quantity = value.quantity
                )
                // Within a group, toppings keep the order in which their ids first appeared, since
                // mutableMapOf preserves insertion order.
                groupedMap.getOrPut(portionStr) { mutableListOf() }.add(tagInfo)
            }
        }
    }
    if (groupedMap.isNotEmpty()) {
        // 先按合并表的分区顺序，再补上其它分区，构建最终的显示文本。
        val allPossiblePortions = mutableSetOf<String>()
        // Table keys are inserted first, so groups appear in table order. Portions outside the
        // table, added next, follow in the order they were first grouped; the set keeps insertion
        // order.
        allPossiblePortions.addAll(portionUnit2CanMergeMap.keys)
        allPossiblePortions.addAll(groupedMap.keys)
        allPossiblePortions.forEach { portionUnit ->
            val list = groupedMap[portionUnit]
            // Table keys that received no toppings are skipped, so no empty groups are emitted.
            if (list.isNullOrEmpty())
                return@forEach
            // When PizzaPortion.fromValue returns null for a key, the group is labelled WHOLE.
            result.add(
                SelectToppingShowInfo(
                    portionIcon = PizzaPortion.fromValue(portionUnit) ?: PizzaPortion.WHOLE,
                    text = list.joinToString(separator = "   /   ") { it.value }
                )
            )
        }
    }
    return result
}

/**
 * 已选配料-展示的文案
 */
fun DishesItem.getSelectToppingShowInfoList(): List<SelectToppingShowInfo> {
    // Resolving here gives the same result as passing pizza_building_info directly, because the
    // callee performs the same fallback.
    return getSelectToppingShowInfoList(
        toppingList,
        pizza_building_info ?: inferPizzaBuildingInfoFromToppings(toppingList)
    )
}

/**
 * 已选配料-展示的文案
 */
fun DishComboProduct.getSelectToppingShowInfoList(): List<SelectToppingShowInfo> {
    // Uses the combo product's own toppings and building info, resolved by the same rule as for
    // dishes.
    return getSelectToppingShowInfoList(
        toppingList,
        resolvePizzaBuildingInfo()
    )
}

/**
 * 获取规格、附加选项和附加需求的名称，以"/"拼接
 */
fun DishesItem.getsSpecOptionsName(): String {
    // Each name is appended followed by "/", and the final slash is cut off at the end. For
    // example, spec "Large" and option "Spicy" build "Large/Spicy/" and return "Large/Spicy".
    // Needings here carry no price or quantity.
    val sb = StringBuilder()
    if (!StringUtils.isEmpty(spec.name) && !spec.name.isBlank()) {
        sb.append(spec.name)
        sb.append("/")
    }
    extraOptions?.forEach { extraOption ->
        extraOption.values.forEach { value ->
            sb.append(value.name)
            sb.append("/")
        }
    }
    extraNeedings?.forEach { needings ->
        needings.values.forEach { value ->
            sb.append(value.name)
            sb.append("/")
        }
    }
    return when {
        // A blank builder returns an empty string; otherwise only the last character, the trailing
        // slash, is removed.
        sb.isBlank() -> ""
        else -> sb.toString().substring(0, sb.length - 1)
    }
}
