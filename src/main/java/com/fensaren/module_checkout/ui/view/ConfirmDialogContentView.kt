/*
 * Renders the checkout confirmation dialog body: an optional change/unpaid banner, a height-capped
 * scrolling amount breakdown ending in a total, and a confirm button. When the shared
 * BillViewModel holds a pending confirm model, a per-second countdown shows on the button and
 * calls refreshBill each time it runs out, and a click also refreshes instead of paying. With no
 * pending model, the click clears loading, shows the dialog and starts online payment with the
 * records from PayRecordViewModel. The two private row composables put a title on the left and a
 * formatted amount against the right edge.
 */
package com.fensaren.module_checkout.ui.view

import android.app.Activity
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.billinfo.ConfirmDialogContentSingletons
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.CheckoutConfirmModel
import com.fensaren.module_checkout.model.totalAmount
import com.fensaren.module_checkout.model.totalAmountWithoutTips
import com.fensaren.module_checkout.online_pay.view_model.PayRecordViewModel
import com.fensaren.module_checkout.view_model.BillViewModel
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import kotlin.math.abs
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ConfirmDialogContent(checkoutConfirmModel: CheckoutConfirmModel) {

    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so both view
    // models are shared with other composables under that owner rather than created per dialog.
    val billViewModel: BillViewModel = viewModel()
    val payRecordViewModel: PayRecordViewModel = viewModel()
    // The composition's context must itself be an Activity, or this cast throws; the activity is
    // handed to startOnlinePay on click.
    val curActivity = LocalContext.current as Activity;

    // Read during composition. The countdown gate, the click lambda and the label all use this
    // snapshot. checkoutConfirmModel supplies every displayed amount, while pendingConfirmModel
    // only chooses refresh versus pay.
    val confirmModel = billViewModel.pendingConfirmModel

    // Held as state so each tick recomposes the button label, and remembered so recomposition does
    // not restart the count.
    val remainingTime = remember { mutableStateOf(20) }
    if (confirmModel != null) {
        // Keyed on Unit, the effect launches once each time this branch enters composition. If
        // confirmModel later becomes null, the branch leaves composition and onDispose cancels the
        // job.
        DisposableEffect(Unit) {
            // Reset on every entry so each new pending model starts from a full count.
            remainingTime.value = 20
            // 创建协程并启用需要的功能
            val job = GlobalScope.launch {
                // 开始定时操作
                delay(1000) // 等待1秒
                while (true) {
                    // Trace: the label shows 20, then 19 after one second, down to 0. On the next
                    // tick the value is -1, which triggers the refresh and reset, so one cycle
                    // lasts about 21 seconds.
                    remainingTime.value = remainingTime.value - 1

                    // Once the count goes below zero, refreshBill runs and the count starts again
                    // from 20, until the job is cancelled.
                    if (remainingTime.value < 0) {
                        billViewModel.refreshBill()
                        remainingTime.value = 20
                    }

                    delay(1000) // 每秒更新状态
                }
            }

            onDispose {
                job.cancel() // 停止定时器
            }
        }
    }

    Column(
        modifier = Modifier
            .padding(40.dp)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // change/unpaid 信息展示逻辑
        if (checkoutConfirmModel.changeOrUnpaid.toInt() != 0) {

            // Shown only when changeOrUnpaid, converted to Int, is nonzero. A negative value gets
            // the print_change label in the error colour, and a positive one gets print_unpaid in
            // the primary text colour.
            Box(
                modifier = Modifier
                    .width(440.dp)
                    .height(120.dp)
                    .background(
                        color = AppColors.surface(),
                    )
                    .padding(
                        horizontal = 40.dp,
                        vertical = 20.dp

                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {

                    // 第一行:标题文本,居中
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(
                                if (checkoutConfirmModel.changeOrUnpaid < 0) R.string.print_change else R.string.print_unpaid
                            ),
                            style = if (checkoutConfirmModel.changeOrUnpaid < 0) {
                                AppTypography.body().copy(color = AppColors2.error())
                            } else {
                                AppTypography.body().copy(color = AppColors.textPrimary())
                            },
                        )
                    }

                    Spacer(modifier = Modifier.height(8.dp))

                    // 第二行:金额文本,居中
                    Row(
                        modifier = Modifier
                            .fillMaxWidth(),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // abs drops the sign, so -500 and 500 print the same figure; only the
                        // label and colour tell them apart.
                        Text(
                            text = PriceFormatter.formatWithCurrency(abs(checkoutConfirmModel.changeOrUnpaid)),
                            style = if (checkoutConfirmModel.changeOrUnpaid < 0) {
                                AppTypography.tipsLabel().copy(color = AppColors2.error())
                            } else {
                                AppTypography.tipsLabel().copy(color = AppColors.textPrimary())
                            },
                        )
                    }
                }
            }
            // This spacer sits inside the branch, so no gap is left when the banner is hidden.
            Spacer(modifier = Modifier.height(24.dp))
        }
        // Capped at 200dp, so a longer breakdown scrolls inside the list instead of pushing the
        // confirm button down.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .sizeIn(maxHeight = 200.dp),
            contentPadding = PaddingValues(bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            item {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The first row shows the amount without tips, titled with the payment name.
                    ConfirmItemView(
                        checkoutConfirmModel.totalAmountWithoutTips,
                        checkoutConfirmModel.paymentName
                    )

                    // Fee and tip rows appear only for strictly positive values; zero or negative
                    // amounts leave no row.
                    if (checkoutConfirmModel.commissionFee > 0) {
                        // The title fills the common_incl format string with commissionFeeName.
                        ConfirmTipsItemView(
                            checkoutConfirmModel.commissionFee, stringResource(
                                R.string.common_incl, checkoutConfirmModel.commissionFeeName
                            )
                        )
                    }

                    if (checkoutConfirmModel.tips > 0) {
                        ConfirmTipsItemView(
                            checkoutConfirmModel.tips, stringResource(R.string.tips_xiaofei)
                        )
                    }
                }
            }

            // The item content comes from ConfirmDialogContentSingletons and separates the
            // breakdown from the total.
            item(content = ConfirmDialogContentSingletons.dividerItem)

            item {
                // The total uses the same row style as the first breakdown row, with the
                // totalAmount extension as its figure.
                ConfirmItemView(
                    checkoutConfirmModel.totalAmount,
                    stringResource(R.string.common_total)
                )
            }
        }

        // The whole 60dp box is the click target, and it gives no press indication.
        Box(modifier = Modifier
            .padding(top = 20.dp)
            .fillMaxWidth()
            .height(60.dp)
            .background(color = AppColors2.cardBackground(), shape = AppShapes.buttonShape())
            .clickableNoIndication(onClick = {
                if (confirmModel != null) {
                    // With a pending model the click only refreshes. The countdown is not reset
                    // here and continues from its current value.
                    billViewModel.refreshBill()
                } else {
                    // Loading is cleared and the dialog is shown before the payment starts, so that
                    // state is already in place while the payment runs.
                    billViewModel.setLoading(false)
                    billViewModel.setDialogVisible(true)

                    // payRecordViewModel.records is read when the click happens and passed along
                    // with the activity and the displayed model.
                    billViewModel.startOnlinePay(
                        curActivity,
                        payRecordViewModel.records,
                        checkoutConfirmModel
                    )
                }
            }), contentAlignment = Alignment.Center) {
            // The countdown suffix is appended only while a pending model exists and the count is
            // not negative, giving the confirm text followed by, for example, "(7)".
            Text(
                text = stringResource(R.string.common_confirm) + if (confirmModel != null && remainingTime.value >= 0) {
                    "(${remainingTime.value})"
                } else {
                    ""
                },
                style = AppTypography.itemTitle().copy(color = Color.White)
            )
        }
    }
}


