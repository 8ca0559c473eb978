/*
 * Holds process-wide mutable state: the pending ids that releaseSessions fills, and a current
 * token that starts empty.
 */
package app.session

object OrderState {
    private val pendingIds = arrayListOf<String>()

    private var currentToken = ""

    /**
     * Returns the live list, so callers clear it and add to it in place.
     */
    fun getPendingIds(): MutableList<String> {
        return pendingIds
    }

    fun getCurrentToken(): String {
        return currentToken
    }

    fun setCurrentToken(token: String) {
        currentToken = token
    }
}
