/*
 * Optional device fields, all defaulting to null so any subset can be built.
 */
package com.fensaren.data.pay.dejavoo.model

data class DeJaVooDeviceModel(
    val model: String? = null,
    val manufacture: String? = null,
    val sNo: String? = null,
    val tpn: String? = null,
)
