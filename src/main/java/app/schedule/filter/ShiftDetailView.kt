/*
 * Renders a scrollable report for one shift from a ShiftInfoItemModel as a fixed stack of
 * sections: summary, tips, transactions, cash drawer, payments, card tip audit, card breakdown and
 * refunds. A section draws nothing when its part of the model is missing. Rows with a detail link
 * put values such as loading and shiftId on a list view model obtained with viewModel(). The list
 * dialogs are composed after the scrolling column. A help icon on the tax row sets
 * ShiftViewModel's last-page flag, and that flag shows a tax tip dialog until it is confirmed,
 * cancelled or dismissed. Every row goes through one of two row composables, which keep values
 * lined up by reserving a fixed column on the right.
 */
package app.schedule.filter

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.change_schedule.model.PaxCheckoutCardInfoModel
import com.fensaren.data.change_schedule.model.PaxCheckoutSummaryModel
import com.fensaren.data.change_schedule.model.PayAmountInfo
import com.fensaren.data.change_schedule.model.RefundInfo
import com.fensaren.data.change_schedule.model.ShiftInfoItemModel
import com.fensaren.data.change_schedule.model.Summary
import com.fensaren.data.change_schedule.model.isFeeV2
import com.fensaren.module_common.ui.view.ButtonArrangement
import com.fensaren.module_home.change_schedule.detail.CategoryListViewModel
import com.fensaren.module_home.change_schedule.detail.PaxCheckoutListViewModel
import com.fensaren.module_home.change_schedule.detail.ProductListViewModel
import com.fensaren.module_home.change_schedule.detail.TopUpListViewModel
import com.fensaren.module_home.change_schedule.discount.DiscountListViewModel
import com.fensaren.module_home.change_schedule.money.MoneyOperateListViewModel
import com.fensaren.module_home.change_schedule.tips.TipsListViewModel
import com.fensaren.module_home.change_schedule.view_model.ShiftViewModel

import app.ext.clickableNoIndication
import app.ext.clickableNoIndicationPreventQuick
import app.pricing.PaymentChannels.getPayChannelLabel
import app.common.util.PriceFormatter
import changeschedule.OrderCategoryListDialog
import changeschedule.OrderProductListDialog
import changeschedule.PaxCheckoutListDialog
import changeschedule.TopUpListDialog
import discount.dialog.DiscountListDialog
import app.cashdrawer.ui.MoneyOperateListDialog
import app.tips.ui.TipsListDialog
import theme.bodyTextStyle
import theme.highlightColor
import theme.labelTextStyle
import theme.linkColor
import theme.subtitleTextStyle
import theme.textPrimaryColor
import theme.textSecondaryColor
import theme.titleTextStyle
import ui.common.commonDialog
import ui.common.CommonDashDivider
import kotlin.math.abs

/**
 * buttonPadding is applied before fillMaxSize and verticalScroll, so it shrinks the scroll
 * viewport and content stops above the buttons. The 24 dp horizontal padding comes after the
 * scroll, so it applies inside the scrolled content. isCurrentShift is passed on only to the cash
 * drawer section.
 */
