package com.fensaren.module_common.ui.view

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R

/**
 * A tip dialog with a title, a message and one or two action buttons, laid out as
 * [buttonArrangement] says (Single: the one action button only). The screens name its parts in
 * several ways, so each part has the names they use, and the first one given counts:
 * shown while [visible] / [showDialog] / [isVisible] (shown when none is given); title from
 * [title] / [titleText]; message from [message] / [bodyText] / [content]; the action button's
 * text from [primaryLabel] / [confirmText] / [rightBottomBtnName] / [singleText], its click to
 * [onPrimaryClick] / [onConfirm] / [singleAction]; the other button is [cancelText] (Cancel)
 * calling [onCancel]. A dismissal by back press or outside click (as [properties] allow) calls
 * [onDismiss] / [dismissAction]. [navigationIcon] shows a close icon that cancels.
 */
@Composable
fun ActionDialog(
    visible: Boolean? = null,
    showDialog: Boolean? = null,
    isVisible: Boolean? = null,
    title: String = "",
    titleText: String = "",
    message: String = "",
    bodyText: String = "",
    content: String = "",
    primaryLabel: String = "",
    confirmText: String = "",
    rightBottomBtnName: String = "",
    singleText: String = "",
    cancelText: String = stringResource(R.string.common_cancel),
    buttonArrangement: ButtonArrangement? = null,
    btnContentsArrangement: ButtonArrangement? = null,
    showVertical: ButtonArrangement? = null,
    navigationIcon: Boolean = false,
    properties: DialogProperties = DialogProperties(),
    dismissOnBackPress: Boolean = properties.dismissOnBackPress,
    dismissOnClickOutside: Boolean = properties.dismissOnClickOutside,
    onPrimaryClick: (() -> Unit)? = null,
    onConfirm: (() -> Unit)? = null,
    singleAction: (() -> Unit)? = null,
    onCancel: () -> Unit = {},
    onDismiss: (() -> Unit)? = null,
    dismissAction: (() -> Unit)? = null,
) {
    val shown = visible ?: showDialog ?: isVisible ?: true
    if (!shown) return
    val dismiss = onDismiss ?: dismissAction ?: {}
    val action = onPrimaryClick ?: onConfirm ?: singleAction ?: dismiss
    val arrangement = when (buttonArrangement ?: btnContentsArrangement ?: showVertical ?: ButtonArrangement.Horizontal) {
        ButtonArrangement.Single -> NewButtonArrangement.Single
        ButtonArrangement.Vertical -> NewButtonArrangement.Vertical
        ButtonArrangement.Horizontal -> NewButtonArrangement.Horizontal
    }
    CommonAlertDialog(
        visible = true,
        title = title.ifEmpty { titleText },
        confirmText = message.ifEmpty { bodyText.ifEmpty { content } },
        yesText = primaryLabel.ifEmpty { confirmText.ifEmpty { rightBottomBtnName.ifEmpty { singleText } } },
        noText = cancelText,
        arrangement = arrangement,
        properties = DialogProperties(
            dismissOnBackPress = dismissOnBackPress,
            dismissOnClickOutside = dismissOnClickOutside,
            securePolicy = properties.securePolicy
        ),
        enableCloseIcon = navigationIcon,
        onYesClick = action,
        onNoClick = onCancel,
        onDismiss = dismiss,
    )
}
