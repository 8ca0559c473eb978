/*
 * Shows a modal card with an optional title, message, extra content and confirm/cancel buttons.
 * commonDialog hosts the body in a Compose Dialog only while visible is true. commonDialogContent
 * builds that body inside dialogContentLayout, which supplies either a padded white rounded card
 * or a bare column. dialogButtons picks one of three button layouts from ButtonArrangement. The
 * click callbacks go straight to the buttons, and nothing here hides the dialog after a click.
 */
package ui.common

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
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import util.isTrue
import com.fensaren.module_common.R
import com.fensaren.module_common.ui.view.ButtonArrangement
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * When visible is false nothing is composed, so the dialog leaves composition and is built fresh
 * the next time visible becomes true. onDismissRequest runs for back presses or outside taps, as
 * far as properties allows them. onConfirm and onCancel only run the caller's code.
 */
@Composable
fun commonDialog(
    visible: Boolean,
    title: String = "",
    message: String = "",
    messageStyle: TextStyle = AppTypography.message,
    textAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    arrangement: ButtonArrangement = ButtonArrangement.Horizontal,
    horizontalPadding: Dp = 40.dp,
    verticalPadding: Dp = 40.dp,
    width: Dp = 398.dp,
    properties: DialogProperties = DialogProperties(),
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismissRequest: () -> Unit,
    content: @Composable (() -> Unit)? = null,
    roundedBackground: Boolean? = true,
    customButtons: @Composable (() -> Unit)? = null,
) {
    if (visible) {
        // Only the back-press, outside-click and secure-policy settings are copied from
        // properties. usePlatformDefaultWidth is forced off so that the width argument (398.dp by
        // default) sets the card width instead of the platform's default dialog width.
        val finalProperties =
            DialogProperties(
                dismissOnBackPress = properties.dismissOnBackPress,
                dismissOnClickOutside = properties.dismissOnClickOutside,
                securePolicy = properties.securePolicy,
                usePlatformDefaultWidth = false,
            )

        Dialog(
            onDismissRequest = onDismissRequest,
            properties = finalProperties,
        ) {
            commonDialogContent(
                title = title,
                message = message,
                messageStyle = messageStyle,
                textAlign = textAlign,
                confirmText = confirmText,
                cancelText = cancelText,
                arrangement = arrangement,
                horizontalPadding = horizontalPadding,
                verticalPadding = verticalPadding,
                width = width,
                onConfirm = onConfirm,
                onCancel = onCancel,
                content = content,
                roundedBackground = roundedBackground,
                customButtons = customButtons,
            )
        }
    }
}

/**
 * This is the body commonDialog shows, and it can also be placed outside a Dialog window.
 */
