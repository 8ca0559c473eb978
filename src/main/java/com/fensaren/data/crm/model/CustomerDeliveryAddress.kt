/*
 * One delivery address of a CRM customer: who receives it and where. delete marks an address to
 * remove when the list is sent back.
 */
package com.fensaren.data.crm.model

import java.io.Serializable

data class CustomerDeliveryAddress(
    var id: String? = null,
    var contact_name: String? = null,
    var contact_number: String? = null,
    var location: CustomerLocation? = null,
    var notes: String? = null,
    var is_default: Boolean? = null,
    var delete: Boolean? = null,
    // The customer this address was being saved with, when it came from the new-customer form.
    @Transient
    var saveCustomer: CustomerModel? = null,
) : Serializable
