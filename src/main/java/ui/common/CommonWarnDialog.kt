/*
 * Shows a fixed-width warning dialog with a close icon, an optional title, a message and
 * cancel/confirm buttons, but only while showDialog is true. Nothing here changes that flag, so
 * the caller must clear it in onDismissRequest to close the dialog. The close icon and the cancel
 * button both end in onDismissRequest, while confirm calls only onConfirm, so the caller decides
 * whether confirming also closes the dialog.
 */
package ui.common

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * 描述　：公用的警告提示对话框
 */
@Composable
fun CommonWarnDialog(
    modifier: Modifier = Modifier,
    showDialog: Boolean,
    onDismissRequest: () -> Unit,
    title: String = "",
    content: String,
    @StringRes cancelText: Int = R.string.common_cancel,
    @StringRes
    confirmText: Int = R.string.common_confirm,
    onCancel: (() -> Unit)? = null,
    onConfirm: () -> Unit,
    properties: DialogProperties = DialogProperties(usePlatformDefaultWidth = false)
) {
    if (showDialog) {
        // Back-press, outside-click and secure-policy settings come from the caller's properties,
        // but usePlatformDefaultWidth is always forced to false so the 398dp width below is not
        // limited by the platform's default dialog width.
        Dialog(
            onDismissRequest = onDismissRequest,
            properties = DialogProperties(
                dismissOnBackPress = properties.dismissOnBackPress,
                dismissOnClickOutside = properties.dismissOnClickOutside,
                securePolicy = properties.securePolicy,
                usePlatformDefaultWidth = false,
            )
        ) {
            // The caller's modifier is applied first, then the size and styling. The background
            // comes before the padding, so the 40dp padding sits inside the white shape.
            Column(
                modifier = modifier
                    .width(398.dp)
                    .wrapContentHeight()
                    .background(Color.White, AppShapes.dialogShape())
                    .padding(40.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_cancel_order),
                    contentDescription = null,
                    modifier = Modifier
                        .size(44.dp)
                        .clickableNoIndication {
                            // Tapping the icon dismisses directly and does not call onCancel.
                            onDismissRequest()
                        },
                )

                Spacer(modifier = Modifier.height(8.dp))

                // A blank title, such as "" or "   ", skips both the title text and its 16dp gap,
                // so the icon is followed by 8dp of space and then the message.
                if (!title.isBlank()) {
                    Text(
                        modifier = Modifier.padding(horizontal = 53.dp),
                        text = title,
                        style = AppTypography.titleStyle()
                            .copy(color = AppColors.titleColor()),
                        textAlign = TextAlign.Center
                    )

                    Spacer(modifier = Modifier.height(16.dp))
                }

                Text(
                    modifier = Modifier.padding(horizontal = 17.dp),
                    text = content,
                    style = AppTypography.contentStyle()
                        .copy(color = AppColors.contentColor()),
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(24.dp))

                // Cancel runs the optional onCancel before onDismissRequest. Confirm does not
                // dismiss on its own.
                DialogActionButtons(
                    cancelTextRes = cancelText,
                    textRes = confirmText,
                    onCancel = {
                        onCancel?.invoke()
                        onDismissRequest()
                    },
                    onClick = {
                        onConfirm()
                    })
            }
        }
    }
}
