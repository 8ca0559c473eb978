/*
 * Draws the order-info section for an unpaid order from the fields of orderDetail.fare. It shows a
 * heading and then a column of label and amount rows spaced 16dp apart: the product amount, then
 * the service fee, additional costs, packing fee and each tax. Each of these rows appears only
 * when its condition holds. OrderDetailFeeInfoCommonView then adds the totals and the order
 * details into the same column. The view keeps no state of its own and only reads orderDetail.
 */
package order.detail.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import com.fensaren.data.order.model.detail_v2.OrderDetailModel
import com.fensaren.module_order_list.R
import fee.serviceFeeNoTaxRateLabel
import util.BooleanUtils
import order.detail.view2.AdditionalCostView
import order.detail.view2.AppText
import order.detail.view2.PaymentItemView

@Composable
fun FeeV2OrderDetailUnpaidFeeInfoView(orderDetail: OrderDetailModel) {
    // This flag decides whether the indented tax-exclusive product amount is shown below the
    // product amount.
    val siteTaxInclude = BooleanUtils.isTrue(orderDetail.fare.is_sale_price_inclusive_tax)
    val serviceFee = orderDetail.fare.service_fee
    val packingFee: Long? = orderDetail.fare.package_fee
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        AppText(stringResource(R.string.order_info))
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start
        ) {
            PaymentItemView(
                left = StringResourceUtils.getTranslatedString(R.string.product_amount),
                right = PriceFormatter.formatWithCurrency(orderDetail.fare.dishes_total),
            )
            if (siteTaxInclude) {
                // The four leading spaces indent this label so it reads as a sub-line of the
                // product amount, and a missing tax-exclusive total is shown as 0.
                PaymentItemView(
                    "    " + stringResource(com.fensaren.module_checkout.R.string.new_fee_product_amount),
                    right = PriceFormatter.formatWithCurrency(orderDetail.fare.dishes_total_excl_tax ?: 0),
                )
            }
            // A null fee or a null amount counts as 0, so this row appears only for a positive
            // fee: 0 or null hides it, and 5 shows it.
            if (serviceFee != null && (serviceFee.amount ?: 0) > 0) {// 服务费
                // A missing cal_method or value gives a rate of 0.0, which is then passed to the
                // label builder.
                val taxRate = serviceFee.cal_method?.value?.toDouble() ?: 0.0
                val serviceFeeWithTaxRatePercent = serviceFeeNoTaxRateLabel(taxRate)
                PaymentItemView(
                    serviceFeeWithTaxRatePercent,
                    right = PriceFormatter.formatWithCurrency(serviceFee.amount ?: 0)
                )
            }
            AdditionalCostView(orderDetail)

            // A null or zero packing fee adds no row.
            if (packingFee != null && packingFee > 0) {// 包装费
                PaymentItemView(
                    stringResource(R.string.print_packing_fee),
                    right = PriceFormatter.formatWithCurrency(packingFee)
                )
            }
            // Only taxes with a positive amount get a row, so the !! below cannot meet null,
            // because a null amount compares as 0 and is skipped.
            if (orderDetail.fare.taxes != null) {//税费
                orderDetail.fare.taxes?.forEach { taxModel ->
                    if ((taxModel.amount ?: 0) > 0) {
                        PaymentItemView(
                            taxModel.nameWithRate,
                            right = PriceFormatter.formatWithCurrency(taxModel.amount!!)
                        )
                    }
                }
            }
            // Its rows are placed directly in this 16dp column, so they keep the same spacing as
            // the fee rows above.
            OrderDetailFeeInfoCommonView(orderDetail)
        }
    }
}
