/*
 * Shows a modal that lets the user pick one of up to four receipt types and print it, with one
 * option row for each callback that is non-null. A remembered index holds the choice: option rows
 * write it, and the Print button reads it, invokes the matching callback, then calls onDismiss.
 * Cancel calls only onDismiss. Back press and outside taps are ignored, so the caller must remove
 * the dialog when onDismiss fires.
 */
package printer.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndicationPreventQuick
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun PrintOptionsDialog(
    onOrder: (() -> Unit)? = null,
    onPreparation: (() -> Unit)? = null,
    onPreCheckout: (() -> Unit)? = null,
    onLabel: (() -> Unit)? = null,
    onDismiss: () -> Unit
) {
    // The starting choice is the index of the first non-null callback, e.g. onOrder null and
    // onPreparation set gives 1. With all four null, indexOfFirst returns -1, which is coerced to
    // 0. The remember has no keys, so this runs once, and a later change in which callbacks are
    // present does not reset the choice.
    var selected by remember {
        mutableStateOf(
            listOf(onOrder, onPreparation, onPreCheckout, onLabel)
                .indexOfFirst { it != null }
                .coerceAtLeast(0)
        )
    }

    // The empty onDismissRequest and both disabled dismiss flags keep the dialog open until the
    // caller removes it. Turning off usePlatformDefaultWidth lets the fixed 496dp width below take
    // effect.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false
        )
    ) {
        Column(
            modifier = Modifier
                .width(496.dp)
                .clip(AppShapes.rounded())
                .background(Color.White)
                .padding(40.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(40.dp)
        ) {
            Text(
                modifier = Modifier.padding(top = 20.dp),
                text = stringResource(R.string.print_receipt_receipt_type),
                style = AppTypography.title().copy(
                    color = AppColors2.textPrimary()
                )
            )
            Column(
                modifier = Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // Each option's index is fixed by its position among the four callbacks, not by
                // how many rows are shown, so it must match the branch of the same number in the
                // Print handler.
                if (onOrder != null) {
                    OptionView(
                        text = stringResource(R.string.auto_print_receipt_order),
                        isSelected = selected == 0
                    ) {
                        selected = 0
                    }
                }
                if (onPreparation != null) {
                    OptionView(
                        text = stringResource(R.string.auto_print_receipt_preparation),
                        isSelected = selected == 1
                    ) {
                        selected = 1
                    }
                }
                if (onPreCheckout != null) {
                    OptionView(
                        text = stringResource(R.string.print_receipt_pre_checkout),
                        isSelected = selected == 2
                    ) {
                        selected = 2
                    }
                }
                if (onLabel != null) {
                    OptionView(
                        text = stringResource(R.string.tag_printer_print_label),
                        isSelected = selected == 3
                    ) {
                        selected = 3
                    }
                }
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                RowButton(
                    text = stringResource(R.string.common_cancel),
                    isOutlined = true
                ) { onDismiss.invoke() }
                RowButton(
                    text = stringResource(R.string.common_print),
                    isOutlined = false
                ) {
                    // Only a known option runs its action and closes the dialog
                    when (selected) {
                        // Each branch calls its action before onDismiss. If every callback is
                        // null, no rows appear, selected stays 0, the safe call skips the null
                        // onOrder, and Print only dismisses.
                        0 -> {
                            onOrder?.invoke()
                            onDismiss.invoke()
                        }
                        1 -> {
                            onPreparation?.invoke()
                            onDismiss.invoke()
                        }
                        2 -> {
                            onPreCheckout?.invoke()
                            onDismiss.invoke()
                        }
                        3 -> {
                            onLabel?.invoke()
                            onDismiss.invoke()
                        }
                    }
                }
            }
        }
    }
}

/**
 * A half-width button in the bottom row. isOutlined picks a white fill with primary text and
 * border, or a primary fill with white text, whose border blends into the fill.
 */
@Composable
private fun RowScope.RowButton(
    text: String,
    isOutlined: Boolean,
    onClick: () -> Unit
) {
    // weight(1f) from RowScope splits the row evenly between Cancel and Print. Clipping comes
    // before clickable and background, so the touch area and the fill follow the rounded shape.
    // The border is drawn last, over the background.
    var modifier = Modifier
        .weight(1f)
        .height(56.dp)
        .clip(AppShapes.rounded())
        .clickableNoIndicationPreventQuick(onClick = onClick)
        .background(if (isOutlined) Color.White else AppColors2.primary())
        .border(1.dp, AppColors2.primary(), AppShapes.rounded())
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            style = AppTypography.body().copy(
                color = if (isOutlined) AppColors2.primary() else Color.White
            )
        )
    }
}

/**
 * A stateless option row: the caller owns the selection, passes isSelected, and updates its state
 * in onClick.
 */
@Composable
private fun OptionView(
    text: String,
    isSelected: Boolean,
    onClick: () -> Unit
) {
    // A selected row gets a white fill with a primary border and text. An unselected row uses the
    // option background and border colors with the normal text color. The padding comes last, so
    // it only insets the text and leaves the clickable area, fill and border at full width.
    var modifier = Modifier
        .fillMaxWidth()
        .height(56.dp)
        .clip(AppShapes.rounded())
        .clickableNoIndicationPreventQuick(onClick = onClick)
        .background(if (isSelected) Color.White else AppColors2.optionBackground())
        .border(
            width = 1.dp,
            color = if (isSelected) AppColors2.primary() else AppColors2.optionBorder(),
            shape = AppShapes.rounded()
        )
        .padding(horizontal = 16.dp)
    Box(
        modifier = modifier,
        contentAlignment = Alignment.CenterStart
    ) {
        Text(
            text = text,
            style = AppTypography.body().copy(
                color = if (isSelected) AppColors2.primary() else AppColors2.textPrimary()
            )
        )
    }
}
