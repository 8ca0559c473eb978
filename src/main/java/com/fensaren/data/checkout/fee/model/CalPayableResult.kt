package com.fensaren.data.checkout.fee.model

/**
 * The result of a fee calculation: the payable amount, the service fee, the gratuity, the extra
 * fees, the tax (tax_price) and, for fee v2, one entry per tax.
 */
data class CalPayableResult(
    val payable_amount: Long = 0L,
    val service_fee: ServiceFeeRes = ServiceFeeRes(),
    val gratuity: ServiceFeeRes = ServiceFeeRes(),
    val extra_fee_list: List<ExtraFeeModel> = emptyList(),
    val tax_price: CalcTaxModel? = null,
    val tax_list: List<CalcTaxModel> = emptyList(),
)
