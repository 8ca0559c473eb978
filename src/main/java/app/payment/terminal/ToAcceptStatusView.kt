package app.payment.terminal

import androidx.annotation.StringRes
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import tablet.hoxxes.ps.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

/**
 * The workbench's account button at the bottom right: [tips] names what a tap does (by default
 * logging out to switch the user, "Login with switch account" while the PIN login takes over), and
 * [onAccept] does it.
 */
@Composable
internal fun ToAcceptStatusView(onAccept: () -> Unit, @StringRes tips: Int = R.string.login_with_switch_Logout) {
    Box(
        modifier = Modifier
            .border(width = 0.5f.dp, color = AppColors2.divider, shape = AppShapes.card)
            .clickableNoIndication { onAccept() }
            .padding(horizontal = 24.dp, vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(stringResource(tips), style = AppTypography.body.copy(Color.White))
    }
}
