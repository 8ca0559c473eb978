package com.fensaren.data.crm.model

import java.io.Serializable

/**
 * What the invoice screen hands back to its caller.
 */
data class InvoiceResultModel(
    val isSuccess: Boolean = false,
    val isPrintDirectly: Boolean = false,
) : Serializable