@Composable
fun ShiftDetailView(shiftInfoItemModel: ShiftInfoItemModel, buttonPadding: Dp, isCurrentShift: Boolean = true) {
    val shiftViewModel: ShiftViewModel = viewModel()
    val scrollState = rememberScrollState()
    Column(
        Modifier
            .padding(bottom = buttonPadding)
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(start = 24.dp, end = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // isFeeV2 picks which summary layout is drawn. Both receive the shift id;
        // SummaryDetailView uses it for its discount detail link.
        if (shiftInfoItemModel.isFeeV2()) {
            FeeV2SummaryDetailView(shiftInfoItemModel.id, shiftInfoItemModel.summary)
        } else {
            SummaryDetailView(shiftInfoItemModel.id, shiftInfoItemModel.summary)
        }
        // Tips and transactions take the whole model because they need the shift id, and tips also
        // reads its item list.
        TipsDetailView(shiftInfoItemModel)
        TransactionDetailView(shiftInfoItemModel)
        // The cash drawer section is left out whenever canSyncShifts() returns true.
        if (!shiftViewModel.canSyncShifts()) {
            CashDrawerDetailView(shiftInfoItemModel, isCurrentShift)
        }
        PaymentDetailView(shiftInfoItemModel.payAmountInfo)
        PaxCheckoutSummaryView(shiftInfoItemModel.id, shiftInfoItemModel.pax_checkout_summary)
        PaxCheckoutCardInfoView(shiftInfoItemModel.pax_checkout_card_infos)
        RefundDetailView(shiftInfoItemModel.refundInfo)
    }
    // These dialogs are composed outside the scrolling column, after every section. Only
    // TipsListDialog takes the shift model; the others take no arguments.
    OrderProductListDialog()
    OrderCategoryListDialog()
    PaxCheckoutListDialog()
    MoneyOperateListDialog()
    TipsListDialog(shiftInfoItemModel)
    DiscountListDialog()
    TopUpListDialog()

    // The dialog is visible while isLastPage() is true. Confirm, cancel and dismiss all clear the
    // flag, so any of them closes it.
    commonDialog(
        visible = shiftViewModel.isLastPage(),
        title = stringResource(com.fensaren.module_home.R.string.common_shift_tax_tips),
        confirmText = stringResource(com.fensaren.module_home.R.string.got_it),
        arrangement = ButtonArrangement.Single,
        onConfirm = { shiftViewModel.setLastPage(false) },
        onCancel = { shiftViewModel.setLastPage(false) },
        onDismissRequest = { shiftViewModel.setLastPage(false) },
    )
}

/**
 * Draws one row per PayAmountInfo. The label comes from getPayChannelLabel using the channel,
 * sub-channel and payment form, and a null payChannel is passed as an empty string. A null or
 * empty list draws nothing, not even the title or divider.
 */
@Composable
fun PaymentDetailView(payAmountInfo: List<PayAmountInfo>?) {
    payAmountInfo?.let {
        if (it.isNotEmpty()) {
            ShiftDetailTitleView(stringResource(com.fensaren.module_home.R.string.print_payment_report),
                stringResource(com.fensaren.module_home.R.string.shift_change_amount_deducted)
            )
            Spacer(modifier = Modifier.height(12.dp))
            it.forEach {
                ShiftDetailItemView(
                    getPayChannelLabel(it.payChannel.orEmpty(), it.pay_sub_channel, it.payment_form),
                    PriceFormatter.formatWithCurrency(it.amount)
                )
            }
            CommonDashDivider(Modifier.padding(bottom = 24.dp))
        }
    }
}

/**
 * 退款详情
 */
@Composable
fun RefundDetailView(refundInfo: List<RefundInfo>?) {
    // Uses the same layout as the payment section but has no subtitle and reads the refund's
    // channel field. A null or empty list draws nothing.
    refundInfo?.let {
        if (it.isNotEmpty()) {
            ShiftDetailTitleView(stringResource(com.fensaren.module_home.R.string.print_refund_report))
            Spacer(modifier = Modifier.height(12.dp))
            it.forEach {
                ShiftDetailItemView(
                    getPayChannelLabel(it.channel.orEmpty(), it.pay_sub_channel, it.payment_form),
                    PriceFormatter.formatWithCurrency(it.amount)
                )
            }
            CommonDashDivider(Modifier.padding(bottom = 24.dp))
        }
    }
}

@Composable
fun PaxCheckoutCardInfoView(paxCheckoutCardInfos: List<PaxCheckoutCardInfoModel>?) {
    // Each card entry becomes a row of its name (an empty string when null) and its formatted
    // amount. A null or empty list draws nothing.
    paxCheckoutCardInfos?.let {
        if (it.isNotEmpty()) {
            ShiftDetailTitleView(stringResource(com.fensaren.module_home.R.string.shift_op_credit_card_breakdown))
            Spacer(modifier = Modifier.height(12.dp))
            it.forEach {
                ShiftDetailItemView(
                    it.name.orEmpty(),
                    PriceFormatter.formatWithCurrency(it.amount)
                )
            }
            CommonDashDivider(Modifier.padding(bottom = 24.dp))
        }
    }
}

@Composable
fun PaxCheckoutSummaryView(shiftId: String, paxCheckoutSummaryModel: PaxCheckoutSummaryModel?) {
    // The section appears only when a summary exists and its total is positive. A zero or negative
    // total also hides the subtotal and tips rows. The view model is requested inside this branch,
    // so it is obtained only when the section shows.
    if (paxCheckoutSummaryModel != null && paxCheckoutSummaryModel.total > 0L) {
        val paxCheckoutListViewModel: PaxCheckoutListViewModel = viewModel()
        ShiftDetailTitleView(stringResource(com.fensaren.module_home.R.string.shift_op_credit_tip_audit))
        Spacer(modifier = Modifier.height(12.dp))
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.subtotal),
            PriceFormatter.formatWithCurrency(paxCheckoutSummaryModel.sub_total)
        )
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.tips_xiaofei),
            PriceFormatter.formatWithCurrency(paxCheckoutSummaryModel.tips_total)
        )
        // The total row always carries a detail link. Tapping it sets loading and then this
        // shift's id on PaxCheckoutListViewModel.
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.common_total),
            PriceFormatter.formatWithCurrency(paxCheckoutSummaryModel.total),
            showDetail = true,
            onClick = {
                paxCheckoutListViewModel.loading = true
                paxCheckoutListViewModel.shiftId = shiftId
            }
        )
        CommonDashDivider(Modifier.padding(bottom = 24.dp))
    }
}

