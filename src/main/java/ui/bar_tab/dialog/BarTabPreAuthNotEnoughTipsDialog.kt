package ui.bar_tab.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_common.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.PrimaryButton
import ui.SecondaryButton

/**
 * Shown when the bar tab's pre-auth does not leave room for the tips: the cashier either takes a
 * second pre-auth now (onEnterSecondPre) or goes on and adds the tip at the next step
 * (onAddTipAtNext). Back press calls onDismiss.
 */
object BarTabPreAuthNotEnoughTipsDialog {

    @Composable
    fun NotEnoughTipsDialog(
        onEnterSecondPre: () -> Unit,
        onAddTipAtNext: () -> Unit,
        onDismiss: () -> Unit,
    ) {
        Dialog(
            onDismissRequest = onDismiss,
            properties = DialogProperties(dismissOnClickOutside = false, usePlatformDefaultWidth = false),
        ) {
            Column(
                modifier = Modifier
                    .width(398.dp)
                    .clip(AppShapes.dialogShape())
                    .background(Color.White)
                    .padding(40.dp),
                verticalArrangement = Arrangement.spacedBy(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text = stringResource(R.string.bar_tab_notice),
                    style = AppTypography.titleStyle().copy(color = AppColors.titleColor()),
                    textAlign = TextAlign.Center,
                )
                Text(
                    text = stringResource(R.string.bar_tab_order_has_exceeded_pre_auth),
                    style = AppTypography.bodyStyle().copy(color = AppColors.bodyColor()),
                    textAlign = TextAlign.Center,
                )
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    SecondaryButton(
                        modifier = Modifier.weight(1f),
                        contentModifier = Modifier.padding(6.dp),
                        text = stringResource(R.string.bar_tab_continue),
                        onClick = onAddTipAtNext,
                    )
                    PrimaryButton(
                        modifier = Modifier.weight(1f),
                        contentModifier = Modifier.padding(6.dp),
                        text = stringResource(R.string.bar_tab_re_pre_auth),
                        onClick = onEnterSecondPre,
                    )
                }
            }
        }
    }
}
