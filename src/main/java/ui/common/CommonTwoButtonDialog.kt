/*
 * Shows a centered white modal card, built on the Compose Dialog, with optional caller content
 * above a cancel button and a confirm button, and an optional close icon. Visibility is driven
 * only by the show flag. Neither button nor the close icon changes that flag. The caller must set
 * show to false inside onCancel, onConfirm or onDismissRequest to hide the dialog. The defaults
 * are shared no-op or always-true function objects.
 */
package ui.common

import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import app.ext.clickableNoIndication
import theme.AppShapes
import com.fensaren.module_common.R

/**
 * The modifier applies to the white card, not to the full-screen dialog window.
 */
@Composable
fun CommonTwoButtonDialog(
    modifier: Modifier = Modifier,
    show: Boolean = false,
    onDismissRequest: () -> Unit = DefaultDismissAction,
    showCloseButton: Boolean = false,
    properties: DialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    ),
    onConfirm: () -> Unit = DefaultConfirmAction,
    onCancel: () -> Unit = DefaultCancelAction,
    @StringRes confirmTextRes: Int = R.string.common_confirm,
    @StringRes cancelTextRes: Int = R.string.common_cancel,
    isConfirmEnabled: () -> Boolean = AlwaysEnabledProvider,
    content: (@Composable () -> Unit)? = null
) {
    // When show is false nothing is composed, so no dialog window exists.
    if (show) {
        // Back-press, outside-click and secure-policy settings come from the caller's properties,
        // but usePlatformDefaultWidth is forced to false, so any true value the caller passes is
        // ignored.
        val dialogProperties = DialogProperties(
            dismissOnBackPress = properties.dismissOnBackPress,
            dismissOnClickOutside = properties.dismissOnClickOutside,
            securePolicy = properties.securePolicy,
            usePlatformDefaultWidth = false
        )
        // Back presses and outside taps, when enabled, call onDismissRequest, not onCancel.
        Dialog(
            onDismissRequest = onDismissRequest,
            properties = dialogProperties
        ) {
            // This box fills the dialog window and centers the card inside it, since the platform
            // default width is turned off.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The 40dp padding insets both the column and the close icon from the card's edge.
                Box(
                    modifier = modifier
                        .background(Color.White, AppShapes.dialogShape())
                        .padding(40.dp),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Main content column
                    Column(
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Top,
                    ) {
                        // With null content, the card holds only the button row.
                        content?.invoke()

                        // Buttons section
                        Row(
                            horizontalArrangement = Arrangement.Center,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Each button is 152dp wide with 6dp padding on its inner side, giving
                            // a 12dp gap and a 316dp row.
                            ActionButton(
                                modifier = Modifier
                                    .padding(end = 6.dp)
                                    .width(152.dp),
                                text = stringResource(cancelTextRes),
                                onClick = onCancel
                            )

                            // isConfirmEnabled is called while composing, so the enabled state is
                            // the value it returns at that composition.
                            PrimaryActionButton(
                                modifier = Modifier
                                    .padding(start = 6.dp)
                                    .width(152.dp),
                                text = stringResource(confirmTextRes),
                                enabled = isConfirmEnabled(),
                                onClick = onConfirm
                            )
                        }
                    }

                    // Close button at the top end, drawn over the content
                    if (showCloseButton) {
                        // The icon is declared after the column in the same Box, so it draws on
                        // top of any content at the top-end corner.
                        Image(
                            painter = painterResource(R.drawable.icon_common_dialog_close),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(24.dp)
                                .size(22.dp)
                                .align(Alignment.TopEnd).clickableNoIndication {
                                    // Tapping the icon is treated as a dismissal, the same path as
                                    // back or outside taps, rather than a cancel.
                                    onDismissRequest.invoke()
                                }
                        )
                    }
                }
            }
        }
    }
}
