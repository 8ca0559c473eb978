/*
 * The restaurant's open status: a status such as OPEN, CLOSED, FORCE_CLOSED or
 * FORCE_CLOSED_TEMPORARILY, and when it opens next.
 */
package com.fensaren.data.delivery.go_food.model

class OpenStatusModel : DralaRelBaseModel<Any>() {
    var open_status: OpenStatus? = null
}

data class OpenStatus(
    var status: String? = null,
    var next_open: String? = null,
)
