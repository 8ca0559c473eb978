/*
 * Draws a three-column numeric keypad in Compose and routes each key press to one of three
 * callbacks. The public view builds a fixed list of twelve key labels and lays them out in a lazy
 * grid. For each label it chooses the shape and colors of a private key view. Digit keys pass
 * their own label to onInput, while the "clear" and "confirm" labels call onClear and onConfirm
 * instead. Each key tracks its own pressed state to swap its text color.
 */
package com.fensaren.module_common.ui.table.view

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import app.ext.clickWithEffect
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.R

/**
 * Draws one key at a fixed 100 by 50 dp; when no shape is given, the key has square corners.
 */
@Composable
private fun SelroRexNumberKeyboardItemView(
    text: String? = null,
    @DrawableRes iconRes: Int? = null,
    shape: RoundedCornerShape? = null,
    backgroundColor: Color = Color.White,
    borderColor: Color = Color(0xFF6291FF),
    textColor: Color = AppColors.textPrimary,
    selectedTextColor: Color = Color.White,
    onClick: () -> Unit
) {
    // Set through the onPressedChange callback given to clickWithEffect, and read below to pick
    // selectedTextColor over textColor while the key is held.
    var isPressed by remember { mutableStateOf(false) }
    Box(
        contentAlignment = Alignment.Center,
        modifier = Modifier.width(100.dp).height(50.dp).clickWithEffect(
            backgroundColor = backgroundColor,
            borderColor = borderColor,
            shape = shape ?: RectangleShape,
            onPressedChange = { isPressed = it }
        ) { onClick() }
    ) {
        // An icon takes precedence over text when both are given; the clear key relies on this and
        // passes no text.
        iconRes?.let {
            Image(
                painter = painterResource(it),
                contentDescription = null,
                modifier = Modifier.size(32.dp)
            )
        } ?: run {
            // A key with neither icon nor text shows an empty label.
            Text(
                text = text.orEmpty(),
                style = AppTypography.numberText.copy(color = if (isPressed) selectedTextColor else textColor)
            )
        }

    }
}

@Composable
fun SelroRexNumberKeyboardView(
    onInput: (String) -> Unit,
    onConfirm: () -> Unit,
    onClear: () -> Unit
) {
    // The order is row by row, so 7 8 9 form the top row and "clear", "0", "confirm" the bottom
    // row. The labels "clear" and "confirm" are matched in the when below, and "confirm" is also
    // the text shown on its key.
    val numbers = listOf("7", "8", "9", "4", "5", "6", "1", "2", "3", "clear", "0", "confirm")

    // The 1 dp padding keeps the keys inside the 1 dp rounded border drawn around the grid.
    Box(
        modifier = Modifier
            .border(1.dp, AppColors.surface, AppShapes.keyShape)
            .padding(1.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The grid background shows through the 1 dp gaps between keys, so the gaps appear as
        // divider lines in the surface color.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.background(AppColors.surface, AppShapes.keyShape),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            itemsIndexed(numbers) { index, item ->
                // Only the keys at the outer corners of the grid keep a rounded corner
                when (item) {
                    "clear" -> SelroRexNumberKeyboardItemView(iconRes = R.drawable.ic_keyboard_clear, shape = AppShapes.keyShape.copy(topStart = CornerSize(0), topEnd = CornerSize(0), bottomEnd = CornerSize(0)), onClick = onClear)
                    "confirm" -> SelroRexNumberKeyboardItemView(text = item, shape = AppShapes.keyShape.copy(topStart = CornerSize(0), topEnd = CornerSize(0), bottomStart = CornerSize(0)), backgroundColor = AppColors.accent, borderColor = AppColors.accent, textColor = Color.White, selectedTextColor = Color.White, onClick = onConfirm)
                    else -> SelroRexNumberKeyboardItemView(
                        text = item,
                        shape = when (index) {
                            // Index 0 is "7", the top-left key, so only its topStart corner stays
                            // rounded.
                            0 -> AppShapes.keyShape.copy(topEnd = CornerSize(0), bottomEnd = CornerSize(0), bottomStart = CornerSize(0))
                            // Index 2 is "9", the top-right key, so only its topEnd corner stays
                            // rounded.
                            2 -> AppShapes.keyShape.copy(topStart = CornerSize(0), bottomEnd = CornerSize(0), bottomStart = CornerSize(0))
                            else -> null
                        },
                        onClick = { onInput(item) }
                    )
                }
            }
        }
    }
}
