/*
 * Renders one header row and one item row for a settlement history table, with both composables
 * reading the same SettlementHistoryViewModel through viewModel(). The header draws one equally
 * weighted column per entry in vm.headers. The item row turns an UnSettledTransactionModel into
 * equally weighted text cells, using "-" or a zero amount where fields are missing. The item row
 * also reads vm.showOrderStatus: when it is false, an extra chip column is added, giving eight
 * cells instead of seven. The header and the rows line up only when vm.headers has the same number
 * of entries as the row has cells.
 */
package app.schedule.filter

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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import com.fensaren.data.change_schedule.model.UnSettledTransactionModel
import com.fensaren.data.change_schedule.model.errorInfo
import com.fensaren.data.change_schedule.model.historyDeviceName
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.SettlementHistoryViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun SettlementListHeaderView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the header
    // and every item row in the same owner share one view model.
    val vm = viewModel<SettlementHistoryViewModel>()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp)
            .background(AppColors2.headerBackground()),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Each header gets the same 12dp start padding and weight(1f) as the item cells, so column
        // widths match the rows below only when the counts agree.
        for (column in vm.headers) {
            Text(
                text = column,
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                color = AppColors2.textColor(),
                textAlign = TextAlign.Start,
                style = AppTypography.bodyTextStyle(),
            )
        }
    }
}

@Composable
fun SettlementListItemView(
    item: UnSettledTransactionModel,
) {
    // This is the same view model instance the header uses, and it is read here only for the
    // showOrderStatus flag.
    val vm = viewModel<SettlementHistoryViewModel>()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // ===== ① 桌号 / 叫号 =====
        val tableOrNo = buildString {
            val table = item.table_num
            val pickUp = item.pick_up_code

            // Table number takes priority over pick-up code. For example, table "A3" with code
            // "12" gives "A3(#12)", no table with code "12" gives "#12", and both blank give an
            // empty string, which ifEmpty turns into "-".
            when {
                // 有桌号
                !table.isNullOrBlank() -> {
                    append(table)
                    if (!pickUp.isNullOrBlank()) {
                        append("(#")
                        append(pickUp)
                        append(")")
                    }
                }
                // 没桌号但有叫号
                !pickUp.isNullOrBlank() -> {
                    append("#")
                    append(pickUp)
                }
                // 都没有
                else -> {}
            }
        }.ifEmpty { "-" }

        Text(
            text = tableOrNo,
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textColor(),
            style = AppTypography.bodyTextStyle(),
        )

        // ===== ② Auth Code =====
        Text(
            text = item.auth_code ?: "-",
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textColor(),
            style = AppTypography.bodyTextStyle(),
        )

        // The chip column is added only when showOrderStatus is false. It has no click handler, so
        // it only shows the end-settlement label.
        if (!vm.showOrderStatus.value) {
            Row(
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(
                    modifier = Modifier
                        .clip(AppShapes.chipShape())
                        .height(24.dp)
                        .background(AppColors2.buttonBackground()),
                    contentAlignment = Alignment.TopStart,
                ) {
                    Text(
                        text = stringResource(R.string.end_settlement),
                        modifier = Modifier
                            .padding(horizontal = 8.dp)
                            .align(Alignment.Center),
                        style = AppTypography.buttonTextStyle().copy(color = AppColors2.buttonTextColor()),
                    )
                }
            }
        }

        // A null amount is formatted as 0L, so a missing amount shows as a formatted zero rather
        // than the "-" used by the text cells.
        Text(
            text = MoneyFormatter.formatAmount(item.amount ?: 0L),
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textColor(),
            style = AppTypography.bodyTextStyle(),
        )

        // ===== ④ Device name =====
        val posAndMerchant = item.historyDeviceName
        Text(
            text = posAndMerchant,
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textColor(),
            style = AppTypography.bodyTextStyle(),
        )

        // ===== ⑤ Tips =====
        Row(
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // There are two fallbacks here: no tips object shows "-", while a tips object with a
            // null amount shows a formatted zero.
            val tipsAmountText = item.tips?.let { MoneyFormatter.formatAmount(it.amount ?: 0L) } ?: "-"
            Text(
                text = tipsAmountText,
                color = AppColors2.textColor(),
                style = AppTypography.bodyTextStyle(),
            )
        }

        // ===== ⑥ Checkout Time =====
        val unSettleTime = item.checkout_time
        // A null checkout_time becomes 0L, so it is formatted as the epoch start in the manager's
        // timezone instead of showing "-".
        val creatTimeStr = TimezoneDateManager.formatMillis(unSettleTime ?: 0L, "yyyy-MM-dd HH:mm")

        Text(
            text = creatTimeStr,
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.textColor(),
            style = AppTypography.bodyTextStyle(),
        )

        // ===== ⑦ Capture status / Error info =====
        val remark = buildString {
            // A blank or null capture status becomes "-", and otherwise it gets a "capture "
            // prefix.
            val channel = item.capture_status
            append(if (channel.isNullOrBlank()) "-" else "capture $channel")
            append('/')
            // errorInfo is used as a non-null string, so an empty value is the only case that
            // falls back to "-". For example, status "DONE" with no error gives "capture DONE/-",
            // and nothing at all gives "-/-".
            val info = item.errorInfo
            append(if (info.isEmpty()) "-" else info)
        }
        // The whole combined remark uses the warning colour, even when both halves are "-".
        Text(
            text = remark,
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = AppColors2.warningColor(),
            style = AppTypography.bodyTextStyle(),
        )
    }
}