/**
 * Lays out one main breakdown line: the title on the left and the formatted amount on the right,
 * both in the itemTitle style with the secondary colour.
 */
@Composable
private fun ConfirmItemView(amount: Long, title: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 左侧标题文本
        Text(
            text = title,
            style = AppTypography.itemTitle().copy(color = AppColors.textSecondary())
        )

        // 右侧金额
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The weighted box takes all width left after the title, so the amount lines up at the
            // end no matter how long the title is.
            Text(
                text = PriceFormatter.formatWithCurrency(
                    amount
                ),
                style = AppTypography.itemTitle().copy(color = AppColors.textSecondary())
            )
        }
    }
}

/**
 * A secondary line for fees and tips: an arrow icon and title on the left and the amount on the
 * right, in the smaller tipsText style with the tertiary colour.
 */
@Composable
private fun ConfirmTipsItemView(amount: Long, title: String) {
    Row(
        modifier = Modifier
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Grouping the icon with the title keeps them 4dp apart, while the outer 12dp spacing
        // separates the group from the amount.
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // 左箭头图标
            Image(
                painter = painterResource(R.drawable.ic_payment_method_arrow),
                contentDescription = null,
                modifier = Modifier
                    .width(20.dp)
                    .height(20.dp)
            )
            // 左侧标题文本
            Text(
                text = title,
                style = AppTypography.tipsText().copy(color = AppColors.textTertiary())
            )
        }


        // 右侧金额
        Box(
            modifier = Modifier.weight(1f),
            contentAlignment = Alignment.CenterEnd
        ) {
            // Formatted the same way as the main rows, so sub-amounts and totals share one
            // currency format.
            Text(
                text = PriceFormatter.formatWithCurrency(amount),
                style = AppTypography.tipsText().copy(color = AppColors.textTertiary())
            )
        }
    }
}
