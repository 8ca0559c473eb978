/*
 * Pages of the customer display during a bill's checkout (PresentationContent picks one from the
 * bill's screen state): the bill to confirm, what is left to pay after a part was paid, and a
 * payment that failed. Sizes go through getScaleValue like the display's other pages.
 */
package com.fensaren.module_checkout.ui.view.screen2

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.ext.clickableNoIndication
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.model.getPayable
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_crm.CRMViewModel
import com.fensaren.module_checkout.model.getTipsAmount
import theme.AppColorSet
import theme.AppColors2

/**
 * The price confirmation: the bill on screen as the customer sees it, with the tips and the card
 * fee of the checkout being confirmed (the bill's own tips while none is).
 */
@Composable
fun Screen2ConfirmCheckout(billViewModel: BillViewModel, state: BillScreenState) {
    val confirm = billViewModel.confirmModel
    Screen2Bill(
        billViewModel,
        state,
        tips = confirm?.tips ?: billViewModel.currentBill().tipsAmount.value,
        fee = confirm?.commissionFee ?: 0L,
    )
}

/** A part of the bill was paid: what was paid so far and what is still due. */
@Composable
fun Screen2ContinuePay(billViewModel: BillViewModel) {
    val bill = billViewModel.currentBill()
    val paid = bill.paymentInfoList.orEmpty().sumOf { it.amount + it.tipsAmount }
    val due = bill.getPayable(billViewModel.isCardPriceSelected()).value
    Screen2Page {
        Screen2LabelAmount(stringResource(R.string.cds_paid_amount), paid)
        Spacer(modifier = Modifier.height(getScaleValue(60).dp))
        Screen2LabelAmount(stringResource(R.string.cds_amount_due), due, amountSize = 60)
    }
}

/**
 * A payment failed: why ([message]), a retry button while the payment can be retried (labelled
 * [retryMessage]) and a button to pay another way.
 */
@Composable
fun Screen2PayFail(
    action: () -> Unit,
    outsidePaymentAction: () -> Unit,
    retryMessage: String,
    isRetryable: Boolean,
    message: String,
) {
    Screen2Page {
        Image(
            painter = painterResource(R.drawable.ic_payment_fail),
            contentDescription = null,
            modifier = Modifier.size(getScaleValue(200).dp)
        )
        Spacer(modifier = Modifier.height(getScaleValue(40).dp))
        Text(
            text = stringResource(R.string.pay_failed),
            color = AppColorSet.getPrimaryTextColor(),
            fontSize = getScaleValue(40).sp,
            fontWeight = FontWeight.SemiBold,
        )
        if (message.isNotEmpty()) {
            Spacer(modifier = Modifier.height(getScaleValue(20).dp))
            Text(
                text = message,
                color = AppColorSet.getSecondaryTextColor(),
                fontSize = getScaleValue(24).sp,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(horizontal = getScaleValue(80).dp)
            )
        }
        Spacer(modifier = Modifier.height(getScaleValue(60).dp))
        Row(horizontalArrangement = Arrangement.spacedBy(getScaleValue(24).dp)) {
            Screen2PayFailButton(stringResource(R.string.change_payment_method), primary = !isRetryable, onClick = outsidePaymentAction)
            if (isRetryable) {
                Screen2PayFailButton(retryMessage, primary = true, onClick = action)
            }
        }
    }
}

@Composable
private fun Screen2PayFailButton(text: String, primary: Boolean, onClick: () -> Unit) {
    Box(
        modifier = Modifier
            .width(getScaleValue(280).dp)
            .height(getScaleValue(72).dp)
            .background(
                if (primary) AppColors2.primary() else AppColors2.neutral(),
                RoundedCornerShape(getScaleValue(8).dp)
            )
            .clickableNoIndication(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color.White,
            fontSize = getScaleValue(28).sp,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/** The customer is asked for a tip: what the bill comes to and the tips on it so far. */
@Composable
fun Screen2SelectTip(billViewModel: BillViewModel) {
    val bill = billViewModel.currentBill()
    val isCardPrice = billViewModel.isCardPriceSelected()
    Screen2Page {
        Screen2LabelAmount(stringResource(R.string.cds_amount_due), bill.getPayable(isCardPrice).value)
        Spacer(modifier = Modifier.height(getScaleValue(20).dp))
        Screen2LabelAmount(stringResource(R.string.cds_add_tip), bill.getTipsAmount(isCardPrice).value)
    }
}

/** After the payment: the bill's customer (the one chosen on the bill, else CRM's) with their balance and points. */
@Composable
fun Screen2BillSuccessAction(billViewModel: BillViewModel, crmViewModel: CRMViewModel) {
    val customer = billViewModel.customerHolder.state.value ?: crmViewModel.getPageState()?.customerState?.value
    Screen2Page {
        Text(
            text = stringResource(R.string.cds_payment_success),
            color = AppColorSet.getPrimaryTextColor(),
            fontSize = getScaleValue(40).sp,
            fontWeight = FontWeight.SemiBold,
        )
        if (customer != null) {
            Spacer(modifier = Modifier.height(getScaleValue(40).dp))
            Text(
                text = stringResource(R.string.screen2_balance) + ": " + PriceFormatter.formatCurrency(customer.wallet ?: 0L) +
                    "    " + stringResource(R.string.screen2_points) + ": " + customer.point_count,
                color = AppColorSet.getSecondaryTextColor(),
                fontSize = getScaleValue(28).sp,
            )
        }
    }
}

/** A page of the display: its content in a column, centred on white. */
@Composable
private fun Screen2Page(content: @Composable ColumnScope.() -> Unit) = Column(
    modifier = Modifier.fillMaxSize().background(Color.White),
    verticalArrangement = Arrangement.Center,
    horizontalAlignment = Alignment.CenterHorizontally,
    content = content,
)

/** A label over its amount, as the checkout pages of the display show them. */
@Composable
private fun Screen2LabelAmount(label: String, amount: Long, amountSize: Int = 48) {
    Text(text = label, color = AppColorSet.getSecondaryTextColor(), fontSize = getScaleValue(32).sp)
    Spacer(modifier = Modifier.height(getScaleValue(20).dp))
    Text(
        text = PriceFormatter.formatCurrency(amount),
        color = AppColorSet.getPrimaryTextColor(),
        fontSize = getScaleValue(amountSize).sp,
        fontWeight = FontWeight.SemiBold,
    )
}
