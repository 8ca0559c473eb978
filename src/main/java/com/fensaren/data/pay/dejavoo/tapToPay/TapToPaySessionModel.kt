/*
 * Builds a session from a Register JSON response and checks it. Parsing fills a missing date with
 * the current time and a missing lifetime with one day, and expiry compares the issue time plus
 * the lifetime against a clock.
 */
package com.fensaren.data.pay.dejavoo.tapToPay

import org.json.JSONObject

/**
 * Resultado de **Register**: en el JSON vienen
 * `session_key`, `session_date` y `session_expire_time`, y opcionalmente un token.
 */
data class TapToPaySessionModel(
    val sessionKey: String,
    /** Epoch en milisegundos (string). */
    val sessionDate: String,
    /** Tiempo de validez en milisegundos (string). */
    val sessionExpireTime: String,
    /** Token `auth_token` / `ecomAuthToken` si la respuesta lo incluye; vacío si no. */
    val ecomAuthToken: String = "",
) {
    /**
     * Falls back to sessionKey when the token is blank, e.g. for a Register response without any
     * token field.
     */
    fun authTokenOrSessionKey(): String =
        if (ecomAuthToken.isBlank()) sessionKey else ecomAuthToken

    /**
     * An unparseable date or lifetime counts as expired. Example: issued at 1000 with a ttl of 500
     * is expired from nowMillis 1500 onward, inclusive.
     */
    fun isExpired(nowMillis: Long = System.currentTimeMillis()): Boolean {
        val issued = sessionDate.toLongOrNull() ?: return true
        val ttl = sessionExpireTime.toLongOrNull() ?: return true
        return nowMillis >= issued + ttl
    }

    fun isValid(nowMillis: Long = System.currentTimeMillis()): Boolean =
        sessionKey.isNotEmpty() && !isExpired(nowMillis)

    companion object {
        private const val DEFAULT_EXPIRE_MILLIS = 86_400_000L

        fun fromRegisterJson(jsonObject: JSONObject?): TapToPaySessionModel? {
            jsonObject ?: return null
            // Without a session key there is no session, so the whole parse returns null.
            val sk = jsonObject.optString("session_key").ifEmpty { return null }
            val sd = jsonObject.optString("session_date").ifBlank { System.currentTimeMillis().toString() }
            val et = jsonObject.optString("session_expire_time").ifBlank {
                DEFAULT_EXPIRE_MILLIS.toString()
            }
            // Token keys are tried in this order; the first non-blank value wins, else the token
            // is empty.
            val token = jsonObject.optString("auth_token").ifBlank {
                jsonObject.optString("ecomAuthToken").ifBlank {
                    jsonObject.optString("eComAuthToken").ifBlank {
                        jsonObject.optString("eCOMAuthToken")
                    }
                }
            }
            return TapToPaySessionModel(
                sessionKey = sk,
                sessionDate = sd,
                sessionExpireTime = et,
                ecomAuthToken = token,
            )
        }
    }
}
