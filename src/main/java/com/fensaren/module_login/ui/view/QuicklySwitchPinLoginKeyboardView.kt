/*
 * Draws a numeric PIN keypad as a fixed three-column grid of twelve keys: digits 7-8-9 on top down
 * to 1-2-3, then clear, 0 and back. keyboardView decides each key's label, icon and corner shape.
 * It hands each key to keyboardItem, which draws it and keeps the key's own pressed state. Taps go
 * back to the caller: digit keys call onInput with their label, and the two icon keys call onClear
 * or onBack. Only the four corner keys keep a rounded corner, so the grid's outer edge follows the
 * container's small shape.
 */
package com.fensaren.module_login.ui.view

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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import app.ext.clickWithEffect
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
private fun keyboardItem(
    height: Dp = 70.dp, text: String? = null, iconRes: Int? = null, shape: RoundedCornerShape? = null, onClick: () -> Unit
) {
    // Pressed flag written by clickWithEffect through onPressedChange; only the digit text colour
    // reads it, so icon keys look the same whether pressed or not.
    val backgroundColor = remember {
        mutableStateOf(false)
    }
    // Width is fixed at 106.dp whatever the caller passes; a null shape falls back to
    // RectangleShape, which gives inner keys square corners.
    Box(
        modifier = Modifier
            .width(106.dp)
            .height(height)
            .clickWithEffect(
                backgroundColor = Color.White,
                pressedColor = Color(0xFF6291FF),
                shape = (shape ?: RectangleShape),
                onPressedChange = {
                    backgroundColor.value = it
                },
                onClick = onClick
            ), contentAlignment = Alignment.Center
    ) {
        // An icon wins over text; with neither given, the key shows an empty string.
        if (iconRes == null) {
            Text(
                text = text ?: "", style = AppTypography.numberKey.copy(
                    color = if (backgroundColor.value) Color.White else AppColors2.textUnselected
                )
            )
        } else {
            Image(
                painter = painterResource(iconRes), contentDescription = null, modifier = Modifier.size(32.dp)
            )
        }
    }
}


@Composable
fun keyboardView(
    height: Dp = 70.dp, onInput: (String) -> Unit, onBack: () -> Unit, onClear: () -> Unit
) {
    val borderColor = AppColors2.surface
    // The grid fills row by row in three columns, so indices 0-2 form the top row and 9-11 the
    // bottom row; the corner shapes below depend on these positions.
    val list = listOf(
        "7", "8", "9", "4", "5", "6", "1", "2", "3", "clear", "0", "back"
    )
    // The 1.dp padding inside the border, the surface background and the 1.dp grid spacing let the
    // surface colour show between keys as thin divider lines.
    Box(
        modifier = Modifier
            .border(
                1.dp, color = borderColor, shape = AppShapes.small
            )
            .padding(1.dp),
        contentAlignment = Alignment.TopStart
    ) {
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.background(AppColors2.surface, shape = AppShapes.small),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalArrangement = Arrangement.spacedBy(1.dp)
        ) {
            // Keys are sent to their callbacks by label; the index is used only to pick the corner
            // shape of the top-row digits.
            itemsIndexed(list) { index, item ->
                when (item) {
                    "clear" -> {
                        // Clear sits at index 9, the bottom-left corner, so it keeps only its
                        // bottomStart rounding.
                        keyboardItem(
                            height = height,
                            text = null,
                            iconRes = R.drawable.ic_quickly_login_pin_clear,
                            shape = AppShapes.small.copy(
                                topStart = CornerSize(0),
                                topEnd = CornerSize(0),
                                bottomEnd = CornerSize(0)
                            )
                        ) {
                            onClear()
                        }
                    }
                    "back" -> {
                        // Back sits at index 11, the bottom-right corner, so it keeps only its
                        // bottomEnd rounding.
                        keyboardItem(
                            height = height,
                            text = null,
                            iconRes = R.drawable.ic_quickly_login_pin_back,
                            shape = AppShapes.small.copy(
                                topStart = CornerSize(0),
                                topEnd = CornerSize(0),
                                bottomStart = CornerSize(0)
                            )
                        ) {
                            onBack()
                        }
                    }
                    else -> {
                        // Index 0 ("7") keeps only topStart and index 2 ("9") keeps only topEnd;
                        // every other digit, such as "0" at index 10, gets null and so square
                        // corners.
                        val shape = when (index) {
                            0 -> {
                                AppShapes.small.copy(
                                    topEnd = CornerSize(0),
                                    bottomStart = CornerSize(0),
                                    bottomEnd = CornerSize(0)
                                )
                            }

                            2 -> {
                                AppShapes.small.copy(
                                    topStart = CornerSize(0),
                                    bottomStart = CornerSize(0),
                                    bottomEnd = CornerSize(0)
                                )
                            }
                            else -> {
                                null
                            }
                        }
                        keyboardItem(
                            height = height, text = item, iconRes = null, shape = shape
                        ) {
                            // Sends the key's label string, so tapping the middle key of the
                            // second row calls onInput("5").
                            onInput.invoke(item)
                        }
                    }
                }

            }

        }
    }

}
