/*
 * Renders the bill information panel of an order with Jetpack Compose. OrderBillInfoView is the
 * entry point: it draws a title row with optional edit-tips and order-detail buttons, then hands
 * one bill to SingleBill or several to MultipleBill. MultipleBill wraps each bill in a
 * FoldBillView card numbered from 1, and each card's expanded body shows BillView's fee rows
 * followed by transaction info. BillView emits rows in a fixed order from one BillInfoVO, skipping
 * optional charges that are null, empty or rejected by BooleanUtils.hasValue, and always ends with
 * the total. Button taps leave through OrderDetailListener callbacks or a print request on
 * OrderOperationViewModel.
 */
package app.orderlist.cancelinfo

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.data.order.model.detail_v2.PayRecord
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.BillInfoVO
import com.fensaren.module_order_list.common.model.canTipsEnter
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import util.BooleanUtils
import app.format.MoneyFormatter
import app.order.text.PriceFormatter
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import ui.common.CommonDashDivider

@Composable
fun BillView(billInfoVO: BillInfoVO?) {

    // The bill number and product amount rows render unconditionally, even when billInfoVO is
    // null, so the null values go straight to CommonOrderDetailRow and PriceFormatter.
    CommonOrderDetailRow(stringResource(R.string.bill_number_bill_no), billInfoVO?.billNo)
    // The product amount uses the tax-exclusive dish total; taxes get their own rows further down.
    CommonOrderDetailRow(stringResource(R.string.new_fee_product_amount), PriceFormatter.formatPrice(billInfoVO?.dishesTotalExclTax))

    // Discount and coupon rows appear only when hasValue accepts the amount, and both use
    // formatDiscountPrice with true as the second argument.
    if (BooleanUtils.hasValue(billInfoVO?.discountTotal)) {
        CommonOrderDetailRow(stringResource(R.string.discount_total), PriceFormatter.formatDiscountPrice(billInfoVO?.discountTotal, true))
    }

    if (BooleanUtils.hasValue(billInfoVO?.couponTotal)) {
        CommonOrderDetailRow(stringResource(R.string.new_fee_discount_voucher), PriceFormatter.formatDiscountPrice(billInfoVO?.couponTotal, true))
    }

    // With a rate the label gains the percentage directly after the text with no space, e.g. rate
    // 10 gives "<service charge label>(10%)"; without a rate only the formatted amount follows the
    // plain label.
    billInfoVO?.serviceFee?.let { serviceFee ->
        if (serviceFee.rate != null) {
            CommonOrderDetailRow(
                stringResource(R.string.new_fee_service_charge) + "(" + serviceFee.rate + "%)",
                PriceFormatter.formatPrice(serviceFee.amount)
            )
        } else {
            CommonOrderDetailRow(stringResource(R.string.new_fee_service_charge), PriceFormatter.formatPrice(serviceFee.amount))
        }
    }



    // The amount goes through toLong() before the check, so the row shows only when that converted
    // value is above zero; a null gratuity or amount skips the row.
    billInfoVO?.gratuity?.amount?.toLong()?.let { gratuityAmount ->
        if (gratuityAmount > 0) {
            if (billInfoVO?.gratuity?.rate != null) {
                // The rate label follows the same pattern as the service charge, and the printed
                // amount is the Long produced by toLong() above.
                CommonOrderDetailRow(
                    stringResource(R.string.new_print_gratuity_amount) + "(" + billInfoVO.gratuity.rate + "%)",
                    PriceFormatter.formatPrice(gratuityAmount)
                )
            } else {
                CommonOrderDetailRow(stringResource(R.string.new_print_gratuity_amount), PriceFormatter.formatPrice(gratuityAmount))
            }
        }
    }

    billInfoVO?.additionalCostList?.let { additionalCostList ->
        if (additionalCostList.isNotEmpty()) {
            for (additionalCostModel in additionalCostList) {
                var title = additionalCostModel.name
                // Any calculation type other than "fixed_amount" appends its value after a space,
                // e.g. name "Delivery" with value "5%" gives "Delivery (5%)"; fixed amounts or an
                // empty value keep the bare name.
                if (additionalCostModel.calculateMethod.taken_type != "fixed_amount") {
                    if (additionalCostModel.calculateMethod.value.isNotEmpty()) {
                        title = additionalCostModel.name + " (" + additionalCostModel.calculateMethod.value + ")"
                    }
                }
                CommonOrderDetailRow(title, PriceFormatter.formatPrice(additionalCostModel.amount))
            }
        }
    }

    billInfoVO?.temporaryChargeList?.let { temporaryChargeList ->
        if (temporaryChargeList.isNotEmpty()) {
            for (temporaryCharge in temporaryChargeList) {
                // Temporary charges are listed one row per entry under their own names, with no
                // rate suffix.
                CommonOrderDetailRow(temporaryCharge.name, PriceFormatter.formatPrice(temporaryCharge.amount))
            }
        }
    }

    // Packing charge shows only when hasValue accepts packageFee.
    if (BooleanUtils.hasValue(billInfoVO?.packageFee)) {
        CommonOrderDetailRow(stringResource(R.string.new_fee_packing_charge), PriceFormatter.formatPrice(billInfoVO?.packageFee))
    }

    billInfoVO?.taxList?.let { taxList ->
        if (taxList.isNotEmpty()) {
            for (taxModel in taxList) {
                // Every tax row carries its rate, e.g. name "VAT" and rate 8 give "VAT (8%)".
                CommonOrderDetailRow(taxModel.name + " (" + taxModel.rate + "%)", PriceFormatter.formatPrice(taxModel.amount))
            }
        }
    }

    billInfoVO?.commissionFeeList?.let { commissionFeeList ->
        for (commissionFee in commissionFeeList) {
            CommonOrderDetailRow(commissionFee.name, PriceFormatter.formatPrice(commissionFee.amount))
        }
    }

    if (BooleanUtils.hasValue(billInfoVO?.rounding)) {
        val rounding = billInfoVO?.rounding
        // Rounding is shown negated, so a rounding of 2 prints formatPrice(-2) and a rounding of
        // -3 prints formatPrice(3); the !! assumes rounding is non-null once hasValue has passed,
        // and a null here would throw.
        var priceText = PriceFormatter.formatPrice(-rounding!!)
        // A negative rounding becomes a positive displayed value, so the "+" prefix marks it as an
        // added amount, e.g. "+" followed by formatPrice(3).
        if (rounding < 0) {
            priceText = "+$priceText"
        }
        CommonOrderDetailRow(stringResource(R.string.new_fee_rounding), priceText)
    }

    if (BooleanUtils.hasValue(billInfoVO?.cashDiscountTotal)) {
        // Cash discount and cash voucher use formatSignedPrice rather than formatDiscountPrice.
        CommonOrderDetailRow(stringResource(R.string.cash_discount), PriceFormatter.formatSignedPrice(billInfoVO?.cashDiscountTotal))
    }

    if (BooleanUtils.hasValue(billInfoVO?.cashVoucher)) {
        CommonOrderDetailRow(stringResource(R.string.new_fee_cash_voucher), PriceFormatter.formatSignedPrice(billInfoVO?.cashVoucher))
    }

    // The total row is always last and is the only row given true as the third argument.
    CommonOrderDetailRow(stringResource(R.string.total), PriceFormatter.formatPrice(billInfoVO?.total), true)
}


