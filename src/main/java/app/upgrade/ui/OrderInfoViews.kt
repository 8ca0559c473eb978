package app.upgrade.ui

import android.annotation.SuppressLint
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.blankj.utilcode.util.StringUtils
import com.fensaren.module_home.R
import theme.AppColors
import theme.AppTypography

/*
 * The order facts shown on the home's order cards and on the table cards (who ordered, dishes and diners, time open).
 * They take no view model, so the table screen can use them on its own.
 */

@Composable
fun OrderByView(orderBy: String, isWhiteTheme: Boolean = false, width: Int) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Image(
            painter = painterResource(id = R.drawable.ic_home_order_people),
            contentDescription = null,
            modifier = Modifier
                .size(16.dp),
            colorFilter = if (isWhiteTheme) ColorFilter.tint(Color.White) else null
        )

        Text(
            orderBy,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = AppTypography.orderInfoStyle().copy(
                color = if (isWhiteTheme) Color.White else AppColors.secondaryTextColor()
            ),
            modifier = Modifier.widthIn(max = width.dp)
        )
    }

}

@Composable
fun DishNumberAndNumberOfDiners(
    iconSize: Dp = 20.dp,
    dishNumber: String,
    numberOfDiners: Int,
    showPartySize: Boolean,
    color: Color = AppColors.primaryTextColor(),
) {

    //菜品数量 | 就餐人数
    Row(
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // 菜品数量
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_number_of_dishes),
                contentDescription = null,
                Modifier.size(iconSize),
                colorFilter = ColorFilter.tint(color),
            )
            Text(
                dishNumber,
                style = AppTypography.dishNumberStyle().copy(
                    color = color
                ),
            )
        }
        // The separator and the diner count appear only when the setting is on and the count is
        // positive. A null count is passed in as 0, so it is hidden.
        if (showPartySize && numberOfDiners > 0) {
            Text(
                "/",
                style = AppTypography.dishNumberStyle().copy(
                    color = color
                ),
            )

            // 就餐人数
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = painterResource(id = R.drawable.ic_number_of_diners),
                    contentDescription = null,
                    Modifier.size(iconSize),
                    colorFilter = ColorFilter.tint(color)
                )
                Text(
                    numberOfDiners.toString(),
                    style = AppTypography.dishNumberStyle().copy(
                        color = color
                    ),
                )
            }
        }
    }
}


/**
 * String.format here uses the default locale for the zero-padded digits.
 */
@SuppressLint("DefaultLocale")
@Composable
fun OrderTimeView(
    time: Long,
    isWhiteTheme: Boolean = false,
    width: Int,
) {

    // The value is treated as minutes: 60 per hour and 60 * 24 = 1440 per day, so 90 becomes
    // "01:30".
    val ONE_HOUR_MIN = 60
    val hour = time / ONE_HOUR_MIN
    val minute = time % ONE_HOUR_MIN
    val timeFormat = run {
        val days = time / (ONE_HOUR_MIN * 24)
        val days_s = StringUtils.getString(R.string.days)
        val day_s = StringUtils.getString(R.string.day)
        // Days are shown only strictly above 1440; exactly 1440 still prints "24:00", so the clock
        // branch never goes past 24 hours.
        if (time > ONE_HOUR_MIN * 24) {
            // Division truncates, so 1441 to 2879 minutes give 1 with the singular unit, and 3000
            // gives 2 with the plural unit.
            if (days > 1) "${days}${days_s}" else "${days}${day_s}"
        } else {
            String.format("%02d:%02d", hour, minute)
        }
    }


    Row(
        horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically,
    ) {

        Image(
            painter = painterResource(id = R.drawable.ic_home_order_time),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            colorFilter = if (isWhiteTheme) ColorFilter.tint(Color.White) else null
        )

        Text(
            timeFormat,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = AppTypography.orderInfoStyle().copy(
                color = if (isWhiteTheme) Color.White else AppColors.secondaryTextColor()
            ),
            modifier = Modifier.widthIn(max = width.dp)
        )
    }

}
