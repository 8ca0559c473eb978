/*
 * Builds a two-button confirmation dialog in Jetpack Compose. OrderConfirmDialog composes a Dialog
 * only while visible is true and hands its texts and callbacks to OrderConfirmDialogView. That
 * view lays out a 398dp white card with an optional title, a message and a DialogButton row.
 * DialogButton places CancelButton, which is outlined, and ConfirmButton, which is filled, side by
 * side, styled by CancelModifier and ConfirmModifier. The default click handlers are the empty
 * action objects in this package, so if a caller passes no callbacks, the buttons do nothing.
 */
package openprice.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_common.R

/**
 * Outline style for the cancel button: it paints no background, so the card's white shows behind
 * CancelButton's primary-coloured text.
 */
@Composable
fun CancelModifier() = Modifier
    .clip(AppShapes.clipShape)
    .height(40.dp)
    .width(153.dp)
    .border(
        width = 1.dp,
        color = AppColors.primary,
        shape = AppShapes.dialogShape
    )

/**
 * Filled style for the confirm button: the primary background is what keeps ConfirmButton's white
 * text readable.
 */
@Composable
fun ConfirmModifier() = Modifier
    .clip(AppShapes.clipShape)
    .height(40.dp)
    .width(153.dp)
    .fillMaxWidth()
    .background(color = AppColors.primary)

/**
 * The whole Box is the click target, and it centres its label. The text colour is fixed to
 * primary, so a modifier passed here must not paint a primary background.
 */
@Composable
fun CancelButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit = CancelButtonAction
) {
    Box(
        modifier = modifier.clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, style = AppTypography.buttonStyle.copy(
            color = AppColors.primary
        ))
    }
}

/**
 * Same layout as CancelButton, but the label is white, so it relies on a dark background such as
 * ConfirmModifier's.
 */
@Composable
fun ConfirmButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit = ConfirmButtonAction
) {
    Box(
        modifier = modifier.clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(text = text, style = AppTypography.buttonStyle.copy(
            color = Color.White
        ))
    }
}

/**
 * The default texts come from stringResource, so they are resolved at composition time. Both
 * buttons get weight(1F), so they split the row equally, with cancel on the left and confirm on
 * the right.
 */
@Composable
fun DialogButton(
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    cancelModifier: Modifier = CancelModifier(),
    confirmModifier: Modifier = ConfirmModifier(),
    onConfirm: () -> Unit = DialogButtonConfirmAction,
    onCancel: () -> Unit = DialogButtonCancelAction
) {
    Row(
        modifier = Modifier.padding(40.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        CancelButton(
            modifier = cancelModifier.weight(1F),
            text = cancelText,
            onClick = onCancel
        )
        ConfirmButton(
            modifier = confirmModifier.weight(1F),
            text = confirmText,
            onClick = onConfirm
        )
    }
}

/**
 * While visible is false, nothing is composed, so the caller hides the dialog by setting visible
 * to false. onDismissRequest fires on back press or an outside tap only when the matching flags in
 * properties allow it.
 */
@Composable
fun OrderConfirmDialog(
    visible: Boolean,
    title: String = "",
    message: String = "",
    textAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    properties: DialogProperties = DialogProperties(),
    onConfirm: () -> Unit = OrderConfirmDialogConfirmAction,
    onCancel: () -> Unit = OrderConfirmDialogCancelAction,
    onDismissRequest: () -> Unit,
    content: @Composable (() -> Unit)? = null
) {
    if (visible) {
        // the dialog always draws at its own width, whatever the given properties say
        Dialog(
            onDismissRequest = onDismissRequest,
            properties = DialogProperties(
                dismissOnBackPress = properties.dismissOnBackPress,
                dismissOnClickOutside = properties.dismissOnClickOutside,
                securePolicy = properties.securePolicy,
                usePlatformDefaultWidth = false
            )
        ) {
            // cancelModifier and confirmModifier are not passed on, so this dialog always uses the
            // default button styles.
            OrderConfirmDialogView(
                title = title,
                message = message,
                textAlign = textAlign,
                confirmText = confirmText,
                cancelText = cancelText,
                onConfirm = onConfirm,
                onCancel = onCancel,
                content = content
            )
        }
    }
}

/**
 * When content is not null, it replaces the title, message and buttons entirely, so the texts,
 * textAlign, modifiers and callbacks then go unused.
 */
@Composable
fun OrderConfirmDialogView(
    title: String = "",
    message: String = "",
    textAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    cancelModifier: Modifier = CancelModifier(),
    confirmModifier: Modifier = ConfirmModifier(),
    onConfirm: () -> Unit = OrderConfirmDialogViewConfirmAction,
    onCancel: () -> Unit = OrderConfirmDialogViewCancelAction,
    content: @Composable (() -> Unit)? = null
) {
    // The fixed 398dp width is why OrderConfirmDialog turns off the platform default width, which
    // would otherwise constrain the card.
    Column(
        modifier = Modifier
            .width(398.dp)
            .clip(AppShapes.dialogShape)
            .background(Color.White),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Top
    ) {
        // When content exists, content?.invoke() yields Unit, which is not null, so the elvis
        // branch runs only when content is null.
        content?.invoke() ?: run {
            // title
            if (title.isNotEmpty()) {
                // The title is always centred; textAlign applies only to the message. An empty
                // title is skipped, but an empty message still gets a Text.
                Text(
                    text = title,
                    modifier = Modifier.padding(top = 40.dp, bottom = 16.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.titleStyle
                )
            }

            // message
            Text(
                text = message,
                textAlign = textAlign,
                style = AppTypography.bodyStyle
            )

            // button
            DialogButton(
                confirmText = confirmText,
                cancelText = cancelText,
                cancelModifier = cancelModifier,
                confirmModifier = confirmModifier,
                onConfirm = onConfirm,
                onCancel = onCancel
            )
        }
    }
}
