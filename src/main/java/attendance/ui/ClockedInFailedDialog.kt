package attendance.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.PrimaryActionButton

/**
 * The failure counterpart of [showClockedOutSuccess]: a modal dialog saying that clocking in or
 * out failed, shown while it stays in composition; only its button (onDone) closes it.
 */
@Composable
fun ShowClockedInFailedDialog(onDone: () -> Unit) {
    Dialog(
        onDismissRequest = NoOpAction,
        properties = DialogProperties(
            dismissOnBackPress = false,
            dismissOnClickOutside = false,
            usePlatformDefaultWidth = false,
        )
    ) {
        Box(
            modifier = Modifier
                .width(398.dp)
                .defaultMinSize(minHeight = 228.dp)
                .clip(AppShapes.dialogShape())
                .background(Color.White),
        ) {
            Column(
                modifier = Modifier.padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Image(
                    painter = painterResource(com.fensaren.module_checkout.R.drawable.ic_fail_tips),
                    contentDescription = null,
                    modifier = Modifier.size(44.dp),
                )
                Text(
                    text = stringResource(com.fensaren.module_home.R.string.common_failed),
                    modifier = Modifier.padding(horizontal = 12.dp),
                    style = AppTypography.titleStyle().copy(color = AppColors2.primaryText()),
                    textAlign = TextAlign.Center,
                )
                PrimaryActionButton(
                    modifier = Modifier.fillMaxWidth(),
                    text = stringResource(com.fensaren.module_home.R.string.calculator_done),
                    onClick = { onDone() },
                )
            }
        }
    }
}
