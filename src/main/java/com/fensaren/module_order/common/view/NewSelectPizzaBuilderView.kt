/*
 * Renders a pizza builder as a column of steps. Each step is a section with a title row, which can
 * collapse for some steps, and, when expanded, a size picker, a modifier picker or a topping
 * picker, chosen by the step's group type. Picks are written straight into state owned by the
 * ShopCartModel: the chosen size into its selectPizzaSizeGroupItem MutableState, modifier picks
 * into per-option SnapshotStateLists of (value index, count) pairs, and topping picks through
 * addOrEditTopping and removeTopping, keyed per portion. Because those holders are Compose state,
 * a change recomposes whatever reads them, and the optional callbacks let the caller react as
 * well. Picking a size also refreshes the view model's pizza builder manager, and toppings refuse
 * input until a size has been chosen.
 */
package com.fensaren.module_order.common.view

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.StringUtils
import com.google.accompanist.flowlayout.FlowRow
import com.fensaren.data.order.model.PizzaPortion
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.PizzaBuilderStepItem
import com.fensaren.export_db.entity.PizzaSizeGroup
import com.fensaren.export_db.entity.PizzaSizeGroupItem
import com.fensaren.export_db.entity.ToppingQuantityOptionModel
import com.fensaren.export_db.entity.canAutoCollapse
import com.fensaren.export_db.entity.getStepTitle
import com.fensaren.export_db.entity.hasDualPrice
import com.fensaren.export_db.entity.isRequired
import com.fensaren.export_db.entity.stepItemId
import com.fensaren.module_common.ext.click
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_order.R
import com.fensaren.module_order.common.constant.ExtraOptionType
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.addOrEditTopping
import com.fensaren.module_order.common.model.getPizzaPortionKey
import com.fensaren.module_order.common.model.getPizzaToppingCapacityStatus
import com.fensaren.module_order.common.model.getSalePrice
import com.fensaren.module_order.common.model.getStepItemNotSelectCount
import com.fensaren.module_order.common.model.removeTopping
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

import util.isTrue
import theme.BodyStyle
import theme.DisabledText
import theme.ItemBackground
import theme.ItemShape
import theme.SelectedBackground
import theme.SelectedBodyStyle
import theme.SelectedText
import theme.TextHighlight
import theme.TextPrimary
import theme.TextSecondary
import theme.TitleStyle
import theme.ToppingItemStyle

import toast.AppToast

/**
 * Entry point that lays out every usable step 32dp apart. A null stepList renders an empty column.
 * The size ordering and unsupported-size arguments are only passed on to the size picker.
 * onExtraSelectionChanged is passed to the modifier and topping pickers.
 */
