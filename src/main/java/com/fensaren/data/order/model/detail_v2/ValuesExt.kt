package com.fensaren.data.order.model.detail_v2

/**
 * The quantity suffix shown after a value's name (" ×2"), or "" for one.
 */
val Values.quantityString: String
    get() = getQuantityString()