@Composable
fun commonDialogContent(
    title: String = "",
    message: String = "",
    messageStyle: TextStyle = AppTypography.message,
    textAlign: TextAlign = TextAlign.Center,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    arrangement: ButtonArrangement = ButtonArrangement.Horizontal,
    horizontalPadding: Dp = 40.dp,
    verticalPadding: Dp = 40.dp,
    width: Dp = 398.dp,
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
    content: @Composable (() -> Unit)? = null,
    roundedBackground: Boolean? = true,
    customButtons: @Composable (() -> Unit)? = null,
) {
    dialogContentLayout(
        width = width,
        horizontalPadding = horizontalPadding,
        verticalPadding = verticalPadding,
        roundedBackground = roundedBackground,
    ) {
        // A non-null customButtons replaces the whole body, including the title, message, content
        // and default buttons, so that lambda must draw everything the card needs.
        if (customButtons != null) {
            customButtons()
        } else {
            // An empty title or message skips both the Text and its bottom padding. For example, a
            // message-only dialog starts directly below the card's top padding.
            if (title.isNotEmpty()) {
                Text(
                    text = title,
                    modifier = Modifier.padding(bottom = 24.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.title,
                )
            }

            if (message.isNotEmpty()) {
                Text(
                    text = message,
                    modifier = Modifier.padding(bottom = 40.dp),
                    textAlign = textAlign,
                    style = messageStyle,
                )
            }

            // Extra content sits between the message and the buttons and gets no spacing of its
            // own.
            content?.invoke()

            dialogButtons(
                arrangement = arrangement,
                confirmText = confirmText,
                cancelText = cancelText,
                onConfirm = onConfirm,
                onCancel = onCancel,
            )
        }
    }
}

/**
 * Horizontal puts cancel on the left and confirm on the right. Vertical stacks confirm above
 * cancel. Single shows only confirm, so cancelText and onCancel are unused. The default here is
 * Single, while the dialog functions default to Horizontal.
 */
@Composable
fun dialogButtons(
    arrangement: ButtonArrangement = ButtonArrangement.Single,
    confirmText: String = stringResource(R.string.common_confirm),
    cancelText: String = stringResource(R.string.common_cancel),
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
) {
    when (arrangement) {
        ButtonArrangement.Horizontal -> {
            Row(
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Equal weights split the row's width, minus the 12.dp gap, evenly between the two
                // buttons. In the default 398.dp card with 40.dp side padding, each button is (318
                // − 12) / 2 = 153.dp wide.
                cancelButton(
                    modifier = Modifier.weight(1f),
                    text = cancelText,
                    onClick = onCancel,
                )

                confirmButton(
                    modifier = Modifier.weight(1f),
                    text = confirmText,
                    onClick = onConfirm,
                )
            }
        }

        ButtonArrangement.Vertical -> {
            Column(
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // With no weight here, fillMaxWidth stretches each stacked button to the column's
                // full inner width.
                confirmButton(
                    text = confirmText,
                    onClick = onConfirm,
                )

                cancelButton(
                    text = cancelText,
                    onClick = onCancel,
                )
            }
        }

        ButtonArrangement.Single -> {
            confirmButton(
                text = confirmText,
                onClick = onConfirm,
            )
        }
    }
}

@Composable
internal fun dialogContentLayout(
    width: Dp = 398.dp,
    horizontalPadding: Dp = 40.dp,
    verticalPadding: Dp = 40.dp,
    roundedBackground: Boolean? = true,
    content: @Composable (() -> Unit)? = null,
) {
    // In this branch the modifier order is clip, then white background, then padding, so the
    // padding lies inside the white rounded area. In the other branch only the width is applied,
    // so the padding arguments have no effect there.
    if (roundedBackground.isTrue()) {
        Column(
            modifier =
                Modifier
                    .width(width)
                    .clip(AppShapes.large)
                    .background(Color.White)
                    .padding(
                        horizontal = horizontalPadding,
                        vertical = verticalPadding,
                    ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            content?.invoke()
        }
    } else {
        Column(
            modifier = Modifier.width(width),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            content?.invoke()
        }
    }
}

@Composable
private fun confirmButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit = {},
) {
    // The caller's modifier comes first in the chain, so a Row weight is applied before the clip,
    // the fixed 40.dp height and the fill.
    val primaryColor = AppColors2.primary

    Box(
        modifier =
            modifier
                .clip(AppShapes.medium)
                .height(40.dp)
                .fillMaxWidth()
                .background(primaryColor)
                .clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // White text on the filled primary background marks this as the main action.
        Text(
            text = text,
            style = AppTypography.button.copy(color = Color.White),
        )
    }
}

@Composable
private fun cancelButton(
    modifier: Modifier = Modifier,
    text: String,
    onClick: () -> Unit = {},
) {
    // The cancel button has the same shape and height as confirm, so a pair lines up. It has a
    // 1.dp primary outline and no fill, and its text is drawn in the primary color.
    val primaryColor = AppColors2.primary

    Box(
        modifier =
            modifier
                .clip(AppShapes.medium)
                .height(40.dp)
                .fillMaxWidth()
                .border(1.dp, primaryColor, AppShapes.medium)
                .clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            style = AppTypography.button.copy(color = primaryColor),
        )
    }
}
