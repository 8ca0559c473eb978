/*
 * Renders the tips section of an order detail screen with Jetpack Compose. TipsInfoView is the
 * entry point: it shows a header with a status badge, then a total line, then one row per tip
 * record, which TipsInfoAmountView draws. Each row works out from the order status and the
 * settled, pre-auth and shift-end flags whether its tip can be edited. Tapping an editable row
 * loads that record into the BillViewModel and CalculatorViewModel obtained through viewModel(),
 * so other composables under the same ViewModelStoreOwner see the selection.
 */
package order.detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.Image
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.detail_v2.OrderDetailTipsModel
import com.fensaren.data.order.model.detail_v2.getTipsPaymentMethodName
import com.fensaren.data.order.model.detail_v2.ext.isNotAllowEditTips
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_checkout.view_model.BillViewModel
import com.fensaren.module_checkout.view_model.CalculatorViewModel
import com.fensaren.module_order_list.R

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import app.events2.HistoryRefreshEvents
import app.format.TimezoneDateManager
import app.ext.clickableNoIndication
import order.detail.view2.PaymentItemView

/**
 * Draws one row per entry of tips.tips_list; a null or empty list draws nothing, and rows are
 * numbered from 1 through position.
 */
@Composable
fun TipsInfoAmountView(orderDetailModel: OrderDetailModel, tips: OrderDetailTipsModel) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so these objects
    // are shared with any other composable that asks for the same type under that owner, not
    // created per row.
    val billViewModel = viewModel<BillViewModel>()
    val calculatorViewModel = viewModel<CalculatorViewModel>()
    tips.tips_list?.forEachIndexed { index, item ->
        val position = index + 1
        // Every flag in the check below uses != true, so a null flag, a null tips_details or a
        // null payment counts as allowing edits; only an explicit true blocks editing.
        val status = orderDetailModel.status
        // Tips can only be entered while neither the order nor the tip record is closed, settled or pre-authorized
        val editable =
            status != "CANCELLED" &&
                    status != "REFUNDED" &&
                    item.is_shift_end != true &&
                    orderDetailModel.getPayment()?.is_settled != true &&
                    item.tips_details?.is_settled != true &&
                    item.tips_details?.is_pre_auth != true &&
                    orderDetailModel.isNotAllowEditTips() != true

        // The whole row is tappable without a ripple, but the tap handler does nothing when
        // editable is false.
        Row(
            Modifier
                .fillMaxWidth()
                .clickableNoIndication(tag = "TipsInfoAmountView") {
                    // All selection fields are written before setLoading(true) and capToMax run,
                    // so anything reacting to them sees the full record for this tap.
                    if (editable) {
                        billViewModel.selectedTip.value = item
                        // A missing record id or bill number is passed on as an empty string
                        // rather than null.
                        billViewModel.setCheckoutRecordId(value = item.checkout_record_id ?: "")
                        billViewModel.setBillNo(value = item.bill_no ?: "")
                        billViewModel.checkoutAmount.value = item.checkout_amount ?: 0L
                        // The payment id comes from the order's last third-party payment entry,
                        // not from the tip record itself.
                        billViewModel.setPaymentId(orderDetailModel.third_party_payment_info_list?.lastOrNull()?.payment_id ?: "")
                        // The tip's own payment_method wins when it is not blank. Otherwise the
                        // first entry of the record's third_party_payment_list is used, and "cash"
                        // when that list is null or empty. For example, a blank method with list
                        // ["card"] gives "card". The !! below holds because isNullOrBlank being
                        // false rules out null.
                        billViewModel.paymentMethod.value =
                            if (item.tips_details?.payment_method.isNullOrBlank())
                                item.third_party_payment_list?.firstOrNull() ?: "cash"
                            else item.tips_details?.payment_method!!
                        // The callback clears itself before emitting the history refresh, so it
                        // fires at most once per installed tap.
                        billViewModel.setRefreshCallback {
                            billViewModel.setRefreshCallback(null)
                            HistoryRefreshEvents.emitRefreshHistoryList()
                        }
                        billViewModel.setLoading(true)
                        // Caps the calculator against the tip already recorded, or 0 when no tip
                        // amount exists yet.
                        calculatorViewModel.capToMax(
                            totalAmount = item.tips_details?.amount ?: 0L,
                            calculate = calculatorViewModel.amountOutput
                        )

                    }
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The left side takes the remaining width through weight(1f), leaving the right column
            // its natural width.
            Row(
                Modifier.weight(1f),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.Top
            ) {
                // The "#n" prefix appears only when there is more than one tip record; a single
                // record shows no number.
                if ((tips.tips_list?.size ?: 0) > 1) {
                    Text(
                        "#${position}",
                        Modifier.defaultMinSize(minWidth = 18.dp),
                        style = AppTypography.body().copy(
                            color = AppColors2.textPrimary()
                        )
                    )
                }
                Column(
                    Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Uses the fully qualified app.order.text.PriceFormatter for amounts, a
                    // different object from the imported app.common.util.PriceFormatter checked in
                    // TipsInfoView.
                    Text(
                        "${StringResourceUtils.getString(R.string.check_out)} ${
                            app.order.text.PriceFormatter.formatPrice(
                                item.checkout_amount ?: 0L
                            )
                        }",
                        Modifier.defaultMinSize(minHeight = 20.dp),
                        style = AppTypography.body().copy(
                            color = AppColors2.textPrimary()
                        )
                    )
                    // A missing staff name still shows the cashier label, followed by nothing.
                    Text(
                        "${StringResourceUtils.getString(R.string.order_cashier)}: ${
                            item.shift_staff_name ?: ""
                        }",
                        style = AppTypography.body().copy(
                            color = AppColors2.textSecondary()
                        )
                    )
                    // The bill number line is omitted entirely when bill_no is null or blank.
                    if (!item.bill_no.isNullOrBlank()) {
                        Text(
                            "${
                                StringResourceUtils.getString(R.string.bill_number_bill_no)
                            }: ${item.bill_no  ?: ""}",
                            style = AppTypography.body().copy(
                                color = AppColors2.textSecondary()
                            )
                        )
                    }
                }
            }
            // The right column stacks the tip amount and payment method above the time the tip was
            // recorded.
            Column(
                verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.End,
                content = {
                    Row(
                        Modifier.defaultMinSize(minHeight = 20.dp),
                        horizontalArrangement = Arrangement.spacedBy(4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Row(horizontalArrangement = Arrangement.spacedBy(2.dp)) {
                            // A null amount falls back to -1 and takes the placeholder branch. An
                            // amount of 0 passes the check and is shown as a formatted zero. For
                            // example, amount = null shows the prompt or "--", while amount = 0
                            // shows the price of zero.
                            if ((item.tips_details?.amount ?: -1L) > -1L) {
                                Text(
                                    app.order.text.PriceFormatter.formatPrice(item.tips_details?.amount ?: 0L),
                                    style = AppTypography.subtitle().copy(
                                        color = AppColors2.textPrimary()
                                    )
                                )
                                // The "/" separator and the method name appear only when
                                // getTipsPaymentMethodName returns non-null for the stored method.
                                item.tips_details?.payment_method.getTipsPaymentMethodName()?.let {
                                    Text(
                                        "/",
                                        Modifier.width(4.dp),
                                        style = AppTypography.body().copy(
                                            color = AppColors2.textSecondary()
                                        )
                                    )
                                    Text(
                                        it,
                                        style = AppTypography.subtitle().copy(
                                            color = AppColors2.textPrimary()
                                        )
                                    )
                                }
                            } else {
                                // Without an amount, an editable record invites entry, and a
                                // locked one shows "--".
                                val title =
                                    if (editable) StringResourceUtils.getString(R.string.tips_please_enter)
                                    else "--"
                                Text(
                                    title,
                                    style = AppTypography.body().copy(
                                        color = AppColors2.textSecondary()
                                    )
                                )
                            }
                        }
                        // The entry icon is drawn only for editable records, matching the rows
                        // that respond to taps.
                        if (editable) {
                            Image(
                                painter = painterResource(R.drawable.ic_tips_enter),
                                contentDescription = null,
                                Modifier.size(20.dp)
                            )
                        }
                    }
                    val recordAt = item.tips_details?.record_at ?: 0L
                    if (recordAt > 0) {
                        // record_at is read as epoch milliseconds and formatted by
                        // TimezoneDateManager. A null, zero or negative value skips formatting.
                        Text(
                            TimezoneDateManager.millisToString(recordAt, "yyyy-MM-dd HH:mm:ss"),
                            style = AppTypography.body().copy(
                                color = AppColors2.textSecondary()
                            )
                        )
                    } else {
                        // Shown when no positive record time exists.
                        Text(
                            "--",
                            style = AppTypography.body().copy(
                                color = AppColors2.textSecondary()
                            )
                        )
                    }
                }
            )
        }
    }
}

