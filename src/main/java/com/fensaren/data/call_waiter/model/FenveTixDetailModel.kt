package com.fensaren.data.call_waiter.model

import com.google.gson.annotations.SerializedName

/**
 * One call-waiter record in detail, as the call dialog shows it.
 */
data class FenveTixDetailModel(
    @SerializedName("record_id")
    var recordId: String? = null,
    @SerializedName("table_num")
    var tableNum: String? = null,
    @SerializedName("request_option")
    var requestOption: String? = null,
    @SerializedName("create_at")
    var createAt: Long? = null,
    var status: String? = null,
    @SerializedName("call_times")
    var callTimes: Int? = null,
) {
    /** The table's first call since the record opened; a repeat call is worded differently. */
    fun isFirstCall(): Boolean = (callTimes ?: 0) <= 1
}
