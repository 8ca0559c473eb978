/*
 * Draws one option tile and turns taps on it into caller callbacks. MultiSelectItem builds the
 * tile from caller-supplied state and keeps none of its own, so nothing changes on screen until
 * the caller recomposes it with new selected or count values. A tap on the tile body shows a toast
 * if the item is sold out; otherwise handleSelect decides, from the option type and the canSelect
 * and canDeselect predicates, whether to call onClick with the current selected flag. When
 * showStepper is on and the item is selected, a decrease, count and increase row reports changes
 * through onIncreaseDecreaseClick.
 */
package com.fensaren.module_order.common.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import app.common.util.ToastUtil
import app.ext.clickableNoIndication
import com.fensaren.module_order.R
import com.fensaren.module_order.common.constant.ExtraOptionType
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun MultiSelectItem(
    name: String,
    subName: String = "",
    selected: Boolean,
    count: Int = 0,
    selectType: ExtraOptionType,
    soldOut: Boolean,
    showStepper: Boolean = false,
    canSelect: () -> Boolean = { true },
    canDeselect: () -> Boolean = { true },
    onClick: (Boolean) -> Unit,
    onIncreaseDecreaseClick: (Boolean) -> Unit,
) {
    val shape = AppShapes.card
    // Stepper tiles are at least 129dp wide and 110dp tall, and plain tiles at least 100dp by
    // 40dp; both are capped at 177dp wide. Clipping comes before border and background, so both
    // follow the card shape.
    val modifier = Modifier
        .widthIn(min = if (showStepper) 129.dp else 100.dp, max = 177.dp)
        .heightIn(min = if (showStepper) 110.dp else 40.dp)
        .clip(shape)
        .border(1.dp, if (selected) AppColors2.selected else AppColors2.unselected, shape)
        .background(if (selected) Color.White else AppColors2.unselected)
        .clickableNoIndication {
            // This check runs before handleSelect, so a sold-out tile ignores body taps even when
            // it is already selected. The stepper icons have their own click handlers and do not
            // read soldOut.
            if (soldOut) {
                ToastUtil.showPlainRes(R.string.order_cancel_sold_out)
                return@clickableNoIndication
            }

            // handle select logic
            handleSelect(selected, selectType, canSelect, canDeselect, onClick)
        }

    // Selected is tested first, so a selected item that is also sold out still uses the selected
    // colour.
    val textColor = when {
        selected -> AppColors2.selected
        soldOut -> AppColors2.disabled
        else -> AppColors2.text
    }

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // layout with count stepper
        if (showStepper) {
            Column(
                modifier = Modifier.padding(
                    horizontal = 12.dp,
                    vertical = 10.dp
                ),
                verticalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // softWrap is false, so only explicit line breaks in name start a new line.
                // maxLines then caps them at 2 when selected and 3 otherwise.
                Text(
                    text = name,
                    color = textColor,
                    style = AppTypography.body,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    softWrap = false,
                    maxLines = if (selected) 2 else 3
                )

                if (subName.isNotEmpty()) {
                    Text(
                        text = subName,
                        color = textColor,
                        style = AppTypography.body,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        softWrap = false,
                    )
                }

                if (selected) {
                    // A count of 99 or more swaps in the unable increase drawable, and taps on
                    // that icon are ignored.
                    val rightDisabled = count >= 99

                    Row(
                        modifier = Modifier.widthIn(min = 76.dp),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Image(
                            painter = painterResource(id = R.drawable.ic_common_symbol_decrease),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .clickableNoIndication {
                                    // Decreasing from a count of 1 or less does not call
                                    // onIncreaseDecreaseClick. It calls onClick(true), the same
                                    // value a tap on a selected tile passes. For example, count 1
                                    // gives onClick(true), while count 3 gives
                                    // onIncreaseDecreaseClick(false). This path skips
                                    // handleSelect, so neither the option type nor canDeselect is
                                    // consulted.
                                    if (count <= 1) {
                                        onClick(true)
                                        return@clickableNoIndication
                                    }

                                    onIncreaseDecreaseClick(false)
                                }
                        )

                        // The fixed 28dp width keeps the two icons in place whether the count has
                        // one or two digits.
                        Box(
                            modifier = Modifier.width(28.dp),
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = count.toString(),
                                color = AppColors2.text,
                                style = AppTypography.title
                            )
                        }

                        Image(
                            painter = painterResource(id =
                                if (rightDisabled)
                                    R.drawable.ic_common_symbol_increase_unable
                                else
                                    R.drawable.ic_common_symbol_increase
                            ),
                            contentDescription = null,
                            modifier = Modifier
                                .size(24.dp)
                                .clickableNoIndication {
                                    if (rightDisabled) {
                                        return@clickableNoIndication
                                    }

                                    onIncreaseDecreaseClick(true)
                                }
                        )
                    }

                }
            }
        }
        // single-line layout
        else {
            // Name and subName share one annotated string separated by two spaces. This layout has
            // no stepper, so count is not shown.
            Text(
                buildAnnotatedString {
                    withStyle(style = SpanStyle(color = textColor)) {
                        append(name)
                    }

                    if (subName.isNotEmpty()) {
                        withStyle(style = SpanStyle(color = textColor)) {
                            append("  $subName")
                        }
                    }
                },
                modifier = Modifier
                    .padding(
                        horizontal = 12.dp,
                        vertical = 10.dp
                    ),
                style = AppTypography.body
            )
        }

        // check icon
        if (selected) {
            // Drawn last in the Box and aligned TopEnd, so it sits over the tile's top-right
            // corner.
            Image(
                painter = painterResource(id = R.drawable.ic_common_text_selected),
                contentDescription = null,
                modifier = Modifier
                    .size(20.dp)
                    .align(Alignment.TopEnd)
            )
        }
    }
}

/**
 * Decides whether a tile tap reaches onClick. onClick always receives the selected state from
 * before the tap.
 */
private fun handleSelect(
    selected: Boolean,
    type: ExtraOptionType,
    canSelect: () -> Boolean,
    canDeselect: () -> Boolean,
    onClick: (Boolean) -> Unit
) {
    when (type) {
        // onClick fires only for an unselected item. Every other tap on this type is ignored.
        ExtraOptionType.SingleAndMustChoice -> {
            if (!selected) {
                onClick(selected)
            }
        }

        // Every tap fires, so the item can be toggled on and off freely.
        ExtraOptionType.SingleNotMustChoice -> {
            onClick(selected)
        }

        // canSelect is checked first, and canDeselect is evaluated only when canSelect returns
        // true. If canSelect is false, only a selected item fires. If canSelect is true and
        // canDeselect is false, only an unselected item fires. If both are true, every tap fires.
        // For example, with canSelect false an unselected tap does nothing, while a selected tap
        // calls onClick(true).
        ExtraOptionType.MultipleChoice -> {
            val disableSelect = !canSelect()

            if (disableSelect) {
                if (selected) {
                    onClick(selected)
                } // else do nothing
            } else {
                val disableDeselect = !canDeselect()

                if (disableDeselect) {
                    if (selected) {
                        // do nothing
                    } else {
                        onClick(selected)
                    }
                } else {
                    onClick(selected)
                }
            }
        }

        else -> {}
    }
}
