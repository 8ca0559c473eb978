package com.fensaren.module_checkout.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.format.AppConfig
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.view_model.BillViewModel
import app.ext.clickableNoIndication
import theme.AppColors2

// Title bar of the bill checkout area: the checkout title price in the middle, with
// arrows on either side that switch to the previous or next bill.
@Composable
fun BillCheckoutAreaTitleView() {
    // viewModel() returns the instance kept by the nearest ViewModelStoreOwner, so it survives
    // recomposition.
    val billVm: BillViewModel = viewModel()
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center
    ) {
        // The left arrow is shown only past the first bill, so the index - 1 used on click is
        // never negative.
        if (billVm.selectedBillIndex.value > 0) {
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(40.dp)
                    .align(Alignment.CenterStart)
                    .background(AppColors2.buttonBackground(), RoundedCornerShape(8.dp))
                    .clickableNoIndication {
                        // The bill list is read again at click time and may have emptied since
                        // composition; this check keeps % from dividing by zero.
                        if (billVm.billOrders.size > 0) {
                            // Within range, % leaves the index unchanged, e.g. index 2 of 3 bills
                            // gives (2 - 1) % 3 = 1.
                            val billIndex =
                                (billVm.selectedBillIndex.value - 1) % billVm.billOrders.size
                            billVm.selectBill(billIndex)
                            billVm.refreshBill(
                                AppConfig.getRegionCode()
                            )
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_left_arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                )
            }
        }
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            BillCheckoutTitlePriceView()
        }
        // The right arrow is shown only before the last bill. With no bills, size - 1 is -1, so it
        // stays hidden for any non-negative index.
        if (billVm.selectedBillIndex.value < billVm.billOrders.size - 1) {
            Box(
                modifier = Modifier
                    .width(64.dp)
                    .height(40.dp)
                    .align(Alignment.CenterEnd)
                    .background(AppColors2.buttonBackground(), RoundedCornerShape(8.dp))
                    .clickableNoIndication {
                        if (billVm.billOrders.size > 0) {
                            // For example, index 1 of 3 bills gives (1 + 1) % 3 = 2.
                            val billIndex =
                                (billVm.selectedBillIndex.value + 1) % billVm.billOrders.size
                            billVm.selectBill(billIndex)
                            billVm.refreshBill(
                                AppConfig.getRegionCode()
                            )
                        }
                    },
                contentAlignment = Alignment.Center
            ) {
                Image(
                    painter = painterResource(R.drawable.ic_right_arrow),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                )
            }
        }
    }
}
