package router

import android.content.Intent
import app.nav.login.LoginNavigator
import app.router.Router

/**
 * The screens that the splash and login screens lead to, opened through ARouter by path.
 */
object AppRouter {
    /** Opens the login screen. */
    fun openLogin() = LoginNavigator.showLoginPage()

    /**
     * Opens the main screen in place of the whole back stack; [source] names the screen that led
     * there and goes to it as the "source" extra.
     */
    fun navigateToHome(source: String) {
        Router.buildPostcard("/app/main")
            .withString("source", source)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .navigation()
    }
}
