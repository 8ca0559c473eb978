/*
 * Renders a dish's extra-option groups as sections of selectable chips and stores the user's
 * choices in per-group snapshot lists. NewExtraModelView goes through the groups, gives each a
 * header from NewOptionNameView, and passes "needing" groups the needing map and every other group
 * the option map. NewOptionItemView then draws each chip and edits the selection. A selection is a
 * list of pairs (value index, count), keyed by group id. Every edit goes through a null-safe
 * lookup, so a group whose id has no list in the map never records anything.
 */
package app.order.view2

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import kotlin.math.min

import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import com.fensaren.export_db.entity.ExtraModel
import com.fensaren.export_db.entity.hasDualPrice
import com.fensaren.module_order.R
import com.fensaren.module_order.common.constant.ExtraOptionType
import com.fensaren.module_order.common.model.getSalePrice
import theme.AppColors
import theme.AppTypography
import flowlayout.FlowLayout

@Composable
fun NewExtraModelView(
    dishIndex: Int,
    extraModels: List<ExtraModel>?,
    selectExtraNeedingMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    onSelect: (() -> Unit)? = null
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(32.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        extraModels?.forEach { item ->
            val mustChooseOne = item.choose_limit.min_choose == 1
            val canCollapse = item.is_auto_collapsible == true && !mustChooseOne
            // Collapsible groups start collapsed. The remembered state is tied to this group's
            // position in the loop.
            val collapsed = remember { mutableStateOf(canCollapse) }
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                NewOptionNameView(
                    canCollapse,
                    collapsed.value,
                    item
                ) {
                    collapsed.value = !collapsed.value
                }
                if (!collapsed.value){

                    Spacer(Modifier.height(16.dp))

                    // The group type picks the map the choices land in: "needing" groups write to
                    // selectExtraNeedingMap and all other types write to selectExtraOptionMap.
                    if (item.type == "needing") {
                        NewOptionItemView(dishIndex , item, selectExtraNeedingMap, onSelect)
                    } else {
                        NewOptionItemView(dishIndex , item, selectExtraOptionMap, onSelect)
                    }
                }
            }
        }
    }
}

@Composable
fun NewOptionItemView(
    dishIndex: Int,
    extraOption: ExtraModel,
    selectExtraOptionMap: Map<String, SnapshotStateList<Pair<Int, Int>>>,
    onSelect: (() -> Unit)? = null
) {
    // extra option type
    val type = if (extraOption.choose_limit.max_choose > 1) {
        ExtraOptionType.MultipleChoice
    } else if (extraOption.choose_limit.min_choose == 0) {
        ExtraOptionType.SingleNotMustChoice
    } else {
        ExtraOptionType.SingleAndMustChoice
    }

    // single row multiple selection
    val singleItemMulti = extraOption.enable_single_item_multi_selection == true && extraOption.type == "needing"

    FlowLayout(
        modifier = Modifier.fillMaxWidth(),
        horizontalSpacing = 16.dp,
        verticalSpacing = 16.dp
    ) {
        // Delisted values are skipped, but index still counts them, so stored indices refer to
        // positions in the full values list.
        extraOption.values?.forEachIndexed { index, item ->
            if (item.stock_status != "delisted") {

                // A value counts as selected when the group's list has a pair with its index. The
                // pair's second element is its count.
                val selected = selectExtraOptionMap[extraOption.id]?.firstOrNull { it.first == index }
                val cashPrice = item.getSalePrice(dishIndex, extraOption, false)
                val cardPrice = item.getSalePrice(dishIndex, extraOption, true)

                // The price label is empty when neither price is positive. Dual-priced items show
                // "cash / card", and other items show only the cash price.
                val priceStr = when {
                    (cashPrice <= 0 && cardPrice <= 0) -> ""
                    item.hasDualPrice() -> PriceFormatter.formatWithCurrency(cashPrice) + " / " + PriceFormatter.formatWithCurrency(cardPrice)
                    else -> PriceFormatter.formatWithCurrency(cashPrice)
                }

                // canSelect compares the number of entries with max_choose. canDeselect allows
                // removal when the group is optional or when more entries exist than min_choose.
                NewMultiSelectItem(
                    item.name ?: "",
                    priceStr,
                    selected != null,
                    selected?.second ?: 0,
                    type,
                    item.stock_status == "out_of_stock_today",
                    showCounter = singleItemMulti,
                    canSelect = {
                        (selectExtraOptionMap[extraOption.id]?.size ?: 0) < extraOption.choose_limit.max_choose
                    },
                    canDeselect = {
                        extraOption.choose_limit.min_choose == 0
                                || (selectExtraOptionMap[extraOption.id]?.size ?: 0) > extraOption.choose_limit.min_choose
                    },
                    onClick = { isGoneSelected ->
                        if (type == ExtraOptionType.SingleAndMustChoice) {
                            // A required single choice is replaced outright, so tapping any chip
                            // leaves exactly that one entry with count 1.
                            selectExtraOptionMap[extraOption.id]?.clear()
                            selectExtraOptionMap[extraOption.id]?.add(index to 1)
                        } else if (type == ExtraOptionType.SingleNotMustChoice || type == ExtraOptionType.MultipleChoice) {

                            // An optional single choice is cleared first. Tapping the selected
                            // chip then leaves the list empty, and tapping another chip swaps to
                            // it.
                            if (extraOption.choose_limit.min_choose == 0 && extraOption.choose_limit.max_choose <= 1) {
                                selectExtraOptionMap[extraOption.id]?.clear()
                            }

                            if (!isGoneSelected) {
                                // Remaining capacity is max_choose minus the summed counts, not
                                // the entry count. For example, with max 3 and entries
                                // (0,1),(2,2), the sum is 3 and diff is 0, so nothing is added.
                                val maxSelected = selectExtraOptionMap[extraOption.id]?.sumOf { it.second } ?: 0
                                val diff = extraOption.choose_limit.max_choose - maxSelected
                                if (diff > 0) {
                                    selectExtraOptionMap[extraOption.id]?.add(index to 1)
                                }
                            } else {
                                selectExtraOptionMap[extraOption.id]?.removeAll { it.first == index }
                            }
                        }

                        onSelect?.invoke()
                    },
                    onIncreaseDecreaseClick = { goneAdd ->
                        if (selected != null) {
                            // Remembers this value's current count before its entry is removed.
                            // The remaining capacity can then be measured against the other values
                            // only.
                            var curSize = selected.second
                            selectExtraOptionMap[extraOption.id]?.removeAll { it.first == index }
                            // With max 4, this entry (1,2) and another entry (3,1), the sum after
                            // removal is 1 and diff is 3.
                            val maxSelected = selectExtraOptionMap[extraOption.id]?.sumOf { it.second } ?: 0
                            val diff = extraOption.choose_limit.max_choose - maxSelected
                            if (diff > 0) {
                                // Increasing turns the old count of 2 into 3, and decreasing turns
                                // it into 1.
                                curSize = if (goneAdd) {
                                    curSize + 1
                                } else {
                                    curSize - 1
                                }
                                // The new count is capped at the remaining capacity, so the group
                                // total never exceeds max_choose. In the example, min(3, 3) stores
                                // (1,3).
                                selectExtraOptionMap[extraOption.id]?.add(index to min(diff, curSize))
                                onSelect?.invoke()
                            }
                        }
                    }
                )
            }
        }
    }
}

