/*
 * Carries the target table's order id after a table change; it may be null.
 */
package com.fensaren.data.table.model

data class ChangeTableResultModel(
    val target_table_order_id: String?
)