// evaluate is true while no tip has been entered yet
@Composable
fun TipsInfoStatusView(evaluate: Boolean) {
    // Draws a small pill-shaped badge; evaluate picks the background, the label and the text color
    // together so the three always agree.
    Box(
        Modifier
            .clip(AppShapes.small())
            .height(24.dp)
            .background(
                when (evaluate) {
                    // evaluate true selects the "not entered" styling, false the "already entered"
                    // styling.
                    true -> AppColors2.tipsNotEnteredBackground()
                    else -> AppColors2.tipsEnteredBackground()
                }
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Text(
            stringResource(
                id = when (evaluate) {
                    // Unlike the other labels in this file, which use
                    // StringResourceUtils.getString, this one is resolved through Compose
                    // stringResource.
                    true -> R.string.tips_not_entered
                    else -> R.string.tips_already_entered
                }
            ),
            Modifier
                .padding(horizontal = 8.dp)
                .align(Alignment.Center),
            style = AppTypography.subtitle().copy(
                color = when (evaluate) {
                    true -> AppColors2.tipsNotEnteredText()
                    else -> AppColors2.tipsEnteredText()
                }
            )
        )
    }
}

/**
 * Draws the total only when there is more than one tip record, since a single record's amount
 * already appears in its own row. A null tips_total is shown as zero.
 */
@Composable
fun TipsInfoTotalView(tips: OrderDetailTipsModel) {
    if ((tips.tips_list?.size ?: 0) > 1) {
        PaymentItemView(
            StringResourceUtils.getString(R.string.tips_total_tips),
            app.order.text.PriceFormatter.formatPrice(tips.tips_total ?: 0L),
            rightStyle = AppTypography.subtitle().copy(
                color = AppColors2.accent()
            )
        )
    }
}

/**
 * Top-level tips section for an order detail; a null order draws nothing.
 */
@Composable
fun TipsInfoView(orderDetail: OrderDetailModel?) {
    // The whole section is skipped when PriceFormatter.isSymbolPrefix() is false, whatever the
    // order holds.
    if (!PriceFormatter.isSymbolPrefix() || orderDetail == null) {
        return
    }
    // The badge's evaluate is true when no record has tips_details. This includes a null tips
    // model or an empty list, so the badge shows "not entered" in those cases too.
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.Start,
        content = {
            Divider(color = AppColors2.divider())
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.CenterVertically,
                content = {
                    Text(
                        StringResourceUtils.getString(R.string.tips_information),
                        style = AppTypography.title().copy(
                            color = AppColors2.textPrimary()
                        )
                    )
                    TipsInfoStatusView(evaluate = orderDetail.tips?.tips_list?.firstOrNull { it.tips_details != null } == null)
                }
            )
            orderDetail.tips?.let {
                // The total line comes before the per-record rows, and both are skipped when the
                // order has no tips model.
                TipsInfoTotalView(it)
            }
            orderDetail.tips?.let {
                // The full order is passed along with its tips because editability and the payment
                // id depend on order-level fields.
                TipsInfoAmountView(orderDetailModel = orderDetail, tips = it)
            }
        }
    )
}
