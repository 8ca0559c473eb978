package com.fensaren.data.pay.pax_si.model

/**
 * Result codes of the CalriRa SI terminal; ABSEMV_OK (0) is success.
 */
enum class ResultCode(val code: Int) {
    ABSEMV_OK(0),
}