@Composable
fun NewSelectPizzaBuilderView(
    isStoreBusiness: Boolean,
    viewModel: OrderBaseViewModel,
    shopCartModel: ShopCartModel,
    stepList: List<PizzaBuilderStepItem>?,
    onExtraSelectionChanged: (() -> Unit)? = null,
    sortedSizeIds: List<String>? = null,
    unsupportedSizeIds: Set<String>? = null
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // Steps appear in list order, and each step gets its own collapse state.
        stepList?.forEach { stepItem ->
            if (!stepItem.isStepItemUnavailable()) {
                val canAutoCollapse = stepItem.canAutoCollapse()
                // The id keys the remembered state, so if a different step lands at this position
                // its collapse state starts fresh instead of inheriting the old one.
                val stepKey = stepItem.stepItemId()
                // A step that can collapse starts out collapsed
                val isCollapsed = remember(stepKey) { mutableStateOf(canAutoCollapse) }
                Column(
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The header flips the collapse flag, but the header ignores clicks unless
                    // canAutoCollapse is true, so a step that cannot collapse always stays
                    // expanded.
                    NewSelectPizzaBuilderNameView(canAutoCollapse, isCollapsed.value, stepItem) {
                        isCollapsed.value = !isCollapsed.value
                    }
                    // The missing-picks count is only computed when the view model asks for option
                    // tips. Otherwise it is forced to 0, which hides the hint below.
                    val notSelectCount = if (viewModel.isShowOptionTips()) {
                        shopCartModel.getStepItemNotSelectCount(stepItem)
                    } else {
                        0
                    }
                    // The hint and its spacer appear only for a positive count. For example, a
                    // count of 2 formats pizza_more_option_tips with 2, shown in the highlight
                    // colour.
                    if (notSelectCount > 0) {
                        Spacer(Modifier.height(8.dp))
                        Text(
                            text = stringResource(R.string.pizza_more_option_tips, notSelectCount),
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(start = 10.dp),
                            style = BodyStyle.copy(color = TextHighlight),
                        )
                    }
                    // A collapsed step shows only its header and the optional hint. The picker is
                    // not composed at all.
                    if (!isCollapsed.value) {
                        Spacer(Modifier.height(16.dp))
                        // Group type 1 draws the size group, 2 the extra option and 3 the topping.
                        // Any other value, or a matching field that is null, leaves the body
                        // empty.
                        when (stepItem.group_type) {
                            1 -> {
                                val sizeGroup = stepItem.size_group
                                if (sizeGroup != null) {
                                    // The size picker writes the chosen item into the cart's
                                    // MutableState before this callback runs, so the callback
                                    // already sees the new size.
                                    NewSelectPizzaBuilderSizeGroup(
                                        isStoreBusiness,
                                        sizeGroup,
                                        shopCartModel.selectPizzaSizeGroupItem,
                                        {
                                            // The builder steps are refreshed from the dish after
                                            // every size change. Toppings are refreshed only when
                                            // the second element of the cart's topping capacity
                                            // status is true.
                                            viewModel.pizzaBuilderManager()
                                                .updateSteps(shopCartModel.dishModel.pizza_builder_steps)
                                            if (shopCartModel.getPizzaToppingCapacityStatus().second) {
                                                viewModel.pizzaBuilderManager().updateToppings(shopCartModel)
                                            }
                                        },
                                        sortedSizeIds,
                                        unsupportedSizeIds,
                                    )
                                }
                            }

                            2 -> {
                                val extraOption = stepItem.extra_option
                                if (extraOption != null) {
                                    // The modifier picker edits the lists inside
                                    // selectToppingModifierMap in place, so the cart sees its
                                    // picks with no return value.
                                    ModifierItemView(
                                        isStoreBusiness,
                                        extraOption,
                                        shopCartModel.selectToppingModifierMap,
                                        onExtraSelectionChanged
                                    )
                                }
                            }

                            3 -> {
                                val topping = stepItem.topping
                                if (topping != null) {
                                    // The portion list comes from the view model. It decides which
                                    // portion keys a topping is added to or checked against.
                                    ToppingItemView(
                                        isStoreBusiness,
                                        topping, shopCartModel,
                                        viewModel.getPizzaPortions(),
                                        onExtraSelectionChanged
                                    )
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws size tiles in a wrapping row with 16dp gaps. The current size is read from, and written
 * to, the MutableState the caller passes in, and it is matched by size_id. After every successful
 * pick, onSelect runs.
 */
@Composable
internal fun NewSelectPizzaBuilderSizeGroup(
    isStoreBusiness: Boolean,
    pizzaSizeGroup: PizzaSizeGroup,
    selectPizzaSizeGroupItem: MutableState<PizzaSizeGroupItem?>,
    onSelect: (() -> Unit)? = null,
    sortedSizeIds: List<String>? = null,
    unsupportedSizeIds: Set<String>? = null,
) {
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        mainAxisSpacing = 16.dp,
        crossAxisSpacing = 16.dp,
    ) {
        val allSizes = pizzaSizeGroup.sizes.orEmpty()
        // When an order of size ids is given, show only those sizes in that order
        val sortedSizes = if (sortedSizeIds.isNullOrEmpty()) {
            allSizes
        } else {
            // Builds an id-to-item lookup that skips items with a null or blank size_id. If two
            // items share an id, toMap keeps the later one.
            val sizeById = allSizes.mapNotNull { item ->
                item.size_id?.takeIf { it.isNotBlank() }?.let { id -> id to item }
            }.toMap()
            // Only ids found in the group survive, in the given order. For example, sizes S, M, L
            // with sortedSizeIds [L, X, S] show L then S; X is dropped and M is not shown.
            sortedSizeIds.mapNotNull { sizeId ->
                sizeById[sizeId]
            }
        }

        // Delisted sizes are never drawn. Sizes that are out of stock today are still drawn, but
        // disabled.
        sortedSizes.forEach { item ->
            if (item.sku?.stock_status == "delisted") return@forEach
            // A size counts as unsupported only if it has a non-blank id found in the set. A null
            // set makes every size supported.
            val isUnsupported = item.size_id?.isNotBlank() == true &&
                    unsupportedSizeIds?.contains(item.size_id) == true
            NewSelectPizzaBuilderSizeGroupItem(
                isStoreBusiness,
                item.name.orEmpty(),
                selectPizzaSizeGroupItem.value?.size_id == item.size_id,
                item.sku?.stock_status == "out_of_stock_today",
                isUnsupported,
            ) {
                // The state is written first, so onSelect and any readers of the state observe the
                // new size.
                selectPizzaSizeGroupItem.value = item
                onSelect?.invoke()
            }
        }
    }
}

/**
 * Draws one size tile. Store-business mode uses a 168x80dp tile with 12dp horizontal padding;
 * otherwise the tile is 130x60dp with 8dp padding.
 */
@Composable
private fun NewSelectPizzaBuilderSizeGroupItem(
    isStoreBusiness: Boolean,
    title: String,
    selected: Boolean,
    outOfStockToday: Boolean,
    unsupported: Boolean = false,
    itemClick: () -> Unit
) {
    // Either flag greys out the text. The two flags differ only in how a click is handled.
    val isDisabled = outOfStockToday || unsupported
    Box(
        modifier = Modifier
            .width(if (isStoreBusiness) 168.dp else 130.dp)
            .height(if (isStoreBusiness) 80.dp else 60.dp)
            .clip(ItemShape)
            .background(
                if (selected && !unsupported) {
                    SelectedBackground
                } else {
                    ItemBackground
                }
            )
            .padding(horizontal = if (isStoreBusiness) 12.dp else 8.dp, vertical = 8.dp)
            .click {
                // A tile that is out of stock today shows the sold-out toast, even if it is also
                // unsupported. An unsupported tile ignores the click silently. Only a tile that is
                // neither calls itemClick.
                if (outOfStockToday) {
                    AppToast.showToast(StringUtils.getString(R.string.sold_out))
                } else if (!unsupported) {
                    itemClick()
                }
            },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = title,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 4,
            style = if (selected && !unsupported) {
                SelectedBodyStyle.copy(
                    color = SelectedText
                )
            } else if (isDisabled) {
                BodyStyle.copy(
                    color = DisabledText
                )
            } else {
                BodyStyle.copy(
                    color = TextPrimary
                )
            }
        )
    }
}

/**
 * Draws the values of a topping option. Whether a value is selected, and its quantity label, come
 * from selectToppingToppingMap, whose keys are per-portion keys from getPizzaPortionKey and whose
 * lists hold pairs of a value index and an object carrying a level_id. Clicks either change the
 * map directly or open ToppingQuantityDialog so the user can choose a quantity option.
 */
@Composable
private fun ToppingItemView(
    isStoreBusiness: Boolean,
    toppingItem: ExtraModel,
    shopCartModel: ShopCartModel,
    portionList: List<PizzaPortion>,
    onSelect: (() -> Unit)? = null
) {
    // The size is read once per composition, and the click handlers below use this captured value.
    val selectPizzaSize = shopCartModel.selectPizzaSizeGroupItem.value
    val toppingModifierSkuPriceRuleList =
        shopCartModel.dishModel.template_pricing_rule?.topping_quantity_options
    val selectToppingMap = shopCartModel.selectToppingToppingMap
    // When pricing rules exist, the default quantity option is the first one marked is_default,
    // which is null if none is marked. Without rules, a locally built option marked default is
    // used, so a direct add still has an option to apply.
    val baseToppingOption =
        if (toppingModifierSkuPriceRuleList.isNullOrEmpty().not()) {
            toppingModifierSkuPriceRuleList?.firstOrNull { it.is_default.isTrue() }
        } else {
            ToppingQuantityOptionModel("", true, 1, "", 1)
        }
    // The single-choice flag comes only from max_choose equal to 1 and is handed to
    // addOrEditTopping.
    val isSingleChoose = toppingItem.choose_limit.max_choose == 1
    // Topping tiles always use the multiple-choice look, whatever the choose limits are.
    val optionType = ExtraOptionType.MultipleChoice
    // Index of the topping whose quantity dialog is open
    var value by remember { mutableStateOf<Int?>(null) }

    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        mainAxisSpacing = 16.dp,
        crossAxisSpacing = 16.dp,
    ) {
        // The index is the value's position in the full values list. That same index is what the
        // map pairs store, so skipping delisted values does not shift it.
        toppingItem.values?.withIndex()?.forEach { (index, ingredientValue) ->
            if (ingredientValue.stock_status == "delisted") return@forEach
            // Selected only when the topping is on every portion
            val portion = portionList.all {
                selectToppingMap[toppingItem.getPizzaPortionKey(it)]?.any { pair ->
                    pair.first == index
                } == true
            }
            // The count shown on the tile is 1 when the value is selected, else 0.
            val unit = if (portion) 1 else 0
            // Both prices depend on the chosen size id. A null id is passed when no size is picked
            // yet.
            val salePrice = ingredientValue.getSalePrice(selectPizzaSize?.size_id, false)
            val discountPrice = ingredientValue.getSalePrice(selectPizzaSize?.size_id, true)
            // If both prices are zero, no price is shown. With a dual price, the text reads as the
            // formatted sale price, then " / ", then the discounted price.
            val priceText = if (salePrice > 0 || discountPrice > 0) {
                if (ingredientValue.hasDualPrice()) {
                    PriceFormatter.format(salePrice) + " / " + PriceFormatter.format(discountPrice)
                } else {
                    PriceFormatter.format(salePrice)
                }
            } else {
                ""
            }
            // Gathers the distinct level ids stored for this value under every key that starts
            // with the topping id and an underscore, that is, across all of its portions.
            val selectOptionIdList = selectToppingMap.entries
                .asSequence()
                .filter { (key, _) ->
                    key.startsWith(toppingItem.id + "_")
                }
                .flatMap { (_, selectList) ->
                    selectList ?: emptyList()
                }
                .filter { pair ->
                    pair.first == index
                }
                .map {
                    // For example, level A on one half and level B on the other gives [A, B]. The
                    // same level on both halves gives [A].
                    it.second.level_id
                }
                .distinct()
                .toList()

            // Two or more levels read as the "mixed" label. Exactly one level reads as the name of
            // the matching pricing rule. No levels, no rules or no match give an empty label.
            val topValueStr = if (selectOptionIdList.isNotEmpty()) {
                if (selectOptionIdList.size != 1) {
                    StringUtils.getString(R.string.pizza_mixed)
                } else {
                    if (toppingModifierSkuPriceRuleList != null) {
                        toppingModifierSkuPriceRuleList.find {
                            it.id == selectOptionIdList.firstOrNull()
                        }?.name ?: ""
                    } else ""
                }
            } else {
                ""
            }

            val name = ingredientValue.name ?: ""
            // The tile's side text is the price by default. It is replaced by the level label only
            // when the value covers every portion and that label is not empty.
            var extraNameStr = priceText
            if (portion) {
                if (topValueStr.isNotEmpty()) {
                    extraNameStr = topValueStr
                }
            }
            // The tile also composes ToppingPortionView for this index as extra content, beneath
            // the main text.
            ExtraOptionItemView(
                isStoreBusiness,
                name,
                extraNameStr,
                portion,
                unit,
                optionType,
                ingredientValue.stock_status == "out_of_stock_today",
                textStyle = ToppingItemStyle,
                extraContent = {
                    ToppingPortionView(shopCartModel, toppingItem, index)
                },
                onClick = {
                    if (selectPizzaSize != null) {
                        // A selected value opens the quantity dialog when pricing rules exist.
                        // Otherwise a click removes it from every portion in the list.
                        if (portion) {
                            if (!toppingModifierSkuPriceRuleList.isNullOrEmpty()) {
                                value = index
                            } else {
                                shopCartModel.removeTopping(toppingItem, portionList, index)
                            }
                        } else {
                            // An unselected value needs the dialog only when rules exist but none
                            // is marked default. Otherwise it is added at once to every portion
                            // with the default option's id.
                            if (baseToppingOption == null && !toppingModifierSkuPriceRuleList.isNullOrEmpty()) {
                                value = index
                            } else {
                                shopCartModel.addOrEditTopping(
                                    isSingleChoose,
                                    toppingItem,
                                    index,
                                    baseToppingOption?.id,
                                    portionList
                                )
                            }
                        }
                        // This runs after a direct add or remove. It also runs when the click only
                        // opened the dialog, before anything is chosen.
                        onSelect?.invoke()
                    } else {
                        // With no size chosen, nothing changes and only the select-size-first
                        // toast appears.
                        AppToast.showToast(StringUtils.getString(R.string.pizza_select_size_first))
                    }
                }
            )
        }
    }

    // The dialog stays composed while value holds an index. Each of its three callbacks (remove,
    // confirm, dismiss) resets value to null, which closes it.
    value?.let { index ->
        ToppingQuantityDialog(
            toppingItem,
            index,
            shopCartModel,
            portionList,
            {
                shopCartModel.removeTopping(toppingItem, portionList, index)
                value = null
            },
            { toppingQuantity, portions ->
                shopCartModel.addOrEditTopping(isSingleChoose, toppingItem, index, toppingQuantity.id, portions)
                value = null
            },
            {
                value = null
            }
        )
    }
}

/**
 * True when every item of the step's own kind is delisted. A null or empty item list also yields
 * true, since all() holds for an empty list. Unknown group types are never treated as unavailable.
 */
private fun PizzaBuilderStepItem.isStepItemUnavailable(): Boolean {
    return when (group_type) {
        1 -> size_group?.sizes.orEmpty().all { item ->
            item.sku?.stock_status == "delisted"
        }

        2 -> extra_option?.values.orEmpty().all { value ->
            value.stock_status == "delisted"
        }

        3 -> topping?.values.orEmpty().all { value ->
            value.stock_status == "delisted"
        }

        else -> false
    }
}

/**
 * Draws the values of a modifier option and keeps its picks in selectMap[modifierItem.id] as
 * (value index, count) pairs, editing that SnapshotStateList in place. If the map has no list for
 * this id, every ?. call does nothing and no pick is stored.
 */
@Composable
private fun ModifierItemView(
    isStoreBusiness: Boolean,
    modifierItem: ExtraModel,
    selectMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    onSelect: (() -> Unit)? = null
) {
    // The branches are checked in order. For example, min 1 and max 1 give SingleAndMustChoice,
    // min 0 and max 1 give SingleNotMustChoice, and any max above 1 gives MultipleChoice.
    val optionType = when {
        modifierItem.choose_limit.max_choose > 1 -> {
            ExtraOptionType.MultipleChoice
        }

        modifierItem.choose_limit.min_choose == 0 -> {
            ExtraOptionType.SingleNotMustChoice
        }

        else -> {
            ExtraOptionType.SingleAndMustChoice
        }
    }

    // A single value may be picked several times, shown with a count
    val needsAsSingleSelection =
        modifierItem.enable_single_item_multi_selection.isTrue() && modifierItem.type == "needing"

    // isSelected is the state before the click, so true means the user tapped a value that is
    // already picked.
    fun onModifierSelectionChanged(
        index: Int,
        isSelected: Boolean
    ) {
        when (optionType) {
            ExtraOptionType.SingleAndMustChoice -> {
                // The list is emptied first, so at most one pair remains. A pair with count 1 is
                // added only for a value that was not already picked.
                selectMap[modifierItem.id]?.clear()
                if (!isSelected) {
                    selectMap[modifierItem.id]?.add(Pair(index, 1))
                }
            }

            ExtraOptionType.SingleNotMustChoice,
            ExtraOptionType.MultipleChoice -> {
                // For an optional single choice, clearing first makes a new pick replace the old
                // one. A multiple choice keeps its other picks.
                if (modifierItem.choose_limit.min_choose == 0 && modifierItem.choose_limit.max_choose <= 1) {
                    selectMap[modifierItem.id]?.clear()
                }
                if (isSelected) {
                    selectMap[modifierItem.id]?.removeAll {
                        it.first == index
                    }
                } else {
                    // Capacity is the sum of counts, not the number of pairs. For example, with
                    // max 3 and pairs counting 2 and 1, no room is left and only the limit tip
                    // appears.
                    val selectedCount = selectMap[modifierItem.id]?.sumOf { it.second } ?: 0
                    if (modifierItem.choose_limit.max_choose - selectedCount > 0) {
                        selectMap[modifierItem.id]?.add(Pair(index, 1))
                    } else {
                        AppToast.showTips(StringUtils.getString(R.string.pizza_maximum_selections_tips))
                    }
                }
            }
        }
        // The callback runs after every click, including one refused for the limit.
        onSelect?.invoke()
    }

    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        mainAxisSpacing = 16.dp,
        crossAxisSpacing = 16.dp,
    ) {
        modifierItem.values?.withIndex()?.forEach { (index, value) ->
            if (value.stock_status == "delisted") return@forEach
            // The pair for this value, or null. Its second element is the count shown on the tile.
            val isSelect = selectMap[modifierItem.id]?.find {
                it.first == index
            }
            val salePrice = value.getSalePrice(0, modifierItem, false)
            val discountPrice = value.getSalePrice(0, modifierItem, true)
            val priceText = if (salePrice > 0 || discountPrice > 0) {
                if (value.hasDualPrice()) {
                    PriceFormatter.format(salePrice) + " / " + PriceFormatter.format(discountPrice)
                } else {
                    PriceFormatter.format(salePrice)
                }
            } else {
                ""
            }
            ExtraOptionItemView(
                isStoreBusiness,
                value.name ?: "",
                priceText,
                isSelect != null,
                isSelect?.second ?: 0,
                optionType,
                value.stock_status == "out_of_stock_today",
                needsAsSingleSelection,
                canAdd = {
                    (selectMap[modifierItem.id]?.sumOf { it.second } ?: 0) < modifierItem.choose_limit.max_choose
                },
                onClick = {
                    onModifierSelectionChanged(index, it)
                },
                onCountChange = { isAdd ->
                    if (isSelect != null) {
                        var count = isSelect.second
                        selectMap[modifierItem.id]?.removeAll {
                            it.first == index
                        }
                        val selectedCount = selectMap[modifierItem.id]?.sumOf { it.second } ?: 0
                        // Room left once this value's own count is taken out
                        val remainCount = modifierItem.choose_limit.max_choose - selectedCount
                        if (remainCount > 0) {
                            val newCount = if (isAdd) count + 1 else count - 1
                            // Worked case: max 5 with other values holding 2 leaves a remaining
                            // count of 3. A count of 2 may rise to 3, while a count of 3 stays at
                            // 3 and shows the limit tip.
                            if (isAdd && count >= remainCount) {
                                AppToast.showTips(StringUtils.getString(R.string.pizza_maximum_selections_tips))
                            } else {
                                count = newCount
                            }
                            // When the option has a minimum, decreasing never takes a count below
                            // 1.
                            if (!isAdd && modifierItem.choose_limit.min_choose > 0) {
                                count = maxOf(count, 1)
                            }
                            // minOf keeps the stored count within the room left, even if the count
                            // was larger before.
                            if (count > 0) {
                                selectMap[modifierItem.id]?.add(Pair(index, minOf(remainCount, count)))
                            }
                            onSelect?.invoke()
                        } else {
                            AppToast.showTips(StringUtils.getString(R.string.pizza_maximum_selections_tips))
                        }
                    }
                },
                onMaxTips = {
                    AppToast.showTips(StringUtils.getString(R.string.pizza_maximum_selections_tips))
                },
            )
        }
    }
}

/**
 * Draws a step's 24dp header row: the step title, a max-choice hint for multiple choice, a
 * rotating arrow for collapsible steps and a red-style asterisk for required steps. Clicks reach
 * onClick only when canAutoCollapse is true.
 */
@Composable
fun NewSelectPizzaBuilderNameView(
    canAutoCollapse: Boolean,
    isCollapsed: Boolean,
    stepItem: PizzaBuilderStepItem,
    onClick: () -> Unit
) {
    // The arrow animates to 0 degrees when collapsed and to 180 degrees when expanded.
    val rotation by animateFloatAsState(
        targetValue = if (isCollapsed) 0f else 180f,
    )
    // The hint reads its limit from the topping, or else from the extra option. Steps with neither
    // show no hint.
    val topping = stepItem.topping ?: stepItem.extra_option
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(24.dp)
            .click {
                if (canAutoCollapse) {
                    onClick.invoke()
                }
            },
        contentAlignment = Alignment.CenterStart
    ) {
        // The title and the hint share one annotated string, so the single-line ellipsis cuts them
        // as one text. The hint is set apart by three spaces and uses the secondary colour and
        // body size.
        val string = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    TextPrimary,
                    TitleStyle.fontSize,
                    TitleStyle.fontWeight,
                )
            ) {
                append(stepItem.getStepTitle())
            }
            if (topping != null && topping.choose_limit.max_choose > 1) {
                withStyle(
                    SpanStyle(
                        TextSecondary,
                        BodyStyle.fontSize,
                        BodyStyle.fontWeight,
                    )
                ) {
                    append("   " + stringResource(
                        R.string.multiple_choice_max,
                        topping.choose_limit.max_choose
                    ))
                }
            }
        }
        Text(
            text = string,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        // The arrow is drawn only for steps that can collapse. It sits at the end of the row,
        // tinted white.
        if (canAutoCollapse) {
            Image(
                painter = painterResource(R.drawable.ic_arrow_down),
                contentDescription = null,
                modifier = Modifier
                    .rotate(rotation)
                    .align(Alignment.CenterEnd),
                colorFilter = ColorFilter.tint(color = Color.White)
            )
        }
        // The asterisk is shifted 10dp left of the row's start, so it sits in front of the title
        // instead of over it.
        if (stepItem.isRequired()) {
            Text(
                text = "*",
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .offset(x = (-10).dp, y = 2.dp),
                style = TitleStyle.copy(
                    color = TextHighlight
                )
            )
        }
    }
}
