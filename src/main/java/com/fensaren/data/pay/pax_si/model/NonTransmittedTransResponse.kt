/*
 * Holds the list of transaction UIDs that Gson reads from the JSON key "unsent_trans_UIDs".
 */
package com.fensaren.data.pay.pax_si.model

import com.google.gson.annotations.SerializedName

data class NonTransmittedTransResponse(
    @SerializedName("unsent_trans_UIDs")
    val unsentTransUIDs: List<String>,
)
