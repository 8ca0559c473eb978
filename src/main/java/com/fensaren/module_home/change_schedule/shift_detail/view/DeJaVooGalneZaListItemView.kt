/*
 * Renders one row of a settlement transaction table as a fixed-height Row of nine equally weighted
 * cells, each padded 12dp at the start. Each cell turns nullable fields of the transaction model
 * into display text, mostly falling back to "-" when data is absent. The settled flag drives a
 * colored label, money values go through the money formatter, and the checkout time follows the
 * 12/24-hour setting. The caller's isCurrentDevice flag changes only the device column.
 */
package com.fensaren.module_home.change_schedule.shift_detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.errorInfo
import com.fensaren.module_data.R
import com.fensaren.module_home.R as HomeR

import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun DeJaVooGalneZaListItemView(item: UnSettledTransactionModel, isCurrentDevice: Boolean) {
    // Every cell uses weight(1f), so the nine cells share the row width equally, and all content,
    // including the two-line device text, must fit in the fixed 42dp height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 台号，取餐号放在括号内；只有取餐号时显示 "#取餐号"
        val orderNo = StringBuilder().apply {
            // Traced: table "A3" with pick-up "12" gives "A3(#12)"; blank table with pick-up "12"
            // gives "#12"; both blank leaves the builder empty, and ifEmpty turns that into "-".
            if (item.table_num.isNullOrBlank()) {
                if (!item.pick_up_code.isNullOrBlank()) {
                    append("#")
                    append(item.pick_up_code)
                }
            } else {
                append(item.table_num)
                if (!item.pick_up_code.isNullOrBlank()) {
                    append("(#")
                    append(item.pick_up_code)
                    append(")")
                }
            }
        }.toString().ifEmpty { "-" }
        Text(
            text = orderNo,
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textPrimary,
            style = AppTypography.bodyMedium
        )

        // Only a null auth_code becomes "-"; an empty string is shown as-is, because this check
        // does not test for blank the way the order number does.
        Text(
            text = item.auth_code ?: "-",
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textPrimary,
            style = AppTypography.bodyMedium
        )

        // The channel decides the fallback: with channel "C" and payment number "7" the text is
        // "C(7)", and an empty channel shows "-" whatever the payment number is.
        Text(
            text = if (item.external_channel.isNullOrEmpty()) "-" else "${item.external_channel}(${item.payment_no})",
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textPrimary,
            style = AppTypography.bodyMedium
        )

        // 结算状态标签
        Row(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Comparing with true treats a null is_settled as unsettled; the same test picks the
            // background, the string resource and the text color, so the three always agree.
            Box(
                modifier = Modifier
                    .clip(AppShapes.small)
                    .height(24.dp)
                    .background(
                        if (item.is_settled == true) AppColors2.settledBackground else AppColors2.unsettledBackground
                    )
            ) {
                Text(
                    text = stringResource(
                        if (item.is_settled == true) HomeR.string.end_settlement else HomeR.string.end_unsettlement
                    ),
                    modifier = Modifier
                        .padding(horizontal = 8.dp)
                        .align(Alignment.Center),
                    style = AppTypography.labelMedium.copy(
                        color = if (item.is_settled == true) AppColors2.settledText else AppColors2.unsettledText
                    )
                )
            }
        }

        // A null amount is formatted as zero rather than shown as "-".
        Text(
            text = MoneyFormatter.formatAmount(item.amount ?: 0L),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textPrimary,
            style = AppTypography.bodyMedium
        )

        // For another device the name comes first, then a newline and the id in parentheses only
        // when the id is non-empty, so name "P1" with id "9" gives "P1\n(9)"; the !! follows that
        // non-empty check.
        Text(
            text = if (isCurrentDevice) StringUtils.getString(R.string.settlement_current_device)
            else "${item.device_name ?: ""}${if (item.device_id?.isNotEmpty() == true) "\n(${item.device_id!!})" else ""}",
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textPrimary,
            style = AppTypography.bodyMedium
        )

        // 小费
        val tipsText = if (item.tips != null) MoneyFormatter.formatAmount(item.tips?.amount ?: 0L) else "-"
        // A missing tips object shows "-", while a tips object whose amount is null shows a
        // formatted zero.
        Row(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = tipsText,
                color = AppColors2.textPrimary,
                style = AppTypography.bodyMedium
            )
        }

        // A null checkout time is formatted as millisecond zero; the pattern adds an AM/PM marker
        // with hh only when the 12-hour clock is in use.
        Text(
            text = TimezoneDateManager.formatMillis(
                item.checkout_time ?: 0L,
                if (TimezoneDateManager.isUse12HourClock()) "yyyy-MM-dd hh:mm a" else "yyyy-MM-dd HH:mm"
            ),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textPrimary,
            style = AppTypography.bodyMedium
        )

        // 捕获状态/错误信息
        val errorInfo = item.errorInfo
        // Both halves fall back separately, so capture status "X" with empty error info gives
        // "capture X/-" and neither gives "-/-"; the whole cell uses the error color either way.
        Text(
            text = StringBuilder()
                .append(if (item.capture_status.isNullOrBlank()) "-" else "capture ${item.capture_status}")
                .append('/')
                .append(errorInfo.ifEmpty { "-" })
                .toString(),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.error,
            style = AppTypography.bodyMedium
        )
    }
}