@Composable
private fun NewOptionNameView(canCollapse: Boolean, collapsed: Boolean, model: ExtraModel, onClick:()->Unit){

    // The arrow animates between 0° when collapsed and 180° when expanded.
    val rotation = animateFloatAsState(if (collapsed) { 0f } else { 180f })

    // Taps on the header toggle the collapsed state only for collapsible groups. Other headers
    // ignore taps.
    Row(
        modifier = Modifier.fillMaxWidth().height(24.dp).clickableNoIndication { if (canCollapse) { onClick() } },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {

        val maxChoose = model.choose_limit.max_choose
        // The "max N" hint is shown only for multi-choice groups, with leading spaces to separate
        // it from the name.
        val maxText = if (maxChoose > 1) {  "   " + stringResource(R.string.multiple_choice_max, maxChoose) } else {  null }

        val annotatedText = buildAnnotatedString {
            withStyle(
                SpanStyle(
                    color = AppColors.textPrimary,
                    fontSize = AppTypography.bodyMedium.fontSize,
                    fontWeight = AppTypography.bodyMedium.fontWeight)
            ) { append(model.name) }

            // The hint is appended in the secondary, smaller style after the primary-styled group
            // name.
            if (maxText != null) {
                withStyle(
                    SpanStyle(
                        color = AppColors.textSecondary,
                        fontSize = AppTypography.bodySmall.fontSize,
                        fontWeight = AppTypography.bodySmall.fontWeight)
                ) { append(maxText) }
            }
        }

        // Long names and hints are cut to a single line with an ellipsis, so the header keeps its
        // fixed height of 24 dp.
        Text(annotatedText, overflow = TextOverflow.Ellipsis, maxLines = 1)
        // The weighted spacer pushes the arrow to the far end of the row.
        Spacer(Modifier.weight(1f))

        // Only collapsible groups show the arrow, matching the tap handling above.
        if (canCollapse) {
            Image(
                painter = painterResource(id = R.drawable.ic_arrow_down),
                contentDescription = null,
                modifier = Modifier.rotate(rotation.value),
                colorFilter = ColorFilter.tint(color = Color.White)
            )

        }
    }
}
