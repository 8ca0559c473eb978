package com.fensaren.module_common.ui.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import theme.AppColors
import theme.AppTypography
import ui.common.ActionButton

/**
 * A dialog with a [title], an optional close icon, a message ([confirmText]) or a custom
 * [inputField] with [bottomContent] under it, and yes/no buttons laid out by [arrangement] (None
 * hides them). Nothing is shown while [visible] is false. The no button calls [onNoClick], the
 * close icon [onCloseClick] (the same by default); a dismissal by the system (back or outside, as
 * [properties] allow) calls [onDismiss].
 */
@Composable
fun CommonAlertDialog(
    visible: Boolean,
    title: String = "",
    confirmText: String = "",
    yesText: String = "",
    noText: String = "",
    enableButtons: Boolean = true,
    paddingStart: Int = 40,
    paddingEnd: Int = 40,
    arrangement: NewButtonArrangement = NewButtonArrangement.Horizontal,
    properties: DialogProperties = DialogProperties(),
    enableCloseIcon: Boolean = false,
    width: Dp = 480.dp,
    onYesClick: () -> Unit = {},
    onNoClick: () -> Unit = {},
    onDismiss: () -> Unit = {},
    onCloseClick: () -> Unit = onNoClick,
    bottomContent: (@Composable () -> Unit)? = null,
    inputField: (@Composable () -> Unit)? = null,
) {
    if (!visible) return
    Dialog(onDismissRequest = onDismiss, properties = properties) {
        Column(
            modifier = Modifier
                .width(width)
                .background(AppColors.dialogBackground, RoundedCornerShape(16.dp))
                .padding(start = paddingStart.dp, end = paddingEnd.dp, top = 24.dp, bottom = 24.dp)
        ) {
            Box(modifier = Modifier.fillMaxWidth()) {
                Text(
                    text = title,
                    style = AppTypography.emptyTitle.copy(color = AppColors.textColor),
                    modifier = Modifier.align(Alignment.Center)
                )
                if (enableCloseIcon) {
                    Icon(
                        imageVector = Icons.Filled.Close,
                        contentDescription = null,
                        modifier = Modifier
                            .align(Alignment.CenterEnd)
                            .size(24.dp)
                            .clickable { onCloseClick() }
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            if (inputField != null) {
                inputField()
            } else if (confirmText.isNotEmpty()) {
                Text(text = confirmText, style = AppTypography.body.copy(color = AppColors.textColor))
            }
            bottomContent?.invoke()
            if (enableButtons && arrangement != NewButtonArrangement.None) {
                Spacer(modifier = Modifier.height(24.dp))
                val yes: @Composable (Modifier) -> Unit = { m ->
                    ActionButton(modifier = m.height(48.dp), text = yesText, onClick = onYesClick)
                }
                val no: @Composable (Modifier) -> Unit = { m ->
                    ActionButton(
                        modifier = m.height(48.dp),
                        text = noText,
                        backgroundColor = AppColors.dialogBackground,
                        textStyle = AppTypography.button.copy(color = AppColors.textColor),
                        onClick = onNoClick
                    )
                }
                when (arrangement) {
                    NewButtonArrangement.Single -> yes(Modifier.fillMaxWidth())
                    NewButtonArrangement.Horizontal -> Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.spacedBy(16.dp)
                    ) {
                        no(Modifier.weight(1f))
                        yes(Modifier.weight(1f))
                    }
                    else -> Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                        yes(Modifier.fillMaxWidth())
                        no(Modifier.fillMaxWidth())
                    }
                }
            }
        }
    }
}
