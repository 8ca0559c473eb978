/*
 * Builds the home screen header: a row of order filter tabs on the left, then a search button and
 * HeaderEntryView on the right. HeaderView reads the filter list, the per-index counts and the
 * selected index from NewHomeViewModel. It renders each visible filter through OrderTypeItem.
 * Selecting a tab writes filterIndex, then asks the view model to reload counts and orders. The
 * search button only raises the view model's searchVisible flag.
 */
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

/**
 * Renders one filter tab through TabItemView. The selected flag picks the box background and the
 * text style, and the caller's color goes to the indicator. Clicks are forwarded unchanged to
 * onSelect.
 */
@Composable
fun OrderTypeItem(
    selected: Boolean,
    text: String,
    itemColor: Color,
    onSelect: () -> Unit
) {
    TabItemView(
        selected = selected,
        startColor = AppColors.unselectedBackground(),
        endColor = AppColors.selectedBackground(),
        indicatorColor = itemColor,
        contentView = {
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
                // The selected or unselected typography is copied with its color replaced, so the
                // text color comes from AppColors rather than from the base style.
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
        onClick = { onSelect() }
    )
}


/**
 * viewModel() returns the NewHomeViewModel held by the nearest ViewModelStoreOwner, so
 * recompositions and other composables under that owner share the same instance and state.
 */
@Composable fun HeaderView() {
    val viewModel: NewHomeViewModel = viewModel()
    // The position of each entry in this list is the index used for filterIndex, hasOrderCount and
    // orderCountAt.
    val entries: List<OrderListFilterModel> = viewModel.orderFilters()
    Row(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(AppColors.unselectedBackground()),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // With weight(1f), the tab row takes whatever width is left after the unweighted
        // right-hand button row is measured.
        Row(
            modifier = Modifier.fillMaxHeight().weight(1f),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // Entries for which hasOrderCount is false are skipped, but the rest keep their
            // original list index, so filterIndex still matches positions in entries.
            entries.forEachIndexed { index, m ->
                if (viewModel.hasOrderCount(index)) {
                    // On selection, the index is stored before the counts and the order list
                    // reload, so both run after the selection has changed. A filter labelled Pending
                    // with count 3 reads "Pending (3)", and a null color falls back to the
                    // default.
                    OrderTypeItem(
                        selected = viewModel.filterIndex.value == index,
                        text = stringResource(m.stringRes) + " (" + viewModel.orderCountAt(index) + ")",
                        itemColor = m.color ?: AppColors.defaultColor(),
                        onSelect = {
                            viewModel.filterIndex.value = index
                            viewModel.getOrderProcessingCountModel()
                            viewModel.refreshOrder()
                        }
                    )
                    // A divider is drawn only if the following entry exists and will also be
                    // shown. For example, with three entries where index 2 has no count, there is
                    // a divider after 0 but none after 1. Checking next against entries.size keeps
                    // hasOrderCount from being called past the last index.
                    val next = index + 1
                    if (next != entries.size && viewModel.hasOrderCount(next)) {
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
        // This row has no weight, so it is sized to its content and stays pinned at the end of the
        // header.
        Row(
            modifier = Modifier.fillMaxHeight(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            // Clicking only sets searchVisible to true, and nothing in this file sets it back to
            // false. The badge is fixed at 0.
            RightButton(icon = R.drawable.ic_home_search, badge = 0) {
                viewModel.searchVisible.value = true
            }
            // HeaderEntryView takes no parameters and is placed after the search button in the
            // same row.
            HeaderEntryView()
        }
    }
}