@Composable
fun SummaryDetailView(shiftId: String, summary: Summary?) {
    // Both view models are requested before the null check, so they are obtained even when summary
    // is null.
    val shiftViewModel: ShiftViewModel = viewModel()
    val discountListViewModel: DiscountListViewModel = viewModel()
    summary?.let {
        ShiftDetailTitleView(stringResource(com.fensaren.module_home.R.string.print_summary),
            stringResource(com.fensaren.module_home.R.string.shift_summary_subtitle)
        )
        // The product total's value starts with a single space, while the deduction rows below
        // start with "- ".
        ShiftDetailItemView(
            name = stringResource(com.fensaren.module_home.R.string.print_total_product_amount),
            value = " " + PriceFormatter.formatWithCurrency(it.dishesTotalAmount),
            modifier = Modifier.padding(top = 12.dp)
        )
        // Each special discount gets its own deduction row, named through the
        // pay_discount_name_amount format with the discount's name. A null amount shows as zero.
        it.special_discounts?.forEach {
            ShiftDetailItemView(
                name = StringUtils.getString(com.fensaren.module_home.R.string.pay_discount_name_amount, it.name),
                value = "- " + PriceFormatter.formatWithCurrency(it.amount ?: 0L)
            )
        }
        // The order discount row links to details only when the discount is positive. Tapping it
        // sets isLoading and shiftId on DiscountListViewModel.
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.pay_order_discount_amount),
            "- " + PriceFormatter.formatWithCurrency(it.discountAmount),
            showDetail = it.discountAmount > 0,
            onClick = {
                discountListViewModel.isLoading = true
                discountListViewModel.shiftId = shiftId
            }
        )
        // Tax lines with a zero or negative amount are skipped. The same positive-only rule
        // applies to the service fee, packing fee, additional costs, vouchers and commission
        // below. The temporary charge row always shows, even at zero.
        it.dishes_taxes?.forEach {
            if (it.amount > 0) {
                ShiftDetailItemView(
                    it.name.orEmpty(), PriceFormatter.formatWithCurrency(it.amount)
                )
            }
        }

        it.service_fee?.apply {
            if ((amount ?: 0) > 0) {
                ShiftDetailItemView(
                    stringResource(com.fensaren.module_home.R.string.common_service_fee_no_tax),
                    PriceFormatter.formatWithCurrency(amount ?: 0)
                )
            }
        }

        it.package_fee?.let {
            if (it > 0) {
                ShiftDetailItemView(
                    stringResource(com.fensaren.module_home.R.string.common_packing_fee),
                    PriceFormatter.formatWithCurrency(it)
                )
            }
        }
        it.additional_costs_amount?.let {
            if (it > 0) {
                ShiftDetailItemView(
                    stringResource(com.fensaren.module_home.R.string.new_fee_additional_charge),
                    PriceFormatter.formatWithCurrency(it)
                )
            }
        }
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.common_temporary_charge),
            PriceFormatter.formatWithCurrency(it.temporary_charge_amount)
        )
        it.coupon_total_amount?.let { amount ->
            if (amount > 0) {
                ShiftDetailItemView(
                    stringResource(com.fensaren.module_home.R.string.voucher_total),
                    PriceFormatter.formatWithCurrency(amount)
                )
            }
        }
        it.commission_fee_amount?.let { amount ->
            if (amount > 0) {
                ShiftDetailItemView(
                    stringResource(com.fensaren.module_home.R.string.print_commission_fee),
                    PriceFormatter.formatWithCurrency(amount)
                )
            }
        }

        // The round-down sign is flipped for display. A total of -5 shows as "+ " and the
        // formatted 5, a total of 5 shows as "- " and the formatted 5, and zero hides the row.
        if (it.round_down_total_amount != 0L) {
            ShiftDetailItemView(
                stringResource(com.fensaren.module_home.R.string.common_round_down),
                if (it.round_down_total_amount < 0L)
                    "+ " + PriceFormatter.formatWithCurrency(abs(it.round_down_total_amount)) else
                    "- " + PriceFormatter.formatWithCurrency(abs(it.round_down_total_amount))
            )
        }

        // This divider separates the itemised lines from the totals below. The totals use the
        // indent layout, which joins name and value in one right-aligned text.
        CommonDashDivider(Modifier.padding(bottom = 24.dp))

        it.sub_total?.let {
            ShiftDetailItemView(
                name = stringResource(com.fensaren.module_home.R.string.print_report_sub_total),
                value = PriceFormatter.formatWithCurrency(it),
                indent = true
            )
        }
        // Payable tax follows the same flipped sign rule as round-down and is hidden at zero. Its
        // help icon sets the last-page flag that opens the tax tip dialog in ShiftDetailView.
        it.payable_tax?.let {
            if (it != 0L) {
                ShiftDetailItemWithInfoView(
                    name = stringResource(com.fensaren.module_home.R.string.common_tax_amount),
                    value = if (it < 0)
                        "+ " + PriceFormatter.formatWithCurrency(abs(it)) else
                        "- " + PriceFormatter.formatWithCurrency(abs(it)),
                    onHelpClick = {
                        shiftViewModel.setLastPage(true)
                    }
                )
            }
        }
        // The refund amount always shows with a "- " prefix in front of the formatted value.
        ShiftDetailItemView(
            name = stringResource(com.fensaren.module_home.R.string.shift_refund_amount),
            value = "- " + PriceFormatter.formatWithCurrency(it.refundAmount),
            indent = true
        )
        // Net sales keep their real sign. A non-negative value prints plainly, and -250 prints as
        // "- " followed by the formatted 250. The row uses the highlight colour.
        ShiftDetailItemView(
            name = stringResource(com.fensaren.module_home.R.string.print_actual_sales),
            value = if (it.netSales >= 0)
                PriceFormatter.formatWithCurrency(it.netSales) else
                "- " + PriceFormatter.formatWithCurrency(abs(it.netSales)),
            color = highlightColor(),
            indent = true
        )

        CommonDashDivider(Modifier.padding(bottom = 24.dp))
    }
}