@Composable
fun MultipleBill(billInfoVOs: List<BillInfoVO>) {

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // remember inside FoldBillView is tied to the call position, so collapse state follows
        // list positions rather than particular bills if the list is reordered.
        billInfoVOs.forEachIndexed { index, billInfoVO ->
            // 用户看到的下标从 1 开始
            FoldBillView(billInfoVO, index + 1)
        }
    }
}

@Composable
fun FoldBillView(billInfoVO: BillInfoVO, index: Int) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so cards under
    // the same owner share one OrderOperationViewModel.
    val orderOperationViewModel: OrderOperationViewModel = viewModel()
    // 使用Delegate语法让状态直接管理Boolean值
    var isCollapsedDelegate = remember { mutableStateOf(false) }
    // State starts as false, so every card opens expanded; plain remember drops the state when the
    // card leaves composition.
    var isCollapsed: Boolean by isCollapsedDelegate

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .border(1.dp, AppColors.borderColor(), AppShapes.cardShape())
            .clip(AppShapes.cardShape()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // The whole 48dp header row toggles the collapse state, not just the arrow icon.
        Row(
            modifier = Modifier.fillMaxWidth()
                .height(48.dp)
                .padding(horizontal = 16.dp)
                .clickable { isCollapsed = !isCollapsed },
            horizontalArrangement = Arrangement.spacedBy(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The header reads as the bill label followed by the 1-based index, e.g. "<bill label>
            // 2".
            Text(
                text = stringResource(R.string.bill_number_bill) + " " + index,
                fontSize = 16.sp,
                fontWeight = FontWeight.SemiBold
            )

            // 打标
            OrderRefundTag(billInfoVO.status, 0.dp)

            // 打印按钮
            if (billInfoVO?.orderId != null && billInfoVO.checkoutRecordId != null) {
                // Print appears only when both orderId and checkoutRecordId are non-null.
                Box(modifier = Modifier.border(1.dp, AppColors.accentBorderColor(), AppShapes.smallShape()), contentAlignment = Alignment.TopStart) {
                    Text(
                        text = stringResource(R.string.common_print),
                        modifier = Modifier
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                            .clickable {
                                // Each tap requests printing of exactly one PayRecord built from
                                // this bill's checkout record id.
                                orderOperationViewModel.printAllCheckoutRecord(
                                billInfoVO.orderId,
                                listOf(PayRecord(checkout_record_id = billInfoVO.checkoutRecordId)))
                            },
                        color = AppColors.accentTextColor(),
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }

            // 以下是给 bill 信息折叠使用的
            Text(text = "",
                modifier = Modifier.weight(1f),
            )

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // The total stays in the header, so it is visible even when the card is collapsed.
                Text(
                    text = PriceFormatter.formatPrice(billInfoVO.total),
                    modifier = Modifier.padding(end = 4.dp),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.SemiBold
                )

                // The same ic_extend icon is drawn in both states.
                Image(
                    painter = painterResource(com.fensaren.module_order_list.R.drawable.ic_extend),
                    contentDescription = null,
                    modifier = Modifier.size(20.dp)
                )
            }
        }

        // The body is composed only while expanded, so BillView and transaction info disappear
        // entirely when collapsed.
        if (!isCollapsed) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .border(1.dp, AppColors.borderColor()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    modifier = Modifier.padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Fee rows come first, then a dashed divider, then the bill's transaction
                    // list.
                    BillView(billInfoVO)
                    CommonDashDivider(color = AppColors.borderColor())
                    TransactionInfoView(billInfoVO?.transactionInfoList)
                }
            }
        }
    }
}

