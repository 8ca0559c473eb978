/*
 * Exposes the login page as composable lambdas, one bare and one inside a window-insets provider
 * with inset animations enabled.
 */
package app.login2

import androidx.compose.runtime.Composable
import com.google.accompanist.insets.ProvideWindowInsets
import com.fensaren.module_login.ui.LoginPage

object LoginComposables {

  val loginPageComposable: @Composable () -> Unit = {
    LoginPage()
  }

  val loginInsetsComposable: @Composable () -> Unit = {
    ProvideWindowInsets(
      windowInsetsAnimationsEnabled = true
    ) {
      loginPageComposable()
    }
  }
}
