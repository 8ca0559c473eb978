/*
 * Gson-mapped push request holding optional order references plus an optional paged request for
 * more data.
 */
package com.fensaren.module_delivery.common.model

import com.google.gson.annotations.SerializedName

data class VeltaLiaOrderListPushModel(
    @SerializedName("req_more_data") val reqMoreData: Boolean,
    @SerializedName("req_order_list") val reqOrderIdList: List<OrderIdModel>?,
    @SerializedName("req_page_num") val reqPageNum: Int?,
    @SerializedName("req_page_size") val reqPageSize: Int?,
) {

    /**
     * True only when more data is requested and both page values are above zero; a null counts as
     * 0, so page 1 with a null size gives false.
     */
    fun isReqMoreDataEnable() =
        reqMoreData && (reqPageNum ?: 0) > 0 && (reqPageSize ?: 0) > 0
}
