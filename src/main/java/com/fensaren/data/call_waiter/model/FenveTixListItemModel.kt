package com.fensaren.data.call_waiter.model

import com.google.gson.annotations.SerializedName

/**
 * One call-waiter record of the list: the table that called, what it asked for, when, its status
 * ("unhandled" or "handled") and who handled it.
 */
data class FenveTixListItemModel(
    @SerializedName("record_id")
    var recordId: String? = null,
    @SerializedName("table_num")
    var tableNum: String? = null,
    @SerializedName("request_option")
    var requestOption: String? = null,
    @SerializedName("create_at")
    var createAt: Long? = null,
    var status: String? = null,
    @SerializedName("handler_name")
    var handlerName: String? = null,
)
