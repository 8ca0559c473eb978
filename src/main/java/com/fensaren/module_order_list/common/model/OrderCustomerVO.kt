/*
 * Carries an order's customer and status fields, all nullable and defaulting to null, plus the
 * delivery address as a CustomerLocation.
 */
package com.fensaren.module_order_list.common.model

import com.fensaren.data.crm.model.CustomerLocation

data class OrderCustomerVO(
    val userId: String? = null,
    val name: String? = null,
    val phone: String? = null,
    val orderType: String? = null,
    val fulfillmentStatus: String? = null,
    val orderStatus: String? = null,
    val status: String? = null,
    val deliveryAddress: CustomerLocation? = null
)
