/*
 * Shows a centered white dialog card with a title row, an optional close icon, a divider and
 * caller-supplied content, but only while showDialog is true. The caller owns visibility: the
 * platform dismiss paths and the close icon all call onDismissRequest, and the dialog goes away
 * only once the caller passes false. The given properties are rebuilt so that
 * usePlatformDefaultWidth is forced to false, which leaves the card's width to the modifier.
 */
package ui.common

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Divider
import androidx.compose.material.Text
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
import com.fensaren.module_common.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * The default title is read from a string resource, which works here because default values of a
 * composable function are evaluated in composable context.
 */
@Composable
fun TipsCloseableDialog(
    modifier: Modifier = Modifier,
    title: String = stringResource(R.string.tips_tips),
    contentModifier: Modifier = Modifier,
    showDialog: Boolean,
    onDismissRequest: () -> Unit,
    showCloseIcon: Boolean = true,
    properties: DialogProperties = DialogProperties(
        usePlatformDefaultWidth = false
    ),
    content: @Composable (() -> Unit)? = null
) {
    // When false, nothing is composed, so the Dialog window leaves composition and closes.
    if (showDialog) {
        // Only the back-press, outside-click and secure-policy settings are copied from
        // properties. Any other field is dropped, and the width flag stays false even if the
        // caller set it to true.
        val finalProperties = DialogProperties(
            dismissOnBackPress = properties.dismissOnBackPress,  // 使用原属性的返回键设置
            dismissOnClickOutside = properties.dismissOnClickOutside,  // 使用原属性的外部点击设置
            securePolicy = properties.securePolicy,  // 使用原属性的安全策略
            usePlatformDefaultWidth = false  // 关闭默认宽度限制
        )
        Dialog(
            onDismissRequest = onDismissRequest,
            properties = finalProperties
        ) {
            // This full-size box fills the dialog window so the card can be centered in it;
            // contentModifier applies to this outer layer, while modifier applies to the card.
            Box(
                modifier = contentModifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                // The caller's modifier comes before background, so padding passed in modifier
                // shrinks the white area instead of insetting the content.
                Box(
                    modifier = modifier.background(
                        color = Color.White,
                        shape = AppShapes.dialog()
                    ),
                    contentAlignment = Alignment.TopStart
                ) {
                    Column(
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // SpaceBetween keeps the title at the left and pushes the close icon to
                        // the right edge.
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = title,
                                modifier = Modifier.padding(24.dp),
                                style = AppTypography.audioTitleRegular().copy(color = AppColors2.textPrimary())
                            )
                            if (showCloseIcon) {
                                // The click handler is applied before the padding, so the tappable
                                // area includes it: 22 + 2 × 24 = 70dp square.
                                Image(
                                    painter = painterResource(id = R.drawable.icon_common_dialog_close),
                                    contentDescription = null,
                                    modifier = Modifier
                                        .clickableNoIndication(onClick = onDismissRequest)
                                        .padding(24.dp)
                                        .size(22.dp)
                                )
                            }
                        }
                        Divider(
                            modifier = Modifier.fillMaxWidth(),
                            color = AppColors2.divider(),
                            thickness = 1.dp
                        )
                        // When content is null, only the header and the divider are shown.
                        content?.invoke()
                    }
                }
            }
        }
    }
}
