package app.upgrade.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.navigation.account.AccountMenuState
import app.uistate.UiStateHolder
import fenvetix.FenveTixState
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import theme.AppColors
import theme.AppTypography

/*
 * The right-hand header buttons shared by the home page and the table page (search, call service, caller ID, cash drawer).
 */

// 右侧常驻项
@Composable fun RightButton(@DrawableRes icon: Int, badge: Int, onSelect: () -> Unit) {
    // A fixed 56x60dp size gives every right-side button the same footprint and fills the 60dp
    // header height.
    Box(
        modifier = Modifier
            .size(width = 56.dp, height = 60.dp)
            .clickableNoIndication { onSelect() },
        contentAlignment = Alignment.BottomStart
    ) {
        androidx.compose.foundation.Image(
            painter = painterResource(icon),
            contentDescription = null,
            modifier = Modifier
                .padding(bottom = 12.dp)
                .size(36.dp)
        )
        // Zero or a negative count hides the badge entirely.
        if (badge > 0) {
            // Counts above 99 are capped in the label: 150 shows as "99+", while 99 shows as "99".
            val text = if (badge <= 99) badge.toString() else "99+"
            // Offset 20dp from the start and 32dp from the bottom, the badge overlaps the top
            // right of the icon, which spans 0–36dp across and 12–48dp up.
            Box(
                Modifier
                    .padding(start = 20.dp, bottom = 32.dp)
                    .height(24.dp)
                    .widthIn(min = 24.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(AppColors.badgeBackground()),
                contentAlignment = Alignment.TopStart
            ) {
                Text(
                    text = text,
                    modifier = Modifier
                        .padding(horizontal = 4.dp)
                        .wrapContentSize()
                        .align(Alignment.Center),
                    style = AppTypography.badgeTextStyle().copy(color = AppColors.selectedText()),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

@Composable fun HeaderEntryView() {
    // Each flag and count is collected as state, so this row recomposes when any of them changes.
    val showCallService = AccountMenuState.dropdownVisible.collectAsState().value
    val callServiceCount = FenveTixState.badgeCount.collectAsState().value
    val showCallerId = AccountMenuState.loadingVisible.collectAsState().value
    val callerIdCount = UiStateHolder.intState.collectAsState().value
    val showCashDrawer = AccountMenuState.errorVisible.collectAsState().value
    val viewModel: CashBoxViewModel = viewModel()
    val context = LocalContext.current
    Row(
        modifier = Modifier.fillMaxHeight(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(0.dp),
    ) {
        if (showCallService) RightButton(R.drawable.ic_home_call_service, callServiceCount, CallServiceAction)
        if (showCallerId) RightButton(R.drawable.ic_home_caller_id, callerIdCount, CallerIdAction)
        // The cash drawer button passes 0, so it never shows a badge.
        if (showCashDrawer) RightButton(R.drawable.ic_home_cash_drawer, 0) {
            viewModel.openCashBox(context)
        }
    }
}
