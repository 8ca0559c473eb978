package app.nav.login

import android.content.Intent
import app.router.Router

/**
 * Entry that shows the login module.
 */
object LoginNavigator {

    /**
     * Navigate to login page. If [clearTop] is true, user cannot go back to previous page.
     */
    fun showLoginPage(clearTop: Boolean = false) {
        // CLEAR_TASK only takes effect together with NEW_TASK; flags 0 leaves the back stack as it
        // is.
        val flags = if (clearTop) Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK else 0
        Router.buildPostcard("/module_login/login_page").addFlags(flags).navigation()
    }

    /**
     * Navigate to token-invalid page (clears task, new task).
     */
    fun showTokenInvalidPage() {
        // Always clears the task, so no earlier page stays behind this one.
        Router.buildPostcard("/module_login/token_invalid")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
            .navigation()
    }
}
