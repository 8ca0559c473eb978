package com.fensaren.data.call_waiter.model

/**
 * A page of call-waiter records with the total count of records that match the query.
 */
data class FenveTixListModel(
    var items: List<FenveTixListItemModel>? = null,
    var total: Int? = null,
)
