/*
 * Holds fixed key strings for the set-cookie header and a client cookie.
 */
package app.cookie

object CookieKeys {

    val setCookieHeader = "set-cookie"
    val clientIdCookie = "SPC_CLIENTID"
}
