package com.fensaren.module_common.ui.view

import androidx.annotation.StringRes
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties

/** The two ready-made dialogs the shift and order screens open. */
object AlertDialogs {

    /**
     * A question with confirm and (when [showCancelButton]) cancel buttons; [content] is shown as
     * the body under the title.
     */
    @Composable
    fun ConfirmDialog(
        showDialog: Boolean,
        title: String = "",
        confirmText: String = "",
        cancelText: String = "",
        buttonArrangement: NewButtonArrangement = NewButtonArrangement.Horizontal,
        showCancelButton: Boolean = true,
        onConfirm: () -> Unit = {},
        onCancel: () -> Unit = {},
        onDismiss: () -> Unit = {},
        content: (@Composable () -> Unit)? = null,
    ) {
        CommonAlertDialog(
            visible = showDialog,
            title = title,
            yesText = confirmText,
            noText = cancelText,
            arrangement = if (showCancelButton) buttonArrangement else NewButtonArrangement.Single,
            onYesClick = onConfirm,
            onNoClick = onCancel,
            onDismiss = onDismiss,
            inputField = content,
        )
    }

    /**
     * A dialog around the caller's [content] with [bottomBlock] under it. The buttons take their
     * texts from [positiveTextRes] / [negativeTextRes] (0: no text); [buttonArrangement] None
     * hides them. The close icon ([showCloseIcon]) calls [onCloseRequest], a system dismissal
     * [onDismissRequest].
     */
    @Composable
    fun customDialog(
        visible: Boolean,
        title: String = "",
        showTitle: Boolean = true,
        @StringRes positiveTextRes: Int = 0,
        @StringRes negativeTextRes: Int = 0,
        buttonArrangement: NewButtonArrangement = NewButtonArrangement.Horizontal,
        property: DialogProperties = DialogProperties(),
        showCloseIcon: Boolean = false,
        onPositiveClick: () -> Unit = {},
        onNegativeClick: () -> Unit = {},
        onDismissRequest: () -> Unit = {},
        onCloseRequest: () -> Unit = onDismissRequest,
        bottomBlock: (@Composable () -> Unit)? = null,
        content: @Composable () -> Unit,
    ) {
        CommonAlertDialog(
            visible = visible,
            title = if (showTitle) title else "",
            yesText = if (positiveTextRes != 0) stringResource(positiveTextRes) else "",
            noText = if (negativeTextRes != 0) stringResource(negativeTextRes) else "",
            arrangement = buttonArrangement,
            properties = property,
            enableCloseIcon = showCloseIcon,
            onYesClick = onPositiveClick,
            onNoClick = onNegativeClick,
            onDismiss = onDismissRequest,
            onCloseClick = onCloseRequest,
            bottomContent = bottomBlock,
            inputField = content,
        )
    }
}
