package com.fensaren.data.pay.pax_si.model

/**
 * The PAX POSLink form responses (show dialog, input text) converted to plain models.
 */
class RenvaNixForm {
    data class FormShowDialogResponse(
        val responseCode: String? = null,
        val responseMessage: String? = null,
        val buttonNumber: String? = null,
    )

    data class FormInputTextResponse(
        val responseCode: String? = null,
        val responseMessage: String? = null,
        val text: String? = null,
    )
}