@Composable
fun TipsDetailView(shiftInfoItemModel: ShiftInfoItemModel) {
    // The section draws only when PriceFormatter.symbolPrefix is true or the tip total is
    // non-zero; a null tips or tips_total counts as zero. Otherwise the function returns before
    // TipsListViewModel is requested. Even when this check passes, a null tips draws nothing.
    if (PriceFormatter.symbolPrefix || (shiftInfoItemModel.tips?.tips_total ?: 0L) != 0L) {
    } else {
        return
    }
    val tipsListViewModel: TipsListViewModel = viewModel()
    shiftInfoItemModel.tips?.let {
        ShiftDetailTitleView(stringResource(com.fensaren.module_home.R.string.tips_tips))
        Spacer(Modifier.height(12.dp))
        // The tip count row appears only when cash_tips is non-null. It shows the size of
        // tips_items, or 0 when that list is null.
        it.cash_tips?.let {
            ShiftDetailItemView(
                stringResource(com.fensaren.module_home.R.string.number_tips), (shiftInfoItemModel.tips?.tips_items?.size
                    ?: 0).toString()
            )
        }
        // Cash, third-party and other tips show whenever they are non-null, zero included.
        // Gratuity shows only when positive.
        it.cash_tips?.let {
            ShiftDetailItemView(
                name = stringResource(com.fensaren.module_home.R.string.tips_cash_tips),
                value = PriceFormatter.formatWithCurrency(it)
            )
        }
        it.third_party_payment_tips?.let {
            ShiftDetailItemView(
                name = stringResource(com.fensaren.module_home.R.string.tips_third_party_payment_tips),
                value = PriceFormatter.formatWithCurrency(it)
            )
        }
        it.non_cash_tips?.let {
            ShiftDetailItemView(
                name = stringResource(com.fensaren.module_home.R.string.tips_other_tips),
                value = PriceFormatter.formatWithCurrency(it)
            )
        }
        it.gratuity?.let {
            if (it > 0) {
                ShiftDetailItemView(
                    name = stringResource(com.fensaren.module_home.R.string.new_print_gratuity_amount),
                    value = PriceFormatter.formatWithCurrency(it)
                )
            }
        }
        it.tips_total?.let {
            ShiftDetailItemView(
                name = stringResource(com.fensaren.module_home.R.string.tips_total_tips),
                value = PriceFormatter.formatWithCurrency(it)
            )
        }
        CommonDashDivider(Modifier.padding(bottom = 24.dp))
    }
}

