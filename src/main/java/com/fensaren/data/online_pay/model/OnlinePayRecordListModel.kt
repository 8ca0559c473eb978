package com.fensaren.data.online_pay.model

/**
 * One page of online payment records.
 */
data class OnlinePayRecordListModel(
    val items: List<OnlinePayRecordModel>? = null,
)
