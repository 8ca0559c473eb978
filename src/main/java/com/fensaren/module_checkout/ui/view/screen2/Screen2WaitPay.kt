/*
 * Builds the secondary-screen view shown while waiting for payment, driven entirely by a
 * BillViewModel. It reads the selected payment method and the checkout confirmation, then works
 * out four things: the amount due, a surcharge breakdown for card payments, an unpaid balance for
 * mixed payments, and whether to use card or cash wording and artwork. These values fill a
 * top-aligned, centred column of text and an image. Spacing and sizes are scaled through
 * getScaleValue.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.model.inputAmount
import com.fensaren.module_checkout.model.totalAmount
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.R
import com.fensaren.module_common.utils.PriceFormatter
import channel.ChannelFormatter
import theme.AppColorSet
import theme.AppColors

import kotlin.math.abs

@Composable
internal fun Screen2WaitPay(billViewModel: BillViewModel) {
    // Pay method
    val selectPayMethod = billViewModel.selectedPaymentState().value
    // This single flag picks the prompt text, the image, and whether the surcharge breakdown can
    // appear.
    val isCardMode = ChannelFormatter.isCardPayment(selectPayMethod?.enum)
    val checkoutConfirm = billViewModel.confirmModel
    // When there is no checkout confirmation, tips, fee and paid amount all fall back to 0, so no
    // surcharge text is built.
    val tips = checkoutConfirm?.tips ?: 0L
    val cfsFee = checkoutConfirm?.commissionFee ?: 0L
    val paidAmount = checkoutConfirm?.inputAmount ?: 0L

    // A negative change (unpaid part) is deducted from the total amount.
    val changeOrUnpaid = checkoutConfirm?.changeOrUnpaid ?: 0L
    // Example: a total of 5000 with changeOrUnpaid of -1200 gives 3800. A change of 0 or more
    // leaves the total as is. A null confirmation gives 0.
    val remainingAmount = if (changeOrUnpaid < 0) {
        (checkoutConfirm?.totalAmount ?: 0L) - abs(changeOrUnpaid)
    } else checkoutConfirm?.totalAmount ?: 0L

    // Falls back to the calculator amount when there is no total
    var totalAmount = billViewModel.selectedPaymentState().value?.calculatorOutputModel?.value?.getAmount() ?: 0L
    // The calculator amount is used only when remainingAmount is exactly 0. For example, remaining
    // 3800 shows 3800, while remaining 0 with a calculator amount of 2500 shows 2500.
    totalAmount = if (remainingAmount == 0L) totalAmount else remainingAmount
    val isMixPayment = billViewModel.currentBill().isMixPayment.value
    val tipStr = (if (tips > 0) "${PriceFormatter.formatCurrency(tips)} ${stringResource(R.string.tips)}" else "")
    val cfsStr = if (cfsFee > 0) "${PriceFormatter.formatCurrency(cfsFee)} ${checkoutConfirm?.commissionFeeName}" else ""
    // True when the tip, the fee, or both are positive, because each string is empty only when its
    // amount is 0 or less.
    val isSurchargeAvailable = !(tipStr.isEmpty() && cfsStr.isEmpty())

    // Example: a payable amount of 10000 with calculator input 6000 gives an unpaid amount of
    // 4000. Input of 12000 is clamped to 0, which hides the row. Outside mixed payment this is
    // always 0.
    val unpaidAmount = if (isMixPayment) {
        val inputAmount = billViewModel.selectedPaymentState().value?.calculatorOutputModel?.value?.getAmount() ?: 0L
        (billViewModel.currentBill().getPayable().value - inputAmount).coerceAtLeast(0L)
    } else 0L

    // Builds text of the form "(paid + fee fee-name + tips-label)", with the fee always before
    // tips. Parts whose amount is not positive are left out. Cash mode, or no surcharge, yields an
    // empty string and no row.
    val paidDetail = if (isCardMode && isSurchargeAvailable) {
        val paymentDetailBuilder = StringBuilder("(${PriceFormatter.formatCurrency(paidAmount)}")
        if (cfsStr.isNotEmpty()) {
            paymentDetailBuilder.append(" + $cfsStr")
        }
        if (tipStr.isNotEmpty()) {
            paymentDetailBuilder.append(" + $tipStr")
        }
        paymentDetailBuilder.append(")").toString()
    } else ""

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Spacer(modifier = Modifier.height(getScaleValue(100).dp))

        Text(
            text = if (isCardMode) stringResource(com.fensaren.module_checkout.R.string.cds_pls_tap_card_tip)
            else stringResource(com.fensaren.module_checkout.R.string.cds_pay_in_cash),
            color = AppColorSet.getPrimaryTextColor(),
            fontSize = getScaleValue(32).sp,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center
        )

        Spacer(modifier = Modifier.height(getScaleValue(40).dp))

        // This font size is not passed through getScaleValue, so it stays fixed while the
        // surrounding text scales.
        Text(
            text = stringResource(com.fensaren.module_checkout.R.string.cds_amount_due),
            color = AppColorSet.getSecondaryTextColor(),
            fontSize = 32.sp,
        )

        Spacer(modifier = Modifier.height(getScaleValue(20).dp))

        Text(
            text = PriceFormatter.formatCurrency(totalAmount),
            color = AppColorSet.getPrimaryTextColor(),
            fontSize = getScaleValue(60).sp,
            fontWeight = FontWeight.SemiBold,
        )

        // Each optional row carries its own spacer, so a hidden row leaves no gap.
        if (paidDetail.isNotEmpty()) {
            Spacer(modifier = Modifier.height(getScaleValue(10).dp))
            Text(
                text = paidDetail,
                color = AppColorSet.getSecondaryTextColor(),
                fontSize = getScaleValue(24).sp,
            )
        }
        // Drawn in the warning colour, and only for a mixed payment whose input falls short of the
        // payable amount.
        if (unpaidAmount > 0) {
            Spacer(modifier = Modifier.height(getScaleValue(10).dp))
            Text(
                text = "${stringResource(R.string.common_unpaid)}: ${PriceFormatter.formatCurrency(unpaidAmount)}",
                color = AppColors.getWarningColor(),
                fontSize = getScaleValue(24).sp,
            )
        }

        Spacer(modifier = Modifier.height(getScaleValue(40).dp))

        // The image is decorative, so contentDescription is null; it switches between card and
        // cash artwork with isCardMode.
        Image(
            painter = painterResource(if (isCardMode) R.drawable.ic_pay_card else R.drawable.ic_pay_cash),
            contentDescription = null,
            modifier = Modifier
                .width(getScaleValue(400).dp)
                .height(getScaleValue(300).dp)
        )
    }
}
