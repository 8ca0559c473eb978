/*
 * Shows a 380 dp modal card with the permission-details title above optional caller content, and a
 * close icon in its top-right corner. Closing the dialog and tapping the icon both call
 * onDismissRequest. The composable keeps no state of its own, so the dialog stays on screen until
 * the caller stops composing it.
 */
package app.permission.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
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
 * 权限详情弹窗。
 */
@Composable
fun PermissionPinCodeDetailDialog(
    content: (@Composable () -> Unit)? = null,
    onDismissRequest: () -> Unit,
) {
    // Turning off usePlatformDefaultWidth lets the fixed 380 dp width below take effect instead of
    // the platform's default dialog width.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        // The Box stacks the close icon on top of the card, so the icon does not take up space in
        // the column's layout.
        Box(contentAlignment = Alignment.TopStart) {
            Column(
                modifier = Modifier
                    .width(380.dp)
                    .clip(shape = AppShapes.shape())
                    .background(Color.White)
                    .padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.prmission_details),
                    style = AppTypography.bodyStyle()
                        .copy(color = AppColors2.textColor())
                )
                // When content is null, the card shows only the title.
                content?.invoke()
            }

            // The icon is placed after the Column, so it is drawn above it. The 24 dp inset puts
            // it inside the card's 40 dp padding band at the top-right.
            Image(
                painter = painterResource(R.drawable.ic_dialog_close),
                contentDescription = null,
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 24.dp, end = 24.dp)
                    .size(22.dp)
                    .clickableNoIndication(onClick = onDismissRequest)
            )
        }
    }
}
