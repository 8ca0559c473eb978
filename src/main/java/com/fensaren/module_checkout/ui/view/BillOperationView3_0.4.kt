package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.ext.OrderDetailModelExtKt
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.BillOperationPage
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import flowlayout.FlowLayout

@Composable
fun BillFeeOperationsView(){
    val billViewModel:BillViewModel = viewModel()
    val calculatorViewModel:CalculatorViewModel = viewModel()
    // Buttons start enabled until the effect below first assigns a value.
    val enable = remember { mutableStateOf(true) }
    // true when the order does not come from the applet or online ordering
    val isOff=!billViewModel.orderDetail().let{
        // When orderDetail() is null, origin is null and the contains check is false, so isOff is
        // true.
        val trendingOrder = it?.origin

        listOf("applet", "online_ordering").contains(trendingOrder)
    }

    // This is a second way to enable rounding. It is false on the bill page, so the bill page
    // disables rounding just as it disables the other buttons.
    val barTabEnabled=
        !OrderDetailModelExtKt.barTabPreAuthPaying(billViewModel.orderDetail()) &&
                !billViewModel.currentBill().isPaid() &&
                billViewModel.page() != BillOperationPage.bill

    // enable is recomputed only when one of these keys changes. Reads inside the block that are
    // not keys do not restart it.
    LaunchedEffect(
        billViewModel.page(),
        billViewModel.amountState().value,
        billViewModel.items().size,
        billViewModel.payState().value,
        billViewModel.key()
    ){
        //状态 = false:按钮不可点
        enable.value= when(billViewModel.page()){
            BillOperationPage.bill -> false
            //其他情况: 直接取值
            else->{
                val currentOrder = billViewModel.currentOrder()
                // A null currentOrder or any status other than "created" disables the buttons.
                currentOrder?.status=="created" &&
                        !OrderDetailModelExtKt.barTabPreAuthPaying(billViewModel.orderDetail()) &&
                        isOff
            }
        }

    }


    Column(
        Modifier.width(422.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        FlowLayout(
            modifier = Modifier
                .fillMaxWidth(),
            verticalSpacing = 12.dp,
            horizontalSpacing = 12.dp
        ) {
            BillOptionalActionButton(
                text = stringResource(R.string.bill_discount),
                icon = R.drawable.ic_bill_discount,
                enabled = enable.value,
                onWarning = BarTabWarningAction(billViewModel),
                onClick = ApplyDiscountAction(billViewModel,calculatorViewModel)
            )

            BillOptionalActionButton(
                text = stringResource(R.string.bill_special_discount),
                icon = R.drawable.ic_bill_special_discount,
                enabled = enable.value,
                onWarning = BarTabBlockAction(billViewModel),
                onClick = SetFlagTrueAction(billViewModel)
            )


            BillOptionalActionButton(
                text=stringResource(R.string.new_fee_rounding),
                icon=R.drawable.ic_bill_round_down,
                enabled=(enable.value||barTabEnabled) && !billViewModel.currentBill().isMixPayment().value,
                onWarning = BarTabBlockAction2(billViewModel),
                onClick = SubmitOrDialogAction(billViewModel)
            )

            BillOptionalActionButton(
                text = stringResource(R.string.bill_temporary_charge),
                icon = R.drawable.ic_bill_temporary_charges,
                enabled = enable.value,
                onWarning = BarTabBlockAction3(billViewModel),
                onClick = SetFlagTrueAction2(billViewModel)
            )

            // 使用 Store/Voucher 按钮
            if(!billViewModel.voucherEnabled().value){
                BillOptionalActionButton(
                    text = stringResource(R.string.bill_voucher),
                    icon = R.drawable.ic_bill_voucher,
                    enabled = enable.value,
                    onWarning = BarTabBlockAction4(billViewModel),
                    onClick = EnableFlagAction(billViewModel)
                )
            }
        }
    }
}
