/*
 * Builds an order-record screen in Compose. A fixed-width, expandable side menu picks which
 * fragment page a ViewPager2 shows. Every composable here calls viewModel() for
 * OrderRecordViewModel, so under the same ViewModelStoreOwner they share one instance. The menu
 * links to the pager through that instance's selectedIndex state: menu clicks write it, and the
 * page reads it to move the pager. Entries map to pages by flattening, so an entry with children
 * takes one page per child and an entry without children takes one. Teleport targets, a
 * loading-with-text overlay and a toast from ToastState are emitted after the page content in
 * every load state.
 */
package app.orderrecord

import android.view.ViewGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.viewpager2.widget.ViewPager2
import app.eventflow.ToastState
import app.navigation.account.HomeNavigationView
import app.teleport.TeleportDestination
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_common.ui.screen2.components.CommonToastSize
import com.fensaren.module_common.ui.teleport.TeleportKey
import com.fensaren.module_order.OrderRecordViewModel
import com.fensaren.module_order.adapter.OrderRecordAdapterFragmentActivity
import theme.AppColors2
import ui.common.CommonDivider
import ui.common.CommonLoadingView
import ui.common.CommonMenuItemView
import ui.common.CommonToast
import ui.common.LoadingWithText

/**
 * Draws the menu as a 129 dp wide scrolling column of entries, then a 1 dp divider. Each expanded
 * entry lists its children directly below it.
 */
@Composable
fun OrderRecordMenuView() {
    val viewModel = viewModel<OrderRecordViewModel>()
    val menuWidth = 129.dp
    Row(
        modifier = Modifier
            .width(menuWidth)
            .fillMaxHeight(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        LazyColumn(
            modifier = Modifier.weight(1f), // 占据剩余空间
            contentPadding = PaddingValues(bottom = 100.dp)
        ) {
            viewModel.menuList.forEachIndexed { index, menuItem ->
                // Page index of this entry: every earlier entry counts its children, or one if it has none
                val baseIndex = if (index > 0) {
                    // Safe to reduce: index > 0 means the prefix is never empty. A null child list
                    // or empty list counts as one page. Example: entries with
                    // 3 children, none, then 2 children start at pages 0, 3 and 4.
                    viewModel.menuList.take(index)
                        .map { it.childMenus?.size?.takeIf { n -> n > 0 } ?: 1 }
                        .reduce { acc, count -> acc + count }
                } else {
                    // The first entry always starts at page 0.
                    0
                }
                item {
                    val isSelected = viewModel.selectedIndex.value == baseIndex
                    val hasChild = menuItem.childMenus?.isNotEmpty() == true
                    // An expanded parent is drawn as selected even when none of its pages is the
                    // current one.
                    CommonMenuItemView(
                        text = stringResource(menuItem.name),
                        selected = isSelected || menuItem.isExpand.value,
                        expandable = hasChild,
                        emphasized = !menuItem.isChild,
                        onClick = {
                            if (!menuItem.childMenus.isNullOrEmpty()) {
                                // Entries with children only toggle their expansion and never
                                // change the page. Only childless entries and child items select a
                                // page.
                                menuItem.isExpand.value = !menuItem.isExpand.value
                            } else {
                                viewModel.selectedIndex.value = baseIndex
                            }
                        }
                    )
                }
                // Expansion is read here, outside item, so toggling isExpand adds or removes the
                // child rows.
                if (!menuItem.childMenus.isNullOrEmpty() && menuItem.isExpand.value) {
                    // This index shadows the outer one and counts children from 0, so a child's
                    // page is baseIndex plus its position. With the starting pages 0, 3 and 4 from
                    // the example above, the second child of the third entry maps to page 5.
                    menuItem.childMenus?.forEachIndexed { index, childItem ->
                        item {
                            CommonMenuItemView(
                                text = stringResource(childItem.name),
                                selected = viewModel.selectedIndex.value == index + baseIndex,
                                expandable = childItem.childMenus?.isNotEmpty() == true,
                                emphasized = !childItem.isChild,
                                onClick = {
                                    viewModel.selectedIndex.value = index + baseIndex
                                }
                            )
                        }
                    }
                }
            }
        }
        CommonDivider(
            modifier  = Modifier
                .fillMaxHeight()
                .width(1.dp), color = AppColors2.dividerColor(), thickness = 1.dp,
        )
    }
}
/**
 * Shows a loader while loading. Otherwise it shows a header with a back action, then the menu and
 * the pager side by side.
 */
@Composable
fun OrderRecordPage(activity: FragmentActivity) {
    val viewModel = viewModel<OrderRecordViewModel>()
    // Holds the pager created by the AndroidView factory so that later recompositions can move it.
    // It stays null until the factory has run.
    val viewPager2State = remember { mutableStateOf<ViewPager2?>(null) }
    val index = viewModel.selectedIndex.value
    // Reading selectedIndex above makes this composable recompose whenever the menu changes it,
    // and the pager then jumps there without animation. On the first pass the state is still null,
    // so the factory's own setCurrentItem sets the starting page.
    viewPager2State.value?.setCurrentItem(index, false)
    if (viewModel.loadState.value == LoadState.Loading) {
        CommonLoadingView()
    } else {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            HomeNavigationView(
                "",
                true,
                false
            ) {
                // The back action closes the hosting activity.
                activity.finish()
            }
            Row(
                modifier = Modifier
                    .weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top
            ) {
                OrderRecordMenuView()
                // With no pages, a Spacer fills the slot and no pager is created.
                if (viewModel.pages.isNotEmpty()) {
                    // The factory runs only when the view is created, so the adapter keeps the
                    // pages list it was given at that time.
                    AndroidView(
                        factory = { ctx ->
                            ViewPager2(ctx).apply {
                                adapter = OrderRecordAdapterFragmentActivity(activity, viewModel.pages)
                                // Swiping is turned off, so pages change only through the menu.
                                isUserInputEnabled = false
                                setCurrentItem(index)
                                // Keeps the fragment of every page loaded offscreen, so switching
                                // entries does not recreate them.
                                offscreenPageLimit = viewModel.pages.size
                                layoutParams = ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                                )
                                // The pager is published only after setup, so the setCurrentItem
                                // call above acts on a fully configured pager.
                                viewPager2State.value = this
                            }
                        }
                    )
                } else {
                    Spacer(modifier = Modifier)
                }
            }
        }
    }
    TeleportView()
    // Any non-blank inputText shows a loading overlay with that text on top of whatever state the
    // page is in.
    if (ToastState.inputText.value.isNotBlank()) {
        LoadingWithText(text = ToastState.inputText.value)
    }
    if (ToastState.toastText.value.isNotBlank()) {
        // Size falls back to MEDIUM when ToastState has none. The callback clears toastText, which
        // removes the toast on the next recomposition.
        CommonToast(ToastState.toastText.value, ToastState.toastIconRes, ToastState.toastSize ?: CommonToastSize.MEDIUM) {
            ToastState.toastText.value = ""
        }
    }
}
/**
 * Places both history-detail teleport targets, the drawer and the dialog. Both get the same
 * teleportItems list and differ only by key.
 */
@Composable
fun TeleportView() {
    val viewModel = viewModel<OrderRecordViewModel>()
    TeleportDestination(viewModel.teleportItems.value, TeleportKey.IN_STORE_HISTORY_DETAIL_DRAWER)
    TeleportDestination(viewModel.teleportItems.value, TeleportKey.IN_STORE_HISTORY_DETAIL_DIALOG)
}
