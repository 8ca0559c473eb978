/*
 * Draws a row of home tabs whose selection is kept as a page-name string in a view model. Tapping
 * a tab writes that tab's name, and recomposition then marks a tab as selected by comparing the
 * stored name with each tab's own name. Each tab item wraps TabItemView around a row with rounded
 * top corners that holds an icon and a label, and picks its colours and text style from the
 * selected flag. The ongoing tab is always shown. The tables tab needs both table permission and
 * the account menu's logout flag, and the order tab needs place-order permission.
 */
package app.upgrade.ui

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.navigation.account.AccountMenuState
import app.tabs.TabItemView
import com.fensaren.module_home.R
import com.fensaren.module_home.new_ui.NewHomeViewModel
import theme.AppColors
import theme.AppTypography

@Composable
fun NewHomeTabItemView(
    selected: Boolean,
    @DrawableRes iconRes: Int,
    text: String,
    onSelect: () -> Unit,
) {
    // The trailing lambda is the click handler given to TabItemView. How it uses the start, end
    // and indicator colours is up to TabItemView.
    TabItemView(
        selected = selected,
        startColor = AppColors.tabUnselectedBackground(),
        endColor = AppColors.tabSelectedBackground(),
        indicatorColor = AppColors.tabIconTint(),
        contentView = {
            Row(
                modifier = Modifier
                    .height(54.dp)
                    .widthIn(min = 120.dp)
                    .clip(RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
                    .background(if (selected) AppColors.tabSelectedBackground() else AppColors.tabUnselectedBackground()),
                horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The 16dp spacers at both ends act as side padding. When the row grows past its
                // 120dp minimum, CenterHorizontally keeps the icon and label centred.
                Spacer(Modifier.size(16.dp))
                // The content description is null, so the icon is treated as decorative and the
                // text label carries the meaning.
                Image(
                    painter = painterResource(id = iconRes),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
                Spacer(Modifier.size(10.dp))
                // The style is copied with its colour replaced, so selected and unselected tabs
                // differ in both typography and colour.
                Text(
                    text = text,
                    modifier = Modifier,
                    style = if (selected) AppTypography.tabSelectedTextStyle().copy(
                        color = AppColors.tabSelectedText()
                    ) else AppTypography.tabTextStyle().copy(
                        color = AppColors.tabUnselectedText()
                    )
                )
                Spacer(Modifier.size(16.dp))
            }
        }
    ) {
        onSelect()
    }
}

@Composable
fun NewHomeTabView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so anything else
    // under that owner shares this pageName state.
    val viewModel = viewModel<NewHomeViewModel>()
    Row(
        modifier = Modifier.fillMaxHeight(),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Selection is an exact string match. If pageName holds a value that no visible tab has,
        // such as "new_tables" after the tables tab is hidden, no tab appears selected.
        NewHomeTabItemView(
            selected = viewModel.pageName.value == "new_home",
            iconRes = R.drawable.ic_new_home_ongoing,
            text = stringResource(R.string.end_ongoing)
        ) {
            viewModel.pageName.value = "new_home"
        }
        // Both flags are read as state, so when either one changes, recomposition adds or removes
        // this tab.
        if (viewModel.viewTablePermission.value && AccountMenuState.logoutVisible.value) {
            NewHomeTabItemView(
                selected = viewModel.pageName.value == "new_tables",
                iconRes = R.drawable.ic_new_home_table,
                text = stringResource(R.string.navigator_tables)
            ) {
                viewModel.pageName.value = "new_tables"
            }
        }
        if (viewModel.placeOrderPermission.value) {
            NewHomeTabItemView(
                selected = viewModel.pageName.value == "new_order",
                iconRes = R.drawable.ic_new_home_order,
                text = stringResource(R.string.navigator_menu)
            ) {
                viewModel.pageName.value = "new_order"
            }
        }
    }
}
