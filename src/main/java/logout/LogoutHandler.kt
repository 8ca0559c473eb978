package logout

import app.nav.login.LoginNavigator

/** What follows a logout on the device. */
object LogoutHandler {
    /**
     * The session is over: the login screen opens, in place of the whole back stack when
     * [clearTop] is true.
     */
    fun handle(clearTop: Boolean) {
        LoginNavigator.showLoginPage(clearTop)
    }
}
