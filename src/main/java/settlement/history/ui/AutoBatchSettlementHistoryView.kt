package settlement.history.ui

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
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
import app.ext.clickableNoIndication
import app.schedule.filter.AutoSettlementListHeaderView
import app.schedule.filter.AutoSettlementListItemView
import com.fensaren.module_home.R
import com.fensaren.module_home.change_schedule.view_model.AutoBatchSettlementHistoryViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider

/**
 * 自动批量结算历史: the batch settlements recorded on this device, one row each, newest first; the
 * top bar's record button switches to the records that the server holds.
 */
@Composable
fun AutoBatchSettlementHistoryView() {
    val viewModel: AutoBatchSettlementHistoryViewModel = viewModel()
    Scaffold(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        topBar = {
            AutoBatchTopBarView(onRecordClick = { viewModel.showServerRecords() })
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
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = innerPadding.calculateBottomPadding())
                ) {
                    items(viewModel.records) { item ->
                        AutoSettlementListItemView(item = item)
                        CommonDivider()
                    }
                }
            }
        }
    }
}

@Composable
private fun AutoBatchTopBarView(onRecordClick: () -> Unit) {
    val activity = LocalContext.current as Activity
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .padding(horizontal = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Row(
            modifier = Modifier.clickableNoIndication { activity.finish() },
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Image(
                painter = painterResource(R.drawable.ic_trans_back),
                contentDescription = null
            )
            Text(
                text = stringResource(R.string.settlement_history),
                textAlign = TextAlign.Center,
                style = AppTypography.title().copy(color = AppColors2.titleText())
            )
        }
        Spacer(modifier = Modifier.weight(1f))
        Text(
            text = stringResource(R.string.settlement_settlement_record),
            modifier = Modifier.clickableNoIndication { onRecordClick() },
            style = AppTypography.body().copy(color = AppColors2.text())
        )
    }
}
