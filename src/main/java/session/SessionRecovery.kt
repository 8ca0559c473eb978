package session

import app.nav.login.LoginNavigator

/**
 * What the app does when the server refuses the session's token and no PIN login can resume it.
 */
object SessionRecovery {
    /**
     * Opens the token-invalid screen in place of the whole back stack; its button clears the
     * stored user and opens the login screen.
     */
    fun handleTokenInvalid() {
        LoginNavigator.showTokenInvalidPage()
    }
}
