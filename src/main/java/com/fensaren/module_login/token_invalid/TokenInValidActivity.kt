/*
 * Shows the token-invalid page as a routed, Hilt-injected screen. When the page's callback fires,
 * the activity clears stored user info through the view model and then opens the login page.
 */
package com.fensaren.module_login.token_invalid

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.facade.annotation.Route
import com.fensaren.module_login.LoginViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.launch
import app.nav.login.LoginNavigator
import login.tokeninvalid.TokenInValidPage

@AndroidEntryPoint
@Route(path = "/module_login/token_invalid")
class TokenInValidActivity : Hilt_TokenInValidActivity() {

    val viewModel by viewModels<LoginViewModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            TokenInValidPage {
                // Runs in lifecycleScope, so the work is cancelled if the activity is destroyed;
                // user info is cleared before login is shown.
                lifecycleScope.launch {
                    viewModel.clearUserInfo()
                    LoginNavigator.showLoginPage(true)
                }
            }
        }
    }
}
