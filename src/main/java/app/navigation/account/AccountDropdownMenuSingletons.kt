/*
 * Holds the account dropdown's composable slot lambdas as properties of one object, so callers
 * pass the same lambda instances on every recomposition instead of creating new ones. The icon
 * draws a rectangle image at the bottom end of a thin strip, and each menu entry passes one
 * drawable and one string resource to AccountDropdownItem.
 */
package app.navigation.account

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_common.R

internal object AccountDropdownMenuSingletons {
    val iconLambda: @Composable () -> Unit = {
        Box(
            modifier = Modifier.fillMaxWidth().height(56.dp.minus(40.dp)),
            contentAlignment = Alignment.BottomEnd,
        ) {
            Image(
                painter = painterResource(R.drawable.ic_nav_account_rectangle),
                contentDescription = null,
                modifier = Modifier.padding(end = 56.dp.minus(14.dp)),
            )
        }
    }

    val endOfDayItem: @Composable RowScope.() -> Unit = {
        AccountDropdownItem(R.drawable.ic_account_end_of_day, R.string.end_end_of_day)
    }

    val shiftItem: @Composable RowScope.() -> Unit = {
        AccountDropdownItem(R.drawable.ic_account_shift, R.string.shift_shift)
    }

    val attendanceItem: @Composable RowScope.() -> Unit = {
        AccountDropdownItem(R.drawable.ic_account_attendance, R.string.attendance)
    }

    val settlementItem: @Composable RowScope.() -> Unit = {
        AccountDropdownItem(R.drawable.ic_account_settlement, R.string.settlement_daily_ettlement)
    }
}