@Composable
fun TransactionDetailView(shiftInfoItemModel: ShiftInfoItemModel) {
    // All three list view models are requested before the null check on transaction, so they are
    // obtained even when there is no transaction data.
    val productListViewModel: ProductListViewModel = viewModel()
    val orderCategoryListViewModel: CategoryListViewModel = viewModel()
    val topUpListViewModel: TopUpListViewModel = viewModel()

    shiftInfoItemModel.transaction?.let {
        ShiftDetailTitleView(stringResource(com.fensaren.module_home.R.string.print_transactions))
        // The checkout count and the other counts in this section print as plain numbers through
        // toString, not as currency.
        ShiftDetailItemView(
            name = stringResource(com.fensaren.module_home.R.string.shift_checked_out),
            value = it.checkout_Times.toString(),
            modifier = Modifier.padding(top = 12.dp)
        )
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.print_average_income_value),
            PriceFormatter.formatWithCurrency(it.averageIncome)
        )
        // The category row links to details only for a non-zero count. Tapping it sets isLoading,
        // shiftId and isPaid = true on CategoryListViewModel.
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.shift_op_sold_categories),
            it.soldCategoryNumber.toString(),
            showDetail = it.soldCategoryNumber != 0,
            onClick = {
                orderCategoryListViewModel.isLoading = true
                orderCategoryListViewModel.shiftId = shiftInfoItemModel.id
                orderCategoryListViewModel.isPaid = true
            }
        )
        // The sold and refunded product rows share ProductListViewModel and differ only in the
        // paid flag: true here, false on the refunded-products row.
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.shift_sold_products),
            it.soldDishesNumber.toString(),
            showDetail = it.soldDishesNumber != 0,
            onClick = {
                productListViewModel.loading = true
                productListViewModel.shiftId = shiftInfoItemModel.id
                productListViewModel.paid = true
            }
        )

        // The refund count row never has a detail link.
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.print_refund_amount),
            it.refundTimes.toString()
        )
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.shift_refund_products),
            it.refundDishesNumber.toString(),
            showDetail = it.refundDishesNumber != 0,
            onClick = {
                productListViewModel.loading = true
                productListViewModel.shiftId = shiftInfoItemModel.id
                productListViewModel.paid = false
            }
        )
        // The top-up row appears only for a positive amount. When shown, it always links to
        // TopUpListViewModel for this shift.
        it.topUpAmount?.let {
            if (it > 0) {
                ShiftDetailItemView(
                    name = stringResource(com.fensaren.module_home.R.string.reload_reload),
                    value = PriceFormatter.formatWithCurrency(it),
                    showDetail = true,
                    onClick = {
                        topUpListViewModel.isLoading = true
                        topUpListViewModel.shiftId = shiftInfoItemModel.id
                    }
                )
            }
        }
        CommonDashDivider(Modifier.padding(bottom = 24.dp))
    }
}

