/*
 * Holds one staff member's name, net sales and tips as optional strings.
 */
package com.fensaren.data.change_schedule.model

data class GalneZaStaffDetailModel(
    val name: String? = null,
    val net_sales: String? = null,
    val tips: String? = null,
)
