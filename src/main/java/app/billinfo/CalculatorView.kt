/*
 * Draws the checkout calculator keypad in Jetpack Compose in two layouts, calculatorView and
 * calculatorViewV3, each placing a grid of number keys beside a column of special keys. Both grids
 * read their rows from calculatorViewModel.numberRows. Each special column gets a list of
 * CalculatorSpecialModel picked from billViewModel's mode checks and the useDiscountKeys flag.
 * Every key press goes to calculatorViewModel.onKeyPressed together with billViewModel, with 1 as
 * the first argument for number keys and 2 for special keys. Apart from a per-key
 * MutableInteractionSource that drives the pressed colours, the composables keep no state of their
 * own.
 */
package app.billinfo

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_common.calculator.model.CalculatorSpecialModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Number grid for calculatorView, fixed at 246dp wide. Every row in numberRows gets an equal share
 * of the height through weight(1f), and keys split their row's width in proportion to item.weight.
 * Disabled only gates the click body, so the keys still draw normally when it is true.
 */
@Composable
fun calculatorNumberView(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    disabled: Boolean = false
) {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(246.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Only rows with index 1 to 3 draw a top divider. Row 0 gets none, so the grid's top edge
        // is left to whatever frames it from outside, and any row after index 3 would also have no
        // divider.
        calculatorViewModel.numberRows.forEachIndexed { rowIndex, rowItem ->
            Row(
                modifier = Modifier
                    .weight(1f)
                    .drawBehind {
                        // 绘制从第二行开始的上边框
                        if (rowIndex in 1.. 3)
                        drawLine(
                            color = AppColors2.borderColor(),
                            start = Offset(0f, 0f),
                            end = Offset(size.width, 0f),
                            strokeWidth = 2f,
                        )
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                rowItem.forEach { item ->
                    val interactionSource = remember { MutableInteractionSource() }
                    // remember inside the loop is positional, so each key keeps its interaction
                    // source only while the rows keep the same count and order. pressed follows
                    // the press interactions reported to that source through
                    // clickablePreventQuick.
                    val pressed by interactionSource.collectIsPressedAsState()

                    // Only the key labelled "1" gets a rounded top-start corner and only the key
                    // labelled "0" gets a rounded bottom-start corner. Every other key is square,
                    // so the rounding depends on those labels and not on grid position.
                    val topStart = if (item.text == "1") 4.dp else 0.dp
                    val bottomStart = if (item.text == "0") 4.dp else 0.dp
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(item.weight)
                            .background(
                                color = if (pressed) AppColors2.pressedColor() else Color.White,
                                shape = RoundedCornerShape(topStart, 0.dp, 0.dp, bottomStart)
                            )
                            .clickablePreventQuick(interactionSource = interactionSource, enabled = false) {
                                if (!disabled) {
                                    // Number keys send 1 as the first argument and pass both
                                    // item.keyboardNumber as tag and the visible label as
                                    // keyboardText.
                                    calculatorViewModel.onKeyPressed(1, billViewModel, tag = item.keyboardNumber, keyboardText = item.text)
                                }
                            }
                            .drawBehind {
                                // 绘制右边框
                                drawLine(
                                    color = AppColors2.borderColor(),
                                    start = Offset(size.width, 0f),
                                    end = Offset(size.width, size.height),
                                    strokeWidth = 2f
                                )
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        // The label colour inverts with the background: white on pressedColor
                        // while pressed, and pressedTextColor on white otherwise.
                        Text(
                            text = item.text,
                            color = if (pressed) Color.White else AppColors2.pressedTextColor(),
                            style = AppTypography.numberStyle()
                        )
                    }
                }
            }
        }
    }
}

/**
 * Number grid for calculatorViewV3, using fixed dp sizes instead of weights. Rows are 60dp tall
 * with 12dp gaps between keys and rows, giving separate rounded 8dp tiles rather than a bordered
 * grid.
 */
@Composable
fun calculatorNumberViewV3(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    disabled: Boolean = false
) {
    Column(
        modifier = Modifier
            .fillMaxHeight()
            .width(336.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        calculatorViewModel.numberRows.forEach { rowItem ->
            Row(
                modifier = Modifier
                    .width(324.dp)
                    .height(60.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                rowItem.forEach { item ->
                    val interactionSource = remember { MutableInteractionSource() }
                    val pressed by interactionSource.collectIsPressedAsState()

                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .width(if (item.weight == 1f) 100.dp else 212.dp)
                            .background(
                                color = if (pressed) AppColors2.pressedColor() else AppColors2.numberBackground(),
                                shape = RoundedCornerShape(8.dp)
                            )
                            .clickablePreventQuick(interactionSource = interactionSource, enabled = false) {
                                // Like calculatorNumberView, this click checks disabled itself,
                                // so number keys here do not reach onKeyPressed when disabled
                                // is true.
                                if (!disabled) {
                                    calculatorViewModel.onKeyPressed(1, billViewModel, tag = item.keyboardNumber, keyboardText = item.text)
                                }
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = item.text,
                            color = Color.White,
                            style = AppTypography.numberStyle()
                        )
                    }
                    // A 12dp gap follows every key, including the last one in the row.
                    Spacer(
                        modifier = Modifier.width(12.dp)
                    )
                }
            }
            // A 12dp gap follows every row. This matches the 12dp spacing in
            // calculatorSpecialViewV3, so the 60dp number rows line up with its 60dp special keys.
            Spacer(
                modifier = Modifier.height(12.dp)
            )
        }
    }
}

/**
 * Special-key column for calculatorView. It fills the space its parent leaves, and each item's
 * weight sets its share of the height. Unlike the number grid, it does not check disabled itself:
 * it forwards disabled, pressDelay and onSpecialClick to onKeyPressed and leaves their handling
 * there.
 */
@Composable
fun calculatorSpecialView(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    calculatorSpecialList: List<CalculatorSpecialModel>,
    pressDelay: Long = 0,
    disabled: Boolean = false,
    onSpecialClick: ((String) -> Unit)? = null
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        calculatorSpecialList.forEachIndexed { index, item ->
            val interactionSource = remember { MutableInteractionSource() }
            val pressed by interactionSource.collectIsPressedAsState()
                
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(item.weight)
                    .background(
                        color = if (pressed) item.clickBackgroundColor else item.backgroundColor,
                        shape = RoundedCornerShape(0.dp, if(index == 0) 4.dp else 0.dp, if(index == 2) 4.dp else 0.dp, 0.dp)
                    )
                    .clickablePreventQuick(interactionSource = interactionSource, enabled = false, desc = "CalculatorSpecialView") {
                        // Special keys send 2 as the first argument. disabled is passed unchanged
                        // as isEnable and pressDelay as defaultValue.
                        calculatorViewModel.onKeyPressed(2, billViewModel, tag = item.keyboardNumber,
                            defaultValue = pressDelay, isEnable = disabled, callback = onSpecialClick)
                    }
                    .drawBehind {
                        // 添加上边框（除了第一个元素外）
                        if (index > 0) {
                            drawLine(
                                color = AppColors2.borderColor(),
                                start = Offset(0f, 0f),
                                end = Offset(size.width, 0f),
                                strokeWidth = 2f,
                            )
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                // A non-zero painterId shows the icon with no content description, and textId is
                // then ignored. Otherwise textId is resolved, so an item with neither set would
                // fail in stringResource.
                if (item.painterId != 0) {
                    Image(
                        painter = painterResource(item.painterId),
                        contentDescription = null
                    )
                } else {
                    val text = stringResource(id = item.textId)
                    Text(
                        text = text,
                        color = if (!pressed) item.textColor else item.clickTextColor,
                        textAlign = TextAlign.Center,
                        style = AppTypography.numberStyle()
                    )
                }
            }
        }
    }
}

/**
 * Special-key column for calculatorViewV3, built from fixed-height rounded tiles separated by
 * 12dp. Its backgrounds come from the theme rather than from each item's colours, but the text
 * colours still come from the item.
 */
@Composable
fun calculatorSpecialViewV3(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    calculatorSpecialList: List<CalculatorSpecialModel>,
    pressDelay: Long = 0,
    disabled: Boolean = false,
    onSpecialClick: ((String) -> Unit)? = null
) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        calculatorSpecialList.forEachIndexed { index, item ->
            val interactionSource = remember { MutableInteractionSource() }
            val pressed by interactionSource.collectIsPressedAsState()
            // A key whose keyboardNumber is 199 passes 1500 as quickDelay to
            // clickablePreventQuick, and every other key passes 0.
            val quickDelay = if (item.keyboardNumber == 199) 1500L else 0L

            // Pressed takes priority. Otherwise, items whose textId is seat_order_check_out or
            // calculator_done use doneColor, and all other items use specialBackground. Item
            // backgroundColor and clickBackgroundColor are not read here.
            val backColor = if (pressed) AppColors2.pressedColor() else if (item.textId == R.string.seat_order_check_out || item.textId == R.string.calculator_done) {
                AppColors2.doneColor()
            } else {
                AppColors.specialBackground()
            }
            // A key with weight other than 1f is 132dp tall, which is two 60dp keys plus the 12dp
            // gap, so it spans two number rows exactly.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(if (item.weight == 1f) 60.dp else 132.dp)
                    .background(
                        color = backColor,
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clickablePreventQuick(interactionSource = interactionSource, enabled = false, quickDelay = quickDelay) {
                        calculatorViewModel.onKeyPressed(2, billViewModel, tag = item.keyboardNumber,
                            defaultValue = pressDelay, isEnable = disabled, callback = onSpecialClick)
                    },
                contentAlignment = Alignment.Center
            ) {
                if (item.painterId != 0) {
                    Image(
                        painter = painterResource(item.painterId),
                        contentDescription = null
                    )
                } else {
                    val text = stringResource(id = item.textId)
                    Text(
                        text = text,
                        color = if (!pressed) item.textColor else item.clickTextColor,
                        textAlign = TextAlign.Center,
                        style = AppTypography.numberStyle()
                    )
                }
            }

            // The gap is skipped after the last item so the column ends on a key. For a three-item
            // list this gives two spacers.
            if (index < calculatorSpecialList.size - 1) {
                Spacer(
                    modifier = Modifier.height(12.dp)
                )
            }
        }
    }
}

