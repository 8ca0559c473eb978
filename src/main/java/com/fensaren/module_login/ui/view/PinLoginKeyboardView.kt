/*
 * Draws a numeric PIN keypad as a fixed three-column grid of twelve keys: 7-8-9 on the top row,
 * then 4-6 and 1-3, and a bottom row of clear, 0 and back. PinLoginKeyboardView turns each key
 * string into a PinLoginKeyboardItemView and sends taps to onInput with the digit, or to onClear
 * or onBack. The grid's 1dp gaps let a divider-colored background show through as separator lines.
 * Each corner key gets a shape that keeps only its outer corner rounded, so it follows the rounded
 * border. Each key keeps its own pressed state to recolor its label while held.
 */
package com.fensaren.module_login.ui.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.itemsIndexed
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_login.R
import app.ext.clickWithEffect
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
private fun PinLoginKeyboardItemView(
    text: String? = null,
    @DrawableRes iconRes: Int? = null,
    shape: RoundedCornerShape? = null,
    onClick: () -> Unit,
) {
    // Set from clickWithEffect's onPressedChange, so it tracks a press in progress rather than a
    // finished click. Only text keys read it.
    var isClicked by remember { mutableStateOf(false) }


    val modifier = Modifier
        .width(100.dp)
        .height(46.dp)

    // Keys passed no shape, meaning the interior keys, get square corners, so only the corner keys
    // show rounding.
    val finalShape = shape ?: RectangleShape

    Box(
        modifier = modifier.clickWithEffect(
            defaultColor = Color.White,
            pressedColor = Color(0xFF6291FF),
            shape = finalShape,
            onPressedChange = { isPressed -> isClicked = isPressed },
            onClick = { onClick() }
        ),
        contentAlignment = Alignment.Center
    ) {
        // An icon wins: when iconRes is set, any text is ignored. A key with neither an icon nor
        // text renders an empty label.
        if (iconRes == null) {
            Text(
                text = text ?: "",
                style = AppTypography.bodyStyle().copy(
                    color = if (isClicked) Color.White else AppColors2.textPrimary()
                ),
            )
        } else {
            Image(
                painter = painterResource(iconRes),
                contentDescription = null,
                modifier = Modifier.size(36.dp)
            )
        }
    }
}

@Composable
fun PinLoginKeyboardView(
    onInput: (String) -> Unit,
    onBack: () -> Unit,
    onClear: () -> Unit,
) {
    // Keys fill rows left to right, so indices 0–2 form the top row and 9–11 the bottom row. Clear
    // and back are matched by string, but the top corner shapes below are chosen by index, so
    // reordering the list also means updating those index checks.
    val keys = listOf("7", "8", "9", "4", "5", "6", "1", "2", "3", "clear", "0", "back")

    Box(
        modifier = Modifier
            .border(1.dp, AppColors2.divider(), AppShapes.rounded())
            .padding(1.dp),
        contentAlignment = Alignment.TopStart
    ) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .background(AppColors2.divider(), AppShapes.rounded()),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalArrangement = Arrangement.spacedBy(1.dp)
        ) {
            itemsIndexed(keys) { index, key ->
                when (key) {
                    "clear" -> {
                        // Clear sits bottom-left, so only bottomStart stays rounded.
                        val shape = AppShapes.rounded().copy(
                            topStart = CornerSize(0),
                            topEnd = CornerSize(0),
                            bottomEnd = CornerSize(0),
                        )
                        PinLoginKeyboardItemView(iconRes = R.drawable.ic_login_pin_clear, shape = shape) {
                            // Clear passes no key value; the caller decides what clearing means.
                            onClear()
                        }
                    }
                    "back" -> {
                        val shape = AppShapes.rounded().copy(
                            topStart = CornerSize(0),
                            topEnd = CornerSize(0),
                            bottomStart = CornerSize(0),
                        )
                        PinLoginKeyboardItemView(iconRes = R.drawable.ic_login_pin_back,shape = shape) {
                            onBack()
                        }
                    }
                    else -> {
                        // Only the top-left and top-right keys keep a rounded outer corner
                        val shape = when (index) {
                            // Index 0 is "7", which keeps only its topStart corner.
                            0 -> AppShapes.rounded().copy(
                                topEnd = CornerSize(0),
                                bottomEnd = CornerSize(0),
                                bottomStart = CornerSize(0),
                            )
                            // Index 2 is "9", which keeps only its topEnd corner.
                            2 -> AppShapes.rounded().copy(
                                topStart = CornerSize(0),
                                bottomEnd = CornerSize(0),
                                bottomStart = CornerSize(0),
                            )
                            else -> null
                        }
                        PinLoginKeyboardItemView(text = key, shape = shape) {
                            // Digit keys pass their own label, so tapping "5" calls onInput("5").
                            onInput(key)
                        }
                    }
                }
            }
        }
    }
}
