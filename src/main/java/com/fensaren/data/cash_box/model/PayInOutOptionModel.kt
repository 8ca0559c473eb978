package com.fensaren.data.cash_box.model

import com.google.gson.annotations.SerializedName

/**
 * The cash drawer's pay-in and pay-out notes set up for the shop.
 */
data class PayInOutOptionModel(
    var pay_in_option_list: List<PayInOutOptionList>? = null,
    var pay_out_option_list: List<PayInOutOptionList>? = null,
)

/**
 * One pay-in or pay-out note: a built-in one ([isEnum]) carries its [enum] key, a custom one only
 * its [name].
 */
data class PayInOutOptionList(
    var name: String = "",
    var enum: String? = null,
    @SerializedName("is_enum")
    var isEnum: Boolean? = null,
)
