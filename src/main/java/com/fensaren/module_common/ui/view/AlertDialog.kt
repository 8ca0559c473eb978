package com.fensaren.module_common.ui.view

import androidx.compose.foundation.layout.Column
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.DialogProperties
import theme.AppColors
import theme.AppTypography
import ui.common.NewCommonDialog

/** How a dialog's title is coloured: Normal, or Error for a failure the user must act on. */
enum class NewCommonDialogType {
    Normal,
    Error,
}

/**
 * The app's common confirm/cancel dialog (NewCommonDialog) as the main-event and config-retry
 * screens call it: [content] is the message, [customContent] replaces it, [topContent] and
 * [bottomContent] go above and below it. The buttons close the dialog through [onDismiss] first
 * when [dismissOnConfirm] / [dismissOnCancel] are set. With [focusable] false the dialog ignores
 * back presses and outside clicks.
 */
@Composable
fun AlertDialog(
    show: Boolean,
    title: String = "",
    titleType: NewCommonDialogType = NewCommonDialogType.Normal,
    content: String = "",
    confirmButtonText: String = "",
    cancelButtonText: String = "",
    buttonArrangement: NewButtonArrangement = NewButtonArrangement.Horizontal,
    properties: DialogProperties = DialogProperties(),
    focusable: Boolean = true,
    dismissOnConfirm: Boolean = true,
    dismissOnCancel: Boolean = true,
    onConfirm: () -> Unit = {},
    onCancel: () -> Unit = {},
    onDismiss: () -> Unit = {},
    topContent: (@Composable () -> Unit)? = null,
    bottomContent: (@Composable () -> Unit)? = null,
    customContent: (@Composable () -> Unit)? = null,
) {
    val dialogProperties = if (focusable) properties else DialogProperties(
        dismissOnBackPress = false,
        dismissOnClickOutside = false,
        securePolicy = properties.securePolicy
    )
    val body: (@Composable () -> Unit)? = if (customContent != null || topContent != null || bottomContent != null) {
        {
            Column {
                topContent?.invoke()
                if (customContent != null) {
                    customContent()
                } else if (content.isNotEmpty()) {
                    Text(text = content, style = AppTypography.body.copy(color = AppColors.textColor))
                }
                bottomContent?.invoke()
            }
        }
    } else null
    NewCommonDialog(
        visible = show,
        title = title,
        message = content,
        confirmText = confirmButtonText,
        cancelText = cancelButtonText,
        buttonArrangement = buttonArrangement,
        properties = dialogProperties,
        onConfirm = {
            if (dismissOnConfirm) onDismiss()
            onConfirm()
        },
        onCancel = {
            if (dismissOnCancel) onDismiss()
            onCancel()
        },
        onDismissRequest = onDismiss,
        titleSlot = if (titleType == NewCommonDialogType.Error && title.isNotEmpty()) {
            { Text(text = title, style = AppTypography.emptyTitle.copy(color = AppColors.danger)) }
        } else null,
        contentSlot = body
    )
}

/**
 * What the main screen's common dialog shows (AppEventHub.commonDialog): the texts, the button
 * layout, the callbacks and the optional extra content.
 */
data class CommonDialogInfo(
    val title: String = "",
    val message: String = "",
    val confirmText: String = "",
    val cancelText: String = "",
    val focusable: Boolean = true,
    val buttonArrangement: NewButtonArrangement = NewButtonArrangement.Horizontal,
    val onConfirm: () -> Unit = {},
    val onCancel: () -> Unit = {},
    val onDismiss: () -> Unit = {},
    val topContent: (@Composable () -> Unit)? = null,
    val bottomContent: (@Composable () -> Unit)? = null,
    val customContent: (@Composable () -> Unit)? = null,
)
