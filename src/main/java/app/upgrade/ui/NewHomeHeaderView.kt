package app.upgrade.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.navigation.account.AccountMenuState
import app.tabs.TabItemView
import app.uistate.UiStateHolder
import fenvetix.FenveTixState
import com.fensaren.data.order.model.OrderListFilterModel
import com.fensaren.module_home.R
import com.fensaren.module_home.cash_box.CashBoxViewModel
import com.fensaren.module_home.new_ui.NewHomeViewModel
import theme.AppColors
import theme.AppTypography
import ui.common.CommonDivider

@Composable
fun OrderTypeItem(
    selected: Boolean,
    text: String,
    itemColor: Color,
    onSelect: () -> Unit
) {
    TabItemView(
        selected = selected,
        background = AppColors.selectedBackground(),
        unselectedBackground = AppColors.unselectedBackground(),
        itemColor = itemColor,
        content = {
            Box(
                Modifier
                    .height(54.dp)
                    .widthIn(min = 120.dp)
                    .clip(
                        RoundedCornerShape(
                            topStart = 12.dp,
                            topEnd = 12.dp
                        )
                    )
                    .background(
                        if (selected) AppColors.selectedBackground() else AppColors.unselectedBackground()
                    ),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = text,
                    modifier = Modifier.padding(horizontal = 16.dp),
                    style = if (selected)
                        AppTypography.selectedTextStyle().copy(color = AppColors.selectedText())
                    else
                        AppTypography.unselectedTextStyle().copy(color = AppColors.unselectedText())
                )
            }
        },
        callback = { onSelect() }
    )
}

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

@Composable fun HeaderView() {
    val viewModel: NewHomeViewModel = viewModel()
    val entries: List<OrderListFilterModel> = viewModel.filterModels()
    Row(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(AppColors.unselectedBackground()),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // Weight 1 gives the filter tabs all the width left after the right-hand buttons take
        // their fixed size.
        Row(
            modifier = Modifier.fillMaxHeight().weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // Hidden filters keep their index, so selection and counts stay keyed to the position
            // in entries, not to the visible order.
            entries.forEachIndexed { index, m ->
                if (viewModel.isFilterVisible(index)) {
                    // On selection, the index is stored before onFilterSelected and refreshOrders
                    // run, so both run after the selection has changed. A filter labelled Pending
                    // with count 3 reads "Pending (3)", and a null color falls back to the
                    // default.
                    OrderTypeItem(
                        selected = viewModel.selectedIndexState().value == index,
                        text = stringResource(m.stringRes) + " (" + viewModel.filterCount(index) + ")",
                        itemColor = m.color ?: AppColors.defaultColor(),
                        onSelect = {
                            viewModel.selectedIndexState().value = index
                            viewModel.onFilterSelected()
                            viewModel.refreshOrders()
                        }
                    )
                    val next = index + 1
                    // A divider is drawn only when this entry and the one right after it are both
                    // visible. The size check keeps the last entry from querying an index past the
                    // list.
                    if (next != entries.size && viewModel.isFilterVisible(next)) {
                        CommonDivider(
                            Modifier
                                .width(1.dp)
                                .height(20.dp),
                            AppColors.dividerColor()
                        )
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // Badge 0 keeps the search button free of a badge.
            RightButton(icon = R.drawable.ic_home_search, badge = 0) {
                viewModel.onSearchClick()
            }
            HeaderEntryView()
        }
    }
}

@Composable fun HeaderEntryView() {
    // Each flag and count is collected as state, so this row recomposes when any of them changes.
    val showCallService = AccountMenuState.instance.dropdownVisible.collectAsState().value
    val callServiceCount = FenveTixState.instance.badgeCount.collectAsState().value
    val showCallerId = AccountMenuState.instance.loadingVisible.collectAsState().value
    val callerIdCount = UiStateHolder.intState.collectAsState().value
    val showCashDrawer = AccountMenuState.instance.errorVisible.collectAsState().value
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
