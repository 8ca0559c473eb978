/*
 * Renders the payment breakdown of a split order as a column of label and amount rows, then the
 * payment list and the shared order-info section. The single composable reads the order's payment
 * and picks which discount figure to show based on whether sale prices include tax. Most fee, tax
 * and adjustment rows appear only when their amount is positive, or non-zero for signed
 * adjustments. The header action asks the view model to load checkout history.
 */
package order.detail.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel

import com.fensaren.data.order.model.CommissionFeeModel
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.data.order.model.ext.getPayment
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderDetailViewModel

import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils

import fee.serviceFeeTextFromModel

import util.BooleanUtils

import order.detail.view2.AppText
import order.detail.view2.PaymentInfoListView
import order.detail.view2.PaymentItemView
import order.detail.view2.SpecialDiscountView

import theme.AppColors2
import theme.AppTypography

import kotlin.math.abs

@Composable
fun OrderDetailSplitFeeInfoView(model: OrderDetailModel) {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so the header
    // action reaches the same view model that other composables in that scope share.
    val viewModel: OrderDetailViewModel = viewModel()
    val payment = model.getPayment()
    val paymentInfo = model.getPayment()

    val checkoutMethod = paymentInfo?.checkout_method
    val currentMetaType = stringResource(R.string.split_order)
    val fareIncludeTax = BooleanUtils.isTrue(model.fare.is_sale_price_inclusive_tax)
    // Tax-inclusive prices show discount_total and tax-exclusive prices show discount_amount. A
    // missing payment or field yields 0, which hides the discount row below.
    val couponTotal = if (fareIncludeTax) (payment?.discount_total ?: 0) else (payment?.discount_amount
        ?: 0)
    val paidServiceFee = payment?.paid_service_fee
    val paidPackageFee = payment?.paid_package_fee

    Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {

        // currentMetaType, the split-order label, is passed here and again to PaymentInfoListView
        // further down.
        AppText(stringResource(R.string.payment_info), currentMetaType, {
            viewModel.loadCheckoutHistory()
        })


        Column(verticalArrangement = Arrangement.spacedBy(16.dp)) {

            // 商品总额
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.products_amount_total),
                right = PriceFormatter.formatWithCurrency(payment?.dishes_paid_amount ?: 0)
            )

            // 当前支付特殊折扣
            SpecialDiscountView(showTotal = true, orderDetailModel = model)

            // Only a strictly positive discount gets a row, prefixed with a dash to mark it as a
            // deduction.
            if (couponTotal > 0) {
                PaymentItemView(
                    left = stringResource(R.string.order_discount_total),
                    right = "— " + PriceFormatter.formatWithCurrency(couponTotal)
                )
            }

            //order_fare_tax
            if (!fareIncludeTax) {
                // Per-item taxes are listed only when prices exclude tax. Each tax with a positive
                // payable_amount gets its own row, using the generic tax label when unnamed. The
                // !! below is reached only after the > 0 test, which fails for null.
                payment?.paid_dishes_taxes?.forEach { item ->
                    if ((item.payable_amount ?: 0) > 0) {
                        //tax
                        PaymentItemView(
                            left = item.name ?: stringResource(R.string.common_tax),
                            right = PriceFormatter.formatWithCurrency(item.payable_amount!!)
                        )
                    }
                }
            }

            // The label comes from serviceFeeTextFromModel using taxability plus the tax rate and
            // name, with empty strings standing in when the tax data is absent.
            if (paidServiceFee != null && (paidServiceFee.amount ?: 0) > 0) {
                val amount = paidServiceFee.amount ?: 0
                PaymentItemView(
                    left = serviceFeeTextFromModel(
                        isTaxable = BooleanUtils.isTrue(paidServiceFee.cal_method?.is_taxable),
                        rate = paidServiceFee.tax?.rate ?: "",
                        name = paidServiceFee.tax?.name ?: ""
                    ),
                    right = PriceFormatter.formatWithCurrency(amount)
                )
            }

            // The packing fee row needs a non-null, positive paid_package_fee.
            if (paidPackageFee != null && paidPackageFee > 0) {
                PaymentItemView(
                    left = stringResource(R.string.print_packing_fee),
                    right = PriceFormatter.formatWithCurrency(paidPackageFee)
                )
            }

            if (payment?.additional_costs_paid_amount != null && payment.additional_costs_paid_amount!! > 0) {
                PaymentItemView(
                    left = StringResourceUtils.getTranslatedString(R.string.extra_charge_total),
                    right = PriceFormatter.formatWithCurrency(payment.additional_costs_paid_amount!!)
                )
            }

            if (payment?.temporary_charge_amount != null && payment.temporary_charge_amount!! > 0) {
                PaymentItemView(
                    left = stringResource(R.string.common_temporary_charge),
                    right = PriceFormatter.formatWithCurrency(payment.temporary_charge_amount!!)
                )
            }

            // Commission fees are merged by name and their amounts summed. For example, two
            // "Delivery" entries of 300 and 200 render one row of 500. Rows follow each name's
            // first appearance, and zero totals are not filtered out.
            model.fare.commission_fee_list?.groupBy { it.name }?.map { item ->
                CommissionFeeModel(item.value.sumOf { it.amount }, item.key)
            }?.forEach {
                PaymentItemView(
                    left = it.name,
                    right = PriceFormatter.formatWithCurrency(it.amount)
                )
            }

            // Vouchers are shown as a deduction with a leading dash.
            if (payment?.coupon_total != null && payment.coupon_total!! > 0) {
                val couponTotalStr = "— " + PriceFormatter.formatWithCurrency(payment.coupon_total!!)
                PaymentItemView(
                    left = stringResource(R.string.voucher_total),
                    right = couponTotalStr
                )
            }

            // The cash discount is signed. A positive value shows "—" plus the absolute amount,
            // and a negative value shows "+". For example, -150 renders "+ " followed by the
            // formatted 150. Null or zero hides the row.
            if (payment?.cash_discount_total != null && payment.cash_discount_total!! != 0L) {
                val cashDiscountTotalStr =
                    (if (payment.cash_discount_total!! > 0) "—" else "+").run {
                        "$this " + PriceFormatter.formatWithCurrency(abs(payment.cash_discount_total!!))
                    }
                PaymentItemView(
                    left = stringResource(R.string.cash_discount),
                    right = cashDiscountTotalStr
                )
            }

            // Round-down follows the same sign rule as the cash discount: positive subtracts,
            // negative adds, zero hides.
            if (payment?.round_down_amount != null && payment.round_down_amount!! != 0L) {
                val roundDownAmountStr =
                    (if (payment.round_down_amount!! > 0) "—" else "+").run {
                        "$this " + PriceFormatter.formatWithCurrency(abs(payment.round_down_amount!!))
                    }
                PaymentItemView(
                    left = stringResource(R.string.common_round_down),
                    right = roundDownAmountStr
                )
            }

            // The order total always renders, as 0 when there is no payment, styled larger than
            // the other rows.
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.order_total),
                right = PriceFormatter.formatWithCurrency(payment?.payable_amount ?: 0L),
                rightStyle = AppTypography.totalAmount().copy(color = AppColors2.textPrimary())
            )

            // Below the total come the split-order payment list, a divider, and an "order info"
            // heading whose right side is empty.
            PaymentInfoListView(model, currentMetaType)
            Divider(
                color = AppColors2.divider(),
            )

            // 订单信息

            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.order_info),
                right = "",
                leftStyle = AppTypography.sectionTitle().copy(color = AppColors2.textPrimary())
            )
            // The common fee/info view receives the same model, so both sections describe one
            // order.
            OrderDetailFeeInfoCommonView(model)
        }


    }
}
