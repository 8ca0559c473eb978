package com.fensaren.data.pay.pax_si.model

/**
 * The PAX POSLink manage responses (init, reset) converted to plain models.
 */
class RenvaNixManage {
    data class ManageInitResponse(
        val responseCode: String? = null,
        val responseMessage: String? = null,
        val sn: String? = null,
        val modelName: String? = null,
    )

    data class ManageResetResponse(
        val responseCode: String? = null,
        val responseMessage: String? = null,
    )
}