@Composable
fun CashDrawerDetailView(shiftInfoItemModel: ShiftInfoItemModel, isCurrentShift: Boolean) {
    // The view model is requested before the null check, so it is obtained even without a cash
    // drawer summary.
    val moneyOperateListViewModel: MoneyOperateListViewModel = viewModel()
    shiftInfoItemModel.cashDrawerSummary?.let {
        ShiftDetailTitleView(stringResource(com.fensaren.module_home.R.string.print_cash_drawer_report))
        ShiftDetailItemView(
            name = stringResource(com.fensaren.module_home.R.string.print_start_cash),
            value = PriceFormatter.formatWithCurrency(it.startCash),
            modifier = Modifier.padding(top = 12.dp)
        )
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.print_order_income),
            PriceFormatter.formatWithCurrency(it.orderIncome)
        )
        // Pay-in and pay-out both use MoneyOperateListViewModel and differ only in payin. Each tap
        // also copies the shift's start and end times, with 0 used when either is null. The link
        // shows only for a non-zero amount.
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.shift_cash_pay_in),
            PriceFormatter.formatWithCurrency(it.payIn),
            showDetail = it.payIn != 0L,
            onClick = {
                moneyOperateListViewModel.loading = true
                moneyOperateListViewModel.shiftId = shiftInfoItemModel.id
                moneyOperateListViewModel.payin = true
                moneyOperateListViewModel.startAt = shiftInfoItemModel.startTime ?: 0L
                moneyOperateListViewModel.endAt = shiftInfoItemModel.endTime ?: 0L
            }
        )
        // Refund and pay-out always display "- " before the formatted amount, whatever its sign.
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.print_refund),
            "- " + PriceFormatter.formatWithCurrency(it.refundAmount)
        )
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.shift_cash_pay_out),
            "- " + PriceFormatter.formatWithCurrency(it.payOut),
            showDetail = it.payOut != 0L,
            onClick = {
                moneyOperateListViewModel.loading = true
                moneyOperateListViewModel.shiftId = shiftInfoItemModel.id
                moneyOperateListViewModel.payin = false
                moneyOperateListViewModel.startAt = shiftInfoItemModel.startTime ?: 0L
                moneyOperateListViewModel.endAt = shiftInfoItemModel.endTime ?: 0L
            }
        )
        // Cash top-up shows only when positive.
        it.topUpCash?.let { amount ->
            if (amount > 0) {
                ShiftDetailItemView(
                    stringResource(com.fensaren.module_home.R.string.reload_cash),
                    PriceFormatter.formatWithCurrency(amount)
                )
            }
        }
        // Expected cash keeps its sign. For example, -300 displays as "- " followed by the
        // formatted 300.
        ShiftDetailItemView(
            stringResource(com.fensaren.module_home.R.string.shift_end_expect_cash),
            if (it.expectedCash >= 0L)
                PriceFormatter.formatWithCurrency(it.expectedCash) else
                "- " + PriceFormatter.formatWithCurrency(abs(it.expectedCash))
        )
        // The counted cash is only shown for past shifts or once the current shift has ended
        if (!isCurrentShift || shiftInfoItemModel.is_end) {
            ShiftDetailItemView(
                stringResource(com.fensaren.module_home.R.string.shift_end_actual_cash),
                PriceFormatter.formatWithCurrency(it.actualEndCash)
            )
            // Over and short rows appear only when non-zero, inside the counted-cash branch. They
            // show the formatted value with no sign prefix.
            if (it.overCash != 0L) {
                ShiftDetailItemView(
                    stringResource(com.fensaren.module_home.R.string.shift_end_over),
                    PriceFormatter.formatWithCurrency(it.overCash)
                )
            }
            if (it.shortCash != 0L) {
                ShiftDetailItemView(
                    stringResource(com.fensaren.module_home.R.string.shift_end_short),
                    PriceFormatter.formatWithCurrency(it.shortCash)
                )
            }
        }
        CommonDashDivider(Modifier.padding(bottom = 24.dp))
    }
}

