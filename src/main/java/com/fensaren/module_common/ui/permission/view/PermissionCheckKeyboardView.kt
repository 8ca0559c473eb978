/*
 * Draws a 3-by-4 PIN keypad in Compose. Digit keys report their label through onInput, the clear
 * key calls onClear and the confirm key calls onConfirm. The keypad stores no digits itself: the
 * caller owns inputPinCodeList, and only its size is read, to decide whether confirm is enabled.
 * Both private key views share the same sizing and pressed-colour logic. Each key's corner shape
 * is chosen by its grid position, so only the four outer corners of the keypad are rounded.
 */
package com.fensaren.module_common.ui.permission.view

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
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import app.ext.clickWithEffect
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * Builds one 100×50 dp key. When enabled is false the background switches from bgOn to bgOff, and
 * the flag is also forwarded to clickWithEffect.
 */
@Composable
private fun ConfirmKeyboardItemView(
    text: String? = null,
    icon: Int? = null,
    shape: RoundedCornerShape? = null,
    bgOn: Color = Color.White,
    borderColor: Color = Color(0xFF6291FF),
    bgOff: Color = AppColors2.buttonDisabled(),
    textOff: Color = AppColors2.textPrimary(),
    textOn: Color = Color.White,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    // Pressed state reported by clickWithEffect; switches the text colour
    var pin by remember { mutableStateOf(false) }
    // A null shape falls back to RectangleShape, which gives the keys inside the grid square
    // corners.
    Box(
        modifier = Modifier
            .width(100.dp)
            .height(50.dp)
            .clickWithEffect(
                enabled = enabled,
                backgroundColor = if (enabled) bgOn else bgOff,
                borderColor = borderColor,
                shape = shape ?: RectangleShape,
                onPressedChange = { pin = it },
                onClick = { onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        // An icon takes precedence over text; when both are null the key shows an empty string.
        if (icon == null) {
            Text(
                text = text ?: "",
                style = AppTypography.body().copy(color = if (pin) textOn else textOff)
            )
        } else {
            // The icon is drawn at 32 dp, centred inside the 100×50 dp key.
            Image(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(32.dp)
            )
        }
    }
}

/**
 * Works like the confirm key but has no enabled or bgOff parameter: it always passes bgOn as the
 * background and leaves clickWithEffect's enabled argument at its default.
 */
@Composable
private fun SelroRexNumberKeyboardItemView(
    text: String? = null,
    icon: Int? = null,
    shape: RoundedCornerShape? = null,
    bgOn: Color = Color.White,
    borderColor: Color = Color(0xFF6291FF),
    textOff: Color = AppColors2.textPrimary(),
    textOn: Color = Color.White,
    onClick: () -> Unit,
) {
    // Pressed state reported by clickWithEffect; switches the text colour
    var pin by remember { mutableStateOf(false) }
    Box(
        modifier = Modifier
            .width(100.dp)
            .height(50.dp)
            .clickWithEffect(
                backgroundColor = bgOn,
                borderColor = borderColor,
                shape = shape ?: RectangleShape,
                onPressedChange = { pin = it },
                onClick = { onClick() }
            ),
        contentAlignment = Alignment.Center
    ) {
        // Same rule as the confirm key: an icon wins over text, and null text shows as an empty
        // string.
        if (icon == null) {
            Text(
                text = text ?: "",
                style = AppTypography.body().copy(color = if (pin) textOn else textOff)
            )
        } else {
            Image(
                painter = painterResource(icon),
                contentDescription = null,
                modifier = Modifier.size(32.dp)
            )
        }
    }
}

@Composable
fun PermissionCheckKeyboardView(
    inputPinCodeList: SnapshotStateList<String>,
    onInput: (input: String) -> Unit,
    onConfirm: () -> Unit,
    onClear: () -> Unit
) {
    // The grid fills row by row with three columns, so indices 0 to 2 form the top row "7 8 9",
    // index 9 is clear, 10 is "0" and 11 is confirm. The shape choices below depend on these
    // indices, so reordering this list means updating them too.
    val dialers = listOf("7", "8", "9", "4", "5", "6", "1", "2", "3", "clear", "0", "confirm")

    // The border draws the keypad's rounded outer frame, and the 1 dp padding keeps the grid
    // inside that line.
    Box(
        modifier = Modifier
            .border(1.dp, AppColors2.divider(), AppShapes.medium())
            .padding(1.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // The grid background uses the divider colour, and the 1 dp spacing lets it show between
        // keys, which draws the inner grid lines. Scrolling is off because the twelve keys are
        // laid out as a fixed pad.
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier
                .background(AppColors2.divider(), AppShapes.medium()),
            verticalArrangement = Arrangement.spacedBy(1.dp),
            horizontalArrangement = Arrangement.spacedBy(1.dp),
            userScrollEnabled = false,
        ) {
            // The "clear" and "confirm" labels are matched before the digit path. Each branch ends
            // with return@itemsIndexed so that key is not drawn a second time as a digit.
            itemsIndexed(items = dialers) { index, item ->
                if (item == "clear") {
                    // Clear keeps only its bottomStart corner rounded, matching the keypad's
                    // bottom-left corner.
                    SelroRexNumberKeyboardItemView(
                        icon = R.drawable.ic_keyboard_clear,
                        shape = AppShapes.medium().copy(
                            topStart = CornerSize(0),
                            topEnd = CornerSize(0),
                            bottomEnd = CornerSize(0)
                        ),
                        onClick = { onClear() }
                    )
                    return@itemsIndexed
                }
                if (item == "confirm") {
                    // Confirm keeps only bottomEnd rounded and shows the literal label "confirm".
                    // For example, with three entries in the list it draws the bgOff background;
                    // with four it draws primary.
                    ConfirmKeyboardItemView(
                        text = item,
                        shape = AppShapes.medium().copy(
                            topStart = CornerSize(0),
                            topEnd = CornerSize(0),
                            bottomStart = CornerSize(0)
                        ),
                        textOff = Color.White,
                        bgOn = AppColors2.primary(),
                        textOn = Color.White,
                        borderColor = AppColors2.primary(),
                        // Confirm is only enabled once at least four digits were entered
                        enabled = inputPinCodeList.size >= 4,
                        onClick = { onConfirm() }
                    )
                    return@itemsIndexed
                }
                // Digit keys pass their own label to onInput; for example, tapping index 4 sends
                // "5".
                SelroRexNumberKeyboardItemView(
                    text = item,
                    shape = when (index) {
                        // Index 0 ("7") rounds only its topStart corner, the keypad's top-left.
                        0 -> {
                            AppShapes.medium().copy(
                                topEnd = CornerSize(0),
                                bottomEnd = CornerSize(0),
                                bottomStart = CornerSize(0)
                            )
                        }

                        // Index 2 ("9") rounds only its topEnd corner; every other digit falls to
                        // null and is drawn square.
                        2 -> {
                            AppShapes.medium().copy(
                                topStart = CornerSize(0),
                                bottomEnd = CornerSize(0),
                                bottomStart = CornerSize(0)
                            )
                        }

                        else -> null
                    },
                    onClick = { onInput(item) }
                )
            }
        }
    }
}
