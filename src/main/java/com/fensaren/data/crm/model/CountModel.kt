package com.fensaren.data.crm.model

/**
 * A count answered by the server.
 */
data class CountModel(
    var count: Int? = null,
)
