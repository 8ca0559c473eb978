package com.fensaren.data.order.model.detail_v2

import java.io.Serializable

/**
 * One pre-authorisation of a bar tab and its state (e.g. void, capture).
 */
data class PreAuthListItemModel(
    var status: String? = null,
) : Serializable