/**
 * Calculator for the bill screen: an optional row of recommended amounts above a 200dp bordered
 * row that holds the number grid and a special-key column. Unlike calculatorViewV3, it has no
 * branch for clearKeys.
 */
@Composable
fun calculatorView(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    disabled: Boolean = false,
    useDiscountKeys: Boolean = false,
    pressDelay: Long = 0,
    onSpecialClick: ((String) -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .width(328.dp)
            .background(Color.White),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The recommendation row appears only when the view model accepts input, the caller has
        // not disabled the keypad and there is at least one recommendation. If any of these is
        // false, the keypad moves up by the row's height plus its 12dp bottom padding.
        if (calculatorViewModel.isInputEnabled && !disabled && calculatorViewModel.recommendedList.isNotEmpty()) {
            Row(
                modifier = Modifier
                    .padding(bottom = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Each recommendation is a string shown as-is, and weight(1.0f) gives every entry
                // an equal share of the row width.
                calculatorViewModel.recommendedList.forEach { item ->
                    Box(
                        modifier = Modifier
                            .border(1.dp, AppColors2.borderColor(), AppShapes.borderShape())
                            .weight(1.0f)
                            .height(26.dp)
                            .clickableNoIndication {
                                // This click does not check disabled. It relies on the condition
                                // above, which hides the row when disabled is true.
                                calculatorViewModel.applyRecommend(billViewModel, item)
                            },
                        contentAlignment = Alignment.Center
                    ) {
                        Text(
                            text = item,
                        )
                    }
                }
            }
        }
        Row(
            modifier = Modifier
                .border(1.dp, AppColors2.borderColor(), AppShapes.borderShape())
                .fillMaxWidth()
                .height(200.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The number grid takes its fixed 246dp first, so the special column's fillMaxSize
            // gets the 82dp left in the 328dp row.
            calculatorNumberView(billViewModel, calculatorViewModel, disabled)
            // discountKeys are used when any split, tip, discount or additional-charge mode is on,
            // or when the caller sets useDiscountKeys. In every other case the column shows
            // confirmKeys.
            if (billViewModel.isSplitByCount() || billViewModel.isSplitByShare() || billViewModel.isTipsMode() || billViewModel.isDiscountMode() || billViewModel.isAdditionalChargeMode() || useDiscountKeys) {
                calculatorSpecialView(
                    billViewModel,
                    calculatorViewModel,
                    calculatorViewModel.discountKeys,
                    pressDelay, disabled, onSpecialClick
                )
            } else {
                calculatorSpecialView(
                    billViewModel,
                    calculatorViewModel,
                    calculatorViewModel.confirmKeys,
                    pressDelay, disabled, onSpecialClick
                )
            }
        }
    }
}

/**
 * Wider calculator layout with no recommendation row. A 276dp row holds calculatorNumberViewV3 and
 * a special column picked from three key lists.
 */
@Composable
fun calculatorViewV3(
    billViewModel: BillViewModel,
    calculatorViewModel: CalculatorViewModel,
    disabled: Boolean = false,
    useDiscountKeys: Boolean = false,
    pressDelay: Long = 0,
    onSpecialClick: ((String) -> Unit)? = null
) {
    Column(
        modifier = Modifier
            .width(440.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(276.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The number grid claims 336dp of the 440dp column, leaving 104dp for the special
            // keys' fillMaxSize.
            calculatorNumberViewV3(billViewModel, calculatorViewModel, disabled)
            // The discount key set takes precedence whenever split mode, tip, discount or charge
            // is on, or the caller forces it. Clear keys are used only when none of these hold and
            // custom amount (a partial payment) or percent mode is on. Otherwise the confirm keys are used.
            if (billViewModel.isSplitByCount() || billViewModel.isSplitByShare() || billViewModel.isTipsMode() || billViewModel.isDiscountMode() || billViewModel.isAdditionalChargeMode() || useDiscountKeys) {
                calculatorSpecialViewV3(
                    billViewModel,
                    calculatorViewModel,
                    calculatorViewModel.discountKeys,
                    pressDelay, disabled, onSpecialClick
                )
            } else if (billViewModel.isPartialPayMode() || calculatorViewModel.inputMode == 1) {
                calculatorSpecialViewV3(
                    billViewModel,
                    calculatorViewModel,
                    calculatorViewModel.clearKeys,
                    pressDelay, disabled, onSpecialClick
                )
            } else {
                calculatorSpecialViewV3(
                    billViewModel,
                    calculatorViewModel,
                    calculatorViewModel.confirmKeys,
                    pressDelay, disabled, onSpecialClick
                )
            }

        }
    }
}