@Composable
fun ShiftDetailTitleView(title: String, subtitle: String = "") {
    // The title sits above an optional subtitle, 8 dp apart. With an empty subtitle, the default,
    // only the title is drawn.
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            title,
            style = titleTextStyle().copy(color = textPrimaryColor())
        )
        if (subtitle.isNotEmpty()) {
            Text(
                subtitle,
                style = subtitleTextStyle().copy(color = textSecondaryColor()),
                textAlign = TextAlign.Start
            )
        }
    }
}

/**
 * This row variant places a help icon next to the name. The leading weighted spacer pushes the
 * name, icon and value to the right end. The icon's click has no visual indication and simply
 * calls onHelpClick.
 */
@Composable
fun ShiftDetailItemWithInfoView(
    name: String,
    value: String,
    modifier: Modifier = Modifier,
    color: Color = textPrimaryColor(),
    onHelpClick: () -> Unit = {},
) {
    Row(
        modifier = modifier
            .padding(bottom = 16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Spacer(Modifier.weight(1f))
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp, alignment = Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = name,
                modifier = Modifier,
                style = bodyTextStyle().copy(color = color)
            )
            Image(
                painter = painterResource(com.fensaren.module_home.R.drawable.ic_help_btn),
                contentDescription = null,
                modifier = Modifier.clickableNoIndication {
                    onHelpClick()
                }
            )
        }
        // Five leading spaces separate the value from the help icon.
        Text(
            text = "     " + value,
            modifier = Modifier,
            style = bodyTextStyle().copy(color = color),
            textAlign = TextAlign.End
        )
        // Same width as the detail link column of ShiftDetailItemView
        Spacer(
            Modifier.width(198.dp)
        )
    }
}

/**
 * The standard row holds a name with weight 2, a right-aligned value with weight 1, and a 198 dp
 * column for either the detail link or an empty spacer. With indent, the name column is dropped
 * and the name and value are joined with five spaces into the single right-aligned text. bold
 * applies to both texts.
 */
@Composable
fun ShiftDetailItemView(
    name: String,
    value: String,
    modifier: Modifier = Modifier,
    color: Color = textPrimaryColor(),
    indent: Boolean = false,
    showDetail: Boolean = false,
    bold: Boolean = false,
    onClick: () -> Unit = {},
) {
    Row(
        modifier = modifier
            .padding(bottom = 16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // ShiftViewModel is requested in every row. While isQueued() is true, the whole 198 dp
        // column (link or spacer) is left out, so values reach the row's end and no detail link
        // can be tapped.
        val shiftViewModel: ShiftViewModel = viewModel()
        if (!indent) {
            Text(
                text = name,
                modifier = Modifier.weight(2f),
                style = labelTextStyle().copy(color = color).let { if (bold) it.copy(fontWeight = FontWeight.Bold) else it }
            )
        }
        Text(
            text = if (indent) "$name     $value" else value,
            modifier = Modifier.weight(1f),
            style = bodyTextStyle().copy(color = color).let { if (bold) it.copy(fontWeight = FontWeight.Bold) else it },
            textAlign = TextAlign.End
        )
        if (!shiftViewModel.isQueued()) {
            if (showDetail) {
                // The link is 198 dp wide including 16 dp of start padding, uses the link colour,
                // and runs onClick with no visual indication.
                Text(
                    text = stringResource(com.fensaren.module_home.R.string.shift_detail),
                    modifier = Modifier
                        .width(198.dp)
                        .padding(start = 16.dp)
                        .clickableNoIndicationPreventQuick { onClick() },
                    style = bodyTextStyle().copy(color = linkColor()),
                    textAlign = TextAlign.Start
                )
            } else {
                // Keeps the value column aligned with rows that show a detail link
                Spacer(
                    Modifier.width(198.dp)
                )
            }
        }
    }
}
