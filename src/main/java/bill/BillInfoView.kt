/*
 * Renders the bill breakdown as a vertical column of label/value rows spaced 12dp apart: a title,
 * the bill number and the pre-tax dish amount, then each optional discount, charge, tax and
 * commission line, and finally an emphasized total. Every row is a CommonBillDetailRow whose
 * amount text comes from PriceFormatter. Optional rows appear only when their source field passes
 * hasValue(), is non-null, or has list entries. A null bill still renders the title, bill number,
 * product amount and total rows, each fed null.
 */
package bill

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.order.text.PriceFormatter

import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.common.model.BillInfoVO

import util.hasValue

@Composable
fun BillInfoView(
    bill: BillInfoVO?
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        CommonBillPanelTitle(stringResource(R.string.bill_number_bill_info))

        // 账单号
        CommonBillDetailRow(
            label = stringResource(R.string.bill_number_bill_no),
            value = bill?.billNo,
        )

        CommonBillDetailRow(
            label = stringResource(R.string.new_fee_product_amount),
            value = PriceFormatter.formatPrice(bill?.dishesTotalExclTax),
        )

        // 折扣总额
        if (bill?.discountTotal.hasValue()) {
            CommonBillDetailRow(
                label = stringResource(R.string.discount_total),
                value = PriceFormatter.formatDiscountPrice(bill?.discountTotal, true)
            )
        }

        // 优惠券折扣总额
        if (bill?.couponTotal.hasValue()) {
            CommonBillDetailRow(
                label = stringResource(R.string.new_fee_discount_voucher),
                value = PriceFormatter.formatDiscountPrice(bill?.couponTotal, true)
            )
        }

        // 服务费
        bill?.serviceFee?.let {
            // The service charge row appears whenever serviceFee exists, whatever its amount. A
            // present rate is appended to the label, so rate 10 gives the label followed by
            // "(10%)".
            if (null != it.rate) {
                CommonBillDetailRow(
                    label = stringResource(R.string.new_fee_service_charge) + "(" + it.rate + "%)",
                    value = PriceFormatter.formatPrice(it.amount),
                )
            } else {
                CommonBillDetailRow(
                    label = stringResource(R.string.new_fee_service_charge),
                    value = PriceFormatter.formatPrice(it.amount),
                )
            }
        }

        //小费
        bill?.gratuity?.amount?.let { amount ->
            if (amount > 0) {
                // A gratuity row appears only for an amount above zero, so a zero or negative tip
                // produces no row. The label carries the rate in parentheses only when a rate is
                // set.
                if (null != bill.gratuity?.rate) {
                    CommonBillDetailRow(
                        label = stringResource(R.string.new_print_gratuity_amount) + "(" + (bill.gratuity?.rate) + "%)",
                        value = PriceFormatter.formatPrice(amount),
                    )
                } else {
                    CommonBillDetailRow(
                        label = stringResource(R.string.new_print_gratuity_amount),
                        value = PriceFormatter.formatPrice(amount),
                    )
                }
            }
        }

        //附加费
        bill?.additionalCostList?.let {
            if (it.isEmpty()) return@let

            repeat(it.size) { index ->
                var additionalCost = it[index].name
                // For any charge whose taken_type is not "fixed_amount", a non-empty method value
                // is appended to the name. For example, name "Delivery" with value "10%" becomes
                // "Delivery (10%)". Fixed-amount charges, and charges with an empty value, keep
                // the bare name.
                if (it[index].calculateMethod.taken_type != "fixed_amount" && it[index].calculateMethod.value.isNotEmpty()) {
                    additionalCost =
                        it[index].name + " (" + it[index].calculateMethod.value + ")"
                }
                CommonBillDetailRow(
                    label = additionalCost,
                    value = PriceFormatter.formatPrice(
                        (it[index].amount),
                    ),
                )
            }
        }

        //临时费用
        bill?.temporaryChargeList?.let {
            if (it.isEmpty()) return@let

            // Temporary charges get one row per entry, showing its name and amount in list order.
            repeat(it.size) { index ->
                CommonBillDetailRow(
                    label = it[index].name,
                    value = PriceFormatter.formatPrice(
                        it[index].amount,
                    ),
                )
            }
        }

        // 打包费
        if (bill?.packageFee.hasValue()) {
            CommonBillDetailRow(
                label = stringResource(R.string.new_fee_packing_charge),
                value = PriceFormatter.formatPrice(bill?.packageFee)
            )
        }

        //税费列表
        bill?.taxList?.let {
            if (it.isEmpty()) return@let

            repeat(it.size) { index ->
                val taxModel = it[index]
                // Each tax row always appends its rate and a percent sign to the tax name.
                CommonBillDetailRow(
                    label = taxModel.name + " (" + taxModel.rate + "%)",
                    value = PriceFormatter.formatPrice(taxModel.amount),
                )
            }
        }

        // 佣金
        bill?.commissionFeeList?.forEach {
            // Commission entries each get a row, and a null list adds nothing.
            CommonBillDetailRow(
                label = it.name,
                value = PriceFormatter.formatPrice(it.amount),
            )
        }

        // 四舍五入金额
        if (bill?.rounding.hasValue()) {
            // Rounding is negated before formatting, and a negative rounding also gets an explicit
            // "+" prefix. For example, rounding -0.03 formats 0.03 and displays "+" before it. A
            // positive rounding passes its negated value straight to formatPrice with no added
            // prefix.
            val roundingText = PriceFormatter.formatPrice(-(bill?.rounding!!))
            val displayText = if (bill?.rounding!! < 0) "+$roundingText" else roundingText
            CommonBillDetailRow(
                label = stringResource(R.string.new_fee_rounding),
                value = displayText
            )
        }

        // 现金优惠
        if (bill?.cashDiscountTotal.hasValue()) {
            // The cash discount and cash voucher rows use formatSignedPrice instead of
            // formatDiscountPrice, which the discount and coupon rows use.
            CommonBillDetailRow(
                label = stringResource(R.string.cash_discount),
                value = PriceFormatter.formatSignedPrice(bill?.cashDiscountTotal)
            )
        }

        // 现金券
        if (bill?.cashVoucher.hasValue()) {
            CommonBillDetailRow(
                label = stringResource(R.string.new_fee_cash_voucher),
                value = PriceFormatter.formatSignedPrice(bill?.cashVoucher)
            )
        }

        // 总计
        CommonBillDetailRow(
            label = stringResource(R.string.total),
            value = PriceFormatter.formatPrice(bill?.total),
            emphasized = true
        )
    }
}
