/*
 * Builds display labels for extra costs and service fees. Rate suffixes are built by plain string
 * joining. Most labels come from string resources whose placeholders are filled in a fixed
 * argument order, so reordering the arguments changes the text.
 */
package fee

import com.blankj.utilcode.util.StringUtils
import com.fensaren.data.order.model.detail_v2.CalculateMethod
import com.fensaren.data.order.model.detail_v2.getRate
import com.fensaren.data.shop.model.PaymentServiceFeeModel
import com.fensaren.module_data.R
import app.format.MoneyFormatter

fun appendRateLabel(costName: String, rate: Double): String {
    // A rate of zero or below leaves the name without a percent suffix.
    if (rate > 0) {
        return "${costName}(${MoneyFormatter.formatHideTailZero(rate)}%)"
    }
    return costName
}

/**
 * With fee V2 or an untaxed cost, the label is the name plus calMethod's rate text, or just the
 * name when calMethod is null. Otherwise the tax resource gets the name, rate and tax name in that
 * order.
 */
fun costWithTaxLabel(
    isFeeV2: Boolean,
    isTaxable: Boolean,
    rate: String,
    taxName: String,
    costName: String,
    calMethod: CalculateMethod? = null
): String =
    if (isFeeV2 || !isTaxable) {
        "$costName${calMethod?.getRate() ?: ""}"
    } else {
        StringUtils.getString(
            R.string.common_additional_costs_and_tax,
            costName,
            rate,
            taxName
        )
    }

fun serviceFeeLabel(
    isTaxable: Boolean,
    rate: String,
    name: String,
    takenType: String,
    radio: String,
    serviceFee: PaymentServiceFeeModel?
): String =
    when {
        // Branch order matters: the taxed ratio case must be tested before the plain taxed case,
        // or it would never be reached.
        isTaxable && serviceFee != null && takenType == "order_amount_ratio" -> {
            StringUtils.getString(
                R.string.common_service_fee_with_ratio,
                rate,
                name,
                serviceFee.value
            )
        }

        isTaxable -> {
            StringUtils.getString(R.string.common_service_fee, rate, name)
        }

        // The untaxed ratio label is filled from the radio argument, not from rate or
        // serviceFee.value.
        serviceFee != null && takenType == "order_amount_ratio" -> {
            StringUtils.getString(
                R.string.common_service_fee_no_tax_with_radio, radio
            )
        }

        else -> {
            StringUtils.getString(R.string.common_service_fee_no_tax)
        }
    }

fun serviceFeeNoTaxRateLabel(rate: Double): String =
    "${StringUtils.getString(R.string.common_service_fee_no_tax)}(${MoneyFormatter.formatHideTailZero(rate)}%)"

fun serviceFeeTextFromModel(
    isTaxable: Boolean,
    rate: String,
    name: String,
    serviceFee: PaymentServiceFeeModel? = null
): String {
    return when {
        isTaxable && serviceFee != null && serviceFee.taken_type == "order_amount_ratio" ->
            StringUtils.getString(
                R.string.common_service_fee_with_ratio,
                rate,
                name,
                serviceFee.value
            )

        isTaxable -> StringUtils.getString(R.string.common_service_fee, rate, name)
        // Unlike serviceFeeLabel, the ratio type comes from serviceFee itself, and the untaxed
        // ratio label shows serviceFee.value.
        serviceFee != null && serviceFee.taken_type == "order_amount_ratio" ->
            StringUtils.getString(
                R.string.common_service_fee_no_tax_with_radio,
                serviceFee.value
            )

        else -> StringUtils.getString(R.string.common_service_fee_no_tax)
    }
}
