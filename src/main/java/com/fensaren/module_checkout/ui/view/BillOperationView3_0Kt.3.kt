package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.ext.barTabIsUsePreAuthNow
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors2
import theme.AppTypography
import util.isTrue
// Builds the payment method list: a grid of pay records or a pre-auth item,
// plus a QR pay-method grid and its title.
@Composable
fun BillPaymentMethodListView(modifier: Modifier = Modifier) {
    val viewModel = viewModel<BillViewModel>()
    val payRecordViewModel = viewModel<PayRecordViewModel>()
    
    val is_none_payment = viewModel.isNonePayment().value
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // A none-payment bill skips this grid but still reaches the QR section below.
        if (!is_none_payment) {
            
            // The pre-auth item is shown only when this list is non-empty, so an empty list hides
            // it too.
            if (viewModel.payRecordList().isNotEmpty()) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    userScrollEnabled = viewModel.payRecordList().size > 3
                ) {
                    // While pre-auth is in use, the single pre-auth item replaces all pay records.
                    if (viewModel.orderDetail().value.barTabIsUsePreAuthNow()) {
                        item {
                            com.fensaren.module_checkout.ui.view.PreAuthItemContent()
                        }
                    } else {
                        
                        // If building the pay record items throws, the grid shows no records.
                        try {
                            val pay_records = viewModel.payRecordList().toList()
                            items(pay_records.size) { index ->
                                viewModel.PayRecordItemContent(pay_record = pay_records[index], payViewModel = payRecordViewModel)
                            }
                        }catch (e: Exception){
                        
                        }
                    }
                }
            }
        }
        // The title shows even when no QR channel follows.
        if (viewModel.isShowQrPayment().value) {
            Row( modifier = Modifier.fillMaxWidth(),  verticalAlignment = Alignment.CenterVertically,   horizontalArrangement = Arrangement.spacedBy(4.dp)   ) {
                Text(
                    text = stringResource(R.string.pay_qr_payment),
                    style = AppTypography.sectionTitleStyle().copy(color = AppColors2.sectionTitleColor())
                )}

            if (viewModel.qrCodeChannelList().isNotEmpty()) {
                LazyVerticalGrid(
                    columns = GridCells.Fixed(3),
                    modifier = Modifier
                        .fillMaxSize(),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                    userScrollEnabled =  viewModel.qrCodeChannelList().size > 6
                ) {
                    // Only open channels become items, so a list with none open leaves this grid
                    // empty under the title.
                    val channelList = viewModel.qrCodeChannelList().filter { it.is_open.isTrue() }
                    items(channelList.size) { index ->
                        viewModel.ChannelItemContent(channelList[index])

                    }
                }
            }
        }
        
    }
}
