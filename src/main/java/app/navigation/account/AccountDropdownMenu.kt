/*
 * Builds an account dropdown with Jetpack Compose: a header showing a shop icon, a title and a
 * subtitle, followed by up to four tappable action rows. AccountDropdownMenu wraps everything in
 * CommonDropdownMenu, opening and closing it from the shared isExpanded state, and puts
 * AccountDropdownList inside a rounded, shadowed, scrollable column. AccountDropdownList reads
 * visibility flags from AccountMenuState and draws only the enabled rows, each built from
 * AccountDropdownItem. Tapping a row sets isExpanded to false before calling its optional
 * callback, so the menu closes even when that callback is null.
 */
package app.navigation.account

import androidx.compose.material.DropdownMenu
import com.fensaren.module_common.R
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import theme.AppColors
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDropdownMenu

/**
 * Renders the header, then the action rows in the order settlement flag, shift, attendance,
 * end-of-day flag; with every flag false only the header remains. The caller owns isExpanded, and
 * every row writes false to it on click.
 */
@Composable
fun AccountDropdownList(
    isExpanded: MutableState<Boolean>,
    onEndOfDayClick: (() -> Unit)? = null,
    onShiftClick: (() -> Unit)? = null,
    onAttendanceClick: (() -> Unit)? = null,
    onSettlementClick: (() -> Unit)? = null,
) {
    // collectAsState without an initial value subscribes to each StateFlow, so a change to any
    // flag recomposes this list and adds or removes its row.
    val settlementVisible = AccountMenuState.settlementVisible.collectAsState().value
    val endOfDayVisible = AccountMenuState.endOfDayVisible.collectAsState().value
    val shiftVisible = AccountMenuState.shiftVisible.collectAsState().value
    val attendanceVisible = AccountMenuState.attendanceVisible.collectAsState().value

    // The header is drawn unconditionally, above all action rows.
    AccountHeaderView()

    // Use the collected visibility flags to decide whether to show each action
    if (settlementVisible) {
        // Gated by settlementVisible; the click calls onEndOfDayClick, and the row shows the
        // settlement icon with the end-of-day text. The 48dp height with zero vertical padding
        // gives every row the same fixed height.
        DropdownMenuItem(
            onClick = {
                isExpanded.value = false
                onEndOfDayClick?.invoke()
            },
            contentPadding = androidx.compose.foundation.layout.PaddingValues(
                horizontal = 12.dp, vertical = 0.dp
            ),
            modifier = Modifier.height(48.dp),
        ) {
            AccountDropdownItem(
                iconId = R.drawable.ic_settlement,
                textId = R.string.accountDropdownEndOfDayText
            )
        }
    }
    // Gated by shiftVisible; the click calls onShiftClick.
    if (shiftVisible) {
        DropdownMenuItem(
            onClick = {
                isExpanded.value = false
                onShiftClick?.invoke()
            },
            contentPadding = androidx.compose.foundation.layout.PaddingValues(
                horizontal = 12.dp, vertical = 0.dp
            ),
            modifier = Modifier.height(48.dp),
        ) {
            AccountDropdownItem(
                iconId = R.drawable.ic_shift,
                textId = R.string.accountDropdownShiftText
            )
        }
    }
    // Gated by attendanceVisible; the click calls onAttendanceClick.
    if (attendanceVisible) {
        DropdownMenuItem(
            onClick = {
                isExpanded.value = false
                onAttendanceClick?.invoke()
            },
            contentPadding = androidx.compose.foundation.layout.PaddingValues(
                horizontal = 12.dp, vertical = 0.dp
            ),
            modifier = Modifier.height(48.dp),
        ) {
            AccountDropdownItem(
                iconId = R.drawable.ic_attendance,
                textId = R.string.accountDropdownAttendanceText
            )
        }
    }
    // Gated by endOfDayVisible; the click calls onSettlementClick, and the row shows the
    // end-of-day icon with the settlement text.
    if (endOfDayVisible) {
        DropdownMenuItem(
            onClick = {
                isExpanded.value = false
                onSettlementClick?.invoke()
            },
            contentPadding = androidx.compose.foundation.layout.PaddingValues(
                horizontal = 12.dp, vertical = 0.dp
            ),
            modifier = Modifier.height(48.dp),
        ) {
            AccountDropdownItem(
                iconId = R.drawable.ic_end_of_day,
                textId = R.string.accountDropdownSettlementText
            )
        }
    }
    
}

