/*
 * Shows a screen of server settlement records as a paged list under a back-navigating top bar.
 * ServerSettlementHistoryView gets a paging stream from the view model, draws the column header
 * first and then one ServerSettlementListItemView row per loaded record. When the view model's
 * error message is not blank, a loading overlay with that text is drawn over the list. TopBarView
 * closes the hosting activity when its back area is tapped.
 */
package settlement.history.ui

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.paging.compose.collectAsLazyPagingItems

import app.ext.clickableNoIndication
import app.format.MoneyFormatter
import app.format.TimezoneDateManager
import app.schedule.filter.AutoSettlementListHeaderView

import com.fensaren.data.change_schedule.model.TransactionItem
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel

import theme.AppColors2
import theme.AppTypography

import ui.common.CommonDivider
import ui.common.LoadingWithText

@Composable
fun ServerSettlementHistoryView() {
    // The view model is taken from the nearest owner, so its paging data and error message can
    // outlive recomposition.
    val viewModel: AutoBatchSettlementHistoryViewModel = viewModel()
    // Paging data is gathered into lazy items that load more pages as rows are read by index.
    val transactionsPaging = viewModel.transactions().collectAsLazyPagingItems()

    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        topBar = {
            TopBarView()
        }
    ) { innerPadding ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.background())
                .padding(12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier
                    .background(Color.White)
                    .padding(12.dp)

            ) {
                AutoSettlementListHeaderView()
                // Only the scaffold's bottom inset is applied, as bottom content padding, so the
                // last row can scroll clear of anything at the bottom edge.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = innerPadding.calculateBottomPadding())
                ) {
                    transactionsPaging?.let {
                        // Reading an item by index lets the pager load the page that holds it. A
                        // null at that index, meaning not yet loaded, draws neither a row nor its
                        // divider.
                        items(it.itemCount) { index ->
                            val item = transactionsPaging[index]
                            item?.let {
                                ServerSettlementListItemView(item = it)
                                CommonDivider()
                            }
                        }
                    }
                }
            }
            // The overlay is drawn after the Column in the same Box, so it sits above the list
            // while the message has text.
            if (viewModel.errorMessage().value.isNotBlank()) {
                LoadingWithText(viewModel.errorMessage().value)
            }
        }
    }
}

/**
 * Lays out one record as six columns of equal weight in a row 42dp high. The first column always
 * shows the manual label. Status shows success only for the exact string "success", so any other
 * value, including a different case, shows failed. An amount below zero shows "-", while zero and
 * above go through the currency formatter, so 0 is formatted and -1 becomes "-". The pattern for
 * the creation time follows the 12-hour setting: "hh:mm a" gives hours 1–12 with a marker, and
 * "HH:mm" gives 0–23.
 */
@Composable
fun ServerSettlementListItemView(item: TransactionItem) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(42.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = stringResource(id = R.string.settlement_manual),//手动归拢
            style = AppTypography.body(),
            color = AppColors2.text(),
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp)
        )
        //状态：成功，失败为后台返回
        Text(
            text = stringResource(id = if (item.status == "success") R.string.common_success else R.string.common_failed),
            style = AppTypography.body(),
            color = AppColors2.text(),
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp)
        )
        //归拢金额
        Text(
            text = if (item.amount>=0) MoneyFormatter.formatCurrency(item.amount) else "-",
            style = AppTypography.body(),
            color = AppColors2.text(),
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp)
        )
        //设备号
        Text(
            text = item.deviceId,
            style = AppTypography.body(),
            color = AppColors2.text(),
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp)
        )
        //操作时间：后台返回
        Text(
            text = TimezoneDateManager.formatMillis(
                item.createAt,
                if (TimezoneDateManager.isUse12HourClock()) "yyyy-MM-dd hh:mm a" else  "yyyy-MM-dd HH:mm"
            ),
            style = AppTypography.body(),
            color = AppColors2.text(),
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp)
        )
        // The remark is shown as given, with no fallback when it is empty.
        Text(
            text = item.remark,
            style = AppTypography.body(),
            color = AppColors2.text(),
            modifier = Modifier
                .weight(1f)
                .padding(start = 12.dp)
        )
    }
}

/**
 * The top bar has a fixed height of 52dp. Only the inner icon-and-title group reacts to taps, not
 * the whole bar.
 */
@Composable
fun TopBarView() {
    val context = LocalContext.current
    // This cast requires the composition to be hosted with an Activity as its context, or it
    // throws a ClassCastException.
    val activity = context as Activity

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Row(
            modifier = Modifier
                .clickableNoIndication { activity.finish() },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null content description leaves the back icon out of accessibility, so the title
            // beside it, 8dp away, is what gets announced.
            Image(
                painter = painterResource(R.drawable.ic_trans_back),
                contentDescription = null
            )

            Text(
                text = stringResource(R.string.settlement_settlement_record),
                textAlign = TextAlign.Center,
                style = AppTypography.title().copy(color = AppColors2.titleText())
            )
        }

    }
}
