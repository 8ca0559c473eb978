package com.fensaren.module_checkout.ui.view

import android.app.Activity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import widget.dashedVerticalLine

@Composable
fun BillOperationView3_0() {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner, so other calls
    // under the same owner share this BillViewModel.
    val viewModel: BillViewModel = viewModel()
    // The cast throws ClassCastException unless this is composed directly under an Activity
    // context; the activity is needed later to open the cash drawer.
    val activity = LocalContext.current as Activity

    Box(
        modifier = Modifier
            .width(840.dp)
            .fillMaxHeight()
            .padding(20.dp)
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            // Weight 1f gives this panel whatever height the 148dp bottom bar leaves.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
                    .background(AppColors.panelBackground())
                    .padding(20.dp)
            ) {
                // With no bills the panel stays blank whatever the page is, and the page is never
                // moved off none here.
                if (viewModel.getBillList().isNotEmpty()) {
                    when (viewModel.getOperationPage()) {
                        // No page chosen yet: several bills open the list, a single one goes to checkout
                        BillOperationPage.none -> {
                            if (viewModel.getBillList().size > 1) {
                                viewModel.setOperationPage(BillOperationPage.bill)
                            } else {
                                viewModel.setOperationPage(BillOperationPage.checkout)
                            }
                        }

                        BillOperationPage.checkout -> {
                            billCheckOutAreaView()
                        }

                        BillOperationPage.bill -> {
                            BillListView()
                        }

                        else -> {}
                    }
                }
            }

            // The bottom bar shows only for a current split order that is not yet paid. A null or
            // paid order hides it, and the weighted panel above then fills the whole height.
            viewModel.getCurrentSplitOrder()?.let { splitOrderInfo ->
                if (!splitOrderInfo.isPaid()) {
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(148.dp)
                            .background(color = AppColors.bottomBarBackground())
                    ) {
                        Row(
                            modifier = Modifier
                                .fillMaxSize()
                                .padding(20.dp),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            BillFeeOperationsView()
                            Spacer(
                                modifier = Modifier
                                    .width(10.dp)
                            )
                            // The row's content is 148 - 2 × 20 = 108dp tall, so the 105dp line
                            // fits inside it.
                            dashedVerticalLine(
                                Modifier,
                                color = AppColors.dividerColor(),
                                dashLength = 6.dp,
                                gapLength = 3.dp,
                                strokeWidth = 1.dp,
                                height = 105.dp
                            )
                            Spacer(
                                modifier = Modifier
                                    .width(20.dp)
                            )
                            // This column is as wide as the 308dp cash drawer button, so the
                            // button fills it.
                            Column(
                                modifier = Modifier.width(308.dp),
                                verticalArrangement = Arrangement.SpaceEvenly,
                                horizontalAlignment = Alignment.Start
                            ) {
                                SplitBillButton()
                                Spacer(modifier = Modifier.height(12.dp))
                                billOptionalActionButton(
                                    Modifier.zIndex(2f),
                                    text = stringResource(R.string.open_cash_drawer),
                                    icon = R.drawable.ic_bill_cash_box,
                                    width = 308.dp,
                                    backgroundColor = AppColors.panelBackground(),
                                    alignment = Alignment.Center,
                                    onLongClick = {},
                                    onClick = {
                                        viewModel.openCashDrawer(activity = activity)
                                    }
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