/**
 * Reads the title and subtitle from AccountMenuState, so a new value there redraws this header
 * without changing its caller.
 */
@Composable
fun AccountHeaderView(){
    val titleState = AccountMenuState.titleText.collectAsState()
    val subtitleState = AccountMenuState.subtitleText.collectAsState()

    Row(
        modifier = Modifier
            .height(60.dp)
            .fillMaxWidth()
            .background(AppColors.headerBackgroundColor())
            .padding(horizontal = 12.dp, vertical = 0.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.ic_account_shop_icon),
            contentDescription = null,
            modifier = Modifier.size(36.dp)
        )
        // weight(1f) gives the text column all the width the 36dp icon and the 12dp gap leave,
        // which bounds both texts so their ellipsis can take effect.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(4.dp)
        ) {
            // A single line with softWrap off means a long title is cut with an ellipsis instead
            // of growing the 60dp header.
            Text(
                text = titleState.value,
                style = AppTypography.headerTitleStyle().copy(color = AppColors.headerTextColor()),
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            Text(
                text = subtitleState.value,
                style = AppTypography.headerSubtitleStyle().copy(color = AppColors.headerTextColor()),
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
        }
    }
}

/**
 * Visibility is driven only by isExpanded: reading its value opens the menu, and a dismiss request
 * writes false to it. The four callbacks pass straight through to AccountDropdownList.
 */
@Composable
fun AccountDropdownMenu(
    modifier: Modifier = Modifier,
    isExpanded: MutableState<Boolean>,
    onEndOfDayClick: (() -> Unit)? = null,
    onShiftClick: (() -> Unit)? = null,
    onAttendanceClick: (() -> Unit)? = null,
    onSettlementClick: (() -> Unit)? = null,
) {
// The same modifier is given both to CommonDropdownMenu and to the inner Box, so anything the
// caller sets on it is applied at both levels.
CommonDropdownMenu(
        expanded = isExpanded.value,
        onDismissRequest = { isExpanded.value = false },
        modifier = modifier,
        header = {
            Image(
                painter = painterResource(R.drawable.ic_account_shop_icon),
                contentDescription = null
            )
        }
    ) {
        // Box aligned to the end hosts the scrollable, rounded menu column
        Box(
            modifier = modifier
                .width(IntrinsicSize.Max)
                .padding(end = 16.dp),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The modifier order matters: the shadow is drawn unclipped first, then the rounded
            // background, then clip, so scrolled rows stay inside the 8dp corners. verticalScroll
            // comes last so that scrolling moves only the content.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .shadow(
                        elevation = 8.dp,
                        shape = RoundedCornerShape(8.dp),
                        clip = false
                    )
                    .background(
                        color = AppColors2.menuBackgroundColor(),
                        shape = RoundedCornerShape(8.dp)
                    )
                    .clip(RoundedCornerShape(8.dp))  // Apply 8dp rounded corners
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The arguments are positional and must keep the parameter order of
                // AccountDropdownList, or the callbacks would be bound to the wrong rows.
                AccountDropdownList(
                    isExpanded,
                    onEndOfDayClick,
                    onShiftClick,
                    onAttendanceClick,
                    onSettlementClick,
                )
            }
        }
    }
}

/**
 * iconId and textId must be drawable and string resource ids. Both are resolved at composition, so
 * an invalid id fails when the row is drawn.
 */
@Composable
fun AccountDropdownItem(iconId: Int, textId: Int) {
    // fillMaxSize fills the 48dp row height set by the caller, which lets CenterVertically center
    // the icon and text in the row.
    Box(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxSize(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // contentDescription is null, so accessibility services announce only the text.
            Image(
                painter = painterResource(iconId),
                contentDescription = null,
                modifier = Modifier.size(20.dp)
            )
            Text(
                text = stringResource(textId),
                style = AppTypography.menuItemTextStyle().copy(color = AppColors2.menuItemTextColor()),
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1
            )
            // Spacer with weight takes the remaining width so the content stays left-aligned
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
