/*
 * Draws a 60dp header bar with a back-and-title group at the left and optional order-record,
 * account and lock entries pushed to the right. A Box stacks an ExposedDropdownMenuBox, anchored
 * at the right edge, under a full-width Row of entries. One remembered expanded flag ties them
 * together: the account row toggles it, the dropdown reads it, and it restyles the account row and
 * swaps the dividers. Menu and lock actions run in coroutines that first call
 * RouterMainNavigation.navigateToMain() and then open a screen or emit an event. The account label
 * and the lock entry's visibility come from AccountMenuState flows collected as state.
 */
package app.navigation.account

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ExposedDropdownMenuBox
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import app.ext.clickableWithClearFocus
import app.analytics.PinLoginEventTracker
import app.eventflow.ToastState
import app.home.navigation.AttendanceNavigator
import app.order.navigation.OrderNavigator
import app.router.RouterMainNavigation
import com.fensaren.module_common.R
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonVerticalDivider

@OptIn(ExperimentalMaterialApi::class)
@Composable
internal fun HomeNavigationView(
    title: String,
    showBack: Boolean = false,
    showOrderRecord: Boolean = true,
    showAccount: Boolean = true,
    showLock: Boolean = true,
    onBackClick: (() -> Unit)? = null,
) {
    // One height is shared by the bar, the dropdown anchor and every entry row, so each tap target
    // fills the full bar height.
    val heightSize = 60.dp
    // Remembered so the open/closed flag survives recomposition. The MutableState object itself is
    // handed to AccountDropdownMenu, so the menu works with the same flag that the account row
    // toggles.
    val expanded = remember { mutableStateOf(false) }
    // Coroutines launched here are tied to this composition and are cancelled when the view leaves
    // it.
    val scope = rememberCoroutineScope()

    // CenterEnd puts the 256dp dropdown anchor against the right edge, under the account and lock
    // entries. The Row below is composed later, so it draws over the anchor.
    Box(
        modifier = Modifier
            .height(heightSize)
            .fillMaxWidth()
            .background(AppColors.headerBackground()),
        contentAlignment = Alignment.CenterEnd,
    ) {
        // onExpandedChange ignores the value it is given and just flips the flag, the same way the
        // account row's click does.
        ExposedDropdownMenuBox(
            expanded = expanded.value,
            onExpandedChange = {
                expanded.value = !expanded.value
            },
            modifier = Modifier
                .width(256.dp)
                .height(heightSize),
        ) {
            // exposedDropdownSize() sizes the menu to the 256dp anchor's width. Each callback
            // below runs navigateToMain() first and the target action second, in order inside one
            // coroutine, so the target opens from the main screen.
            AccountDropdownMenu(modifier = Modifier
                .fillMaxWidth()
                .exposedDropdownSize(),
                isExpanded = expanded,
                onEndOfDayClick = {
                    scope.launch {
                        RouterMainNavigation.navigateToMain()
                        AttendanceNavigator.openShiftDetail()
                    }
                },
                onShiftClick = {
                    scope.launch {
                        RouterMainNavigation.navigateToMain()
                        // Shift and attendance are not opened through a navigator call; each is
                        // signalled by emitting an EventModel with a string key on the shared
                        // event flow.
                        ToastState.eventFlow.emit(
                            EventModel("main_event_shift")
                        )
                    }
                },
                onAttendanceClick = {
                    scope.launch {
                        RouterMainNavigation.navigateToMain()
                        ToastState.eventFlow.emit(
                            EventModel("main_event_attendance")
                        )
                    }
                },
                onSettlementClick = {
                    scope.launch {
                        RouterMainNavigation.navigateToMain()
                        AttendanceNavigator.openDailySettlement()
                    }
                })
        }
        // Full width with the same header background, so it covers the dropdown anchor beneath it
        // and only the opened menu shows past it.
        Row(
            modifier = Modifier
                .height(heightSize)
                .fillMaxWidth()
                .background(AppColors.headerBackground()),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back group appears when either a title exists or showBack is set. For example,
            // title "Orders" with showBack false still shows the arrow and the text, while an
            // empty title with showBack false shows neither.
            if (title.isNotEmpty() || showBack) {
                Row(
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .height(heightSize)
                        .clickableWithClearFocus("HomeNavigationView") {
                            // With onBackClick null, tapping the group still clears focus but does
                            // nothing else.
                            onBackClick?.invoke()
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_return),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                    )
                    // The 12dp gap is added only with a title, so a lone arrow has no trailing
                    // space.
                    if (title.isNotEmpty()) {
                        Spacer(modifier = Modifier.size(12.dp))
                        Text(
                            text = title,
                            style = AppTypography.title().copy(color = Color.White)
                        )
                    }
                }
            }
            // This weighted spacer takes all remaining width and pushes every following entry to
            // the right end of the bar.
            Spacer(modifier = Modifier.weight(1f))
            if (showOrderRecord) {
                Row(
                    modifier = Modifier
                        .height(heightSize)
                        .padding(horizontal = 20.dp)
                        .clickableWithClearFocus("HomeNavigationView") {
                            // Unlike the menu actions, this calls the navigator directly, without
                            // the scope and without first returning to main.
                            OrderNavigator.navigateToOrderRecord()
                        },
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_nav_order_record),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    Text(
                        text = stringResource(R.string.common_order_record),
                        style = AppTypography.label().copy(color = AppColors.secondaryText())
                    )
                }
            }
            // 菜单收缩的情况下，才显示分割线
            if (showOrderRecord && showAccount) {
                // When the menu is open, a 1dp spacer takes the divider's place.
                if (!expanded.value) {
                    CommonVerticalDivider(
                        modifier = Modifier.height(21.dp), color = AppColors.secondaryText()
                    )
                } else {
                    Spacer(Modifier.width(1.dp))
                }
            }
            if (showAccount) {
                // Collecting as state recomposes this row whenever the account title changes.
                val titleText: String =
                    AccountMenuState.titleText.collectAsState().value

                // Clicking anywhere on the row toggles the shared flag. While the menu is open,
                // the row gets the selected background and its icons and text switch to the
                // primary colour.
                Row(
                    modifier = Modifier
                        .height(heightSize)
                        .background(
                            if (expanded.value) AppColors2.selectedBackground()
                            else Color.Transparent
                        )
                        .clickableNoIndication(clickKey = "HomeNavigationView", onClick = {
                            expanded.value = !expanded.value
                        }),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Image(
                        painter = painterResource(R.drawable.ic_nav_account),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(start = 20.dp)
                            .size(32.dp),
                        colorFilter = if (expanded.value) {
                            // Tint is applied only while expanded. With null, the icon keeps its
                            // own drawable colours.
                            ColorFilter.tint(AppColors.primaryText())
                        } else {
                            null
                        },
                    )
                    Spacer(modifier = Modifier.size(12.dp))
                    // The label is capped at 80dp, one line, with an ellipsis, so a long account
                    // name is cut short instead of widening the bar and shifting the entries.
                    Text(
                        titleText,
                        modifier = Modifier.widthIn(max = 80.dp),
                        style = AppTypography.label().copy(
                            if (expanded.value) AppColors.primaryText()
                            else AppColors.secondaryText()
                        ),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                    Spacer(Modifier.size(12.dp))
                    // This drop-down arrow follows the same tint rule as the account icon, so the
                    // whole row changes colour together.
                    Image(
                        painter = painterResource(R.drawable.ic_common_down),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(end = 20.dp)
                            .size(20.dp),
                        colorFilter = if (expanded.value) {
                            ColorFilter.tint(AppColors.primaryText())
                        } else {
                            null
                        },
                    )
                }
            }

            // showLock only permits the entry; it also needs menuVisible to be true, so both flags
            // must be true for the lock and its divider to show.
            if (showLock) {
                // Collected as state, so the lock entry and its divider appear
                // or vanish when menuVisible changes.
                val visible = AccountMenuState.menuVisible.collectAsState()
                if (visible.value) {
                    // 菜单收缩的情况下，才显示分割线
                    if (!expanded.value) {
                        CommonVerticalDivider(
                            modifier = Modifier.height(21.dp), color = AppColors.secondaryText()
                        )
                    } else {
                        // Same swap as the divider before the account row: a 1dp spacer while the
                        // menu is open.
                        Spacer(Modifier.width(1.dp))
                    }
                    Row(
                        modifier = Modifier
                            .height(heightSize)
                            .clickableNoIndication(clickKey = "HomeNavigationView", onClick = {
                                scope.launch {
                                    // The three steps run in order inside one coroutine: go to
                                    // main, send the "home" page-change event, then record that
                                    // the login screen was shown.
                                    RouterMainNavigation.navigateToMain()
                                    ToastState.sendPageChangeEvent("home")
                                    // Track login screen display
                                    PinLoginEventTracker.trackLoginShown()
                                }
                            }),
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Image(
                            painter = painterResource(R.drawable.ic_nav_lock_screen),
                            contentDescription = null,
                            modifier = Modifier
                                .padding(horizontal = 20.dp)
                                .size(32.dp),
                        )
                    }
                }
            }
        }
    }
}