/**
 * A single bill is drawn flat, with no card border, collapse toggle, print button or transaction
 * info.
 */
@Composable
fun SingleBill(billInfoVO: BillInfoVO) {

    Column(
        modifier = Modifier
            .fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        BillView(billInfoVO)
    }
}

@Composable
fun OrderBillInfoView(
    billInfoVOs: List<BillInfoVO>?,
    orderDetailListener: OrderDetailListener?=null
) {

    // A null or empty list renders nothing at all, including the panel title.
    if (billInfoVOs == null || billInfoVOs.isEmpty()) {
        return
    }

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            CommonOrderPanelTitle(stringResource(R.string.bill_number_bill_info))
            // action buttons
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Edit tips needs both the list-level canTipsEnter check and
                // MoneyFormatter.isTipsEnable(); the isEmpty test always passes here because empty
                // lists already returned.
                if (!billInfoVOs.isEmpty() && billInfoVOs.canTipsEnter() && MoneyFormatter.isTipsEnable()) {
                    Box(modifier = Modifier.border(1.dp, AppColors.accentBorderColor(), AppShapes.smallShape()), contentAlignment = Alignment.TopStart) {
                        Text(
                            text = stringResource(R.string.edit_tips),
                            modifier = Modifier
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .clickable {
                                    // With no listener the tap does nothing, since the call is
                                    // null-safe.
                                    orderDetailListener?.onSecondaryAction()
                                },
                            color = AppColors.accentTextColor(),
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium
                        )
                    }
                }

                // The order detail button appears only when there are two or more bills and
                // forwards taps to onPrimaryAction.
                if (billInfoVOs.size > 1) {
                    Box(modifier = Modifier.border(1.dp, AppColors2.primaryTextColor(), AppShapes.smallShape()), contentAlignment = Alignment.TopStart) {
                        Text(
                            text = stringResource(R.string.order_detail),
                            modifier = Modifier
                                .padding(horizontal = 8.dp, vertical = 4.dp)
                                .clickable {
                                    orderDetailListener?.onPrimaryAction()
                                },
                            color = AppColors2.primaryTextColor(),
                            fontSize = 12.sp
                        )
                    }
                }
            }
        }

        // Exactly one bill uses the flat layout; two or more use foldable cards.
        if (billInfoVOs.size == 1) {
            SingleBill(billInfoVOs.get(0))
        } else {
            MultipleBill(billInfoVOs)
        }
    }
}
