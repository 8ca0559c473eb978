/*
 * Shows a dialog for logging in with a phone number and a verification code.
 * PhoneValidateLoginView gets DeliveryLoginViewModel, resets its login flags, and composes the
 * dialog only while the store owner reports a valid session for the current platform state. The
 * phone input writes the token and ValidateView writes the code, and both are stored in that one
 * view model. The login button stays enabled only while both are non-blank, and pressing it calls
 * submitValidateCode on the owner. One BringIntoViewRequester is attached to the button row and
 * passed to both inputs.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package delivery.login.ui2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import ui.common.DialogActionButtons
import ui.common.CommonCloseableDialog
import ui.common.LoginInputItemView
import theme.AppColors2
import theme.AppTypography
import com.fensaren.module_common.ui.view.LoginInputType
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.login.DeliveryLoginViewModel
import delivery.login.isSessionValid
import delivery.login.setLoginEnabled
import delivery.login.submitValidateCode
import com.fensaren.module_delivery.login.ui.view.DeliveryLoginValidateView

@Composable
fun PhoneValidateLoginView() {
    val loginViewModel = viewModel<DeliveryLoginViewModel>()
    // The owner can be null when no store owner is provided. The null checks below then skip the
    // dialog entirely.
    val owner = LocalViewModelStoreOwner.current
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    // These setters sit directly in the composable body, so every recomposition runs them again.
    // Each time, they reset the flags to false and the platform index to 0.
    loginViewModel.also { viewModel ->
        viewModel.setFirstLogin(false)
        viewModel.setFromCache(false)
        viewModel.setLoginEnabled(false)
        viewModel.setSelectedPlatformIndex(0)
    }
    // The dialog is composed only while isSessionValid holds, and showDialog repeats the same
    // test. Dismissing it calls setLoginEnabled with false for the current platform, and the typed
    // token and code are left unchanged.
    if (owner != null && owner.isSessionValid(loginViewModel.getPlatformState().value)) {
        CommonCloseableDialog(
            modifier = Modifier
                .width(398.dp)
                .heightIn(min = 416.dp, max = 460.dp),
            showDialog = owner != null && owner.isSessionValid(loginViewModel.getPlatformState().value),
            onDismissRequest = { owner.setLoginEnabled(loginViewModel.getPlatformState().value, false) },
        ) {
            Column(
                modifier = Modifier
                    .padding(40.dp)
                    .fillMaxWidth()
                    .wrapContentHeight(), horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // A null contentDescription marks the logo as decorative, so accessibility
                // services skip it.
                Image(
                    painter = painterResource(R.drawable.ic_platform_go_food_login_logo),
                    contentDescription = null,
                    modifier = Modifier.size(54.dp),
                )
                Spacer(modifier = Modifier.height(34.dp))

                Text(
                    text = stringResource(R.string.go_food_login_tips),
                    style = AppTypography.headlineStyle().copy(
                        color = AppColors2.primaryText,
                    ),
                )

                Spacer(modifier = Modifier.height(40.dp))

                // The "+62" prefix appears before the number. Clearing sets the token to an empty
                // string, which also disables the login button below. The help hint follows
                // isTokenMissing.
                LoginInputItemView(
                    prefix = "+62",
                    type = LoginInputType.Phone,
                    value = loginViewModel.getToken(),
                    placeholder = stringResource(id = R.string.delivery_detail_phone),
                    onValueChange = { it -> loginViewModel.setToken(it) },
                    showHelp = loginViewModel.isTokenMissing(),
                    bringIntoViewRequester = bringIntoViewRequester,
                    onClear = { loginViewModel.setToken("") }
                )

                Spacer(modifier = Modifier.height(24.dp))

                ValidateView(bringIntoViewRequester = bringIntoViewRequester)

                // A value made only of whitespace counts as blank, so the button is enabled only
                // when the token and the code both contain visible characters. The click handler
                // passes only the platform state and the code.
                DialogActionButtons(
                    modifier = Modifier.bringIntoViewRequester(bringIntoViewRequester),
                    false,
                    textRes = R.string.login,
                    enabled = loginViewModel.getToken().isNotBlank() && loginViewModel.getCalriLio().isNotBlank(),
                ) {
                    owner.submitValidateCode(
                        loginViewModel.getPlatformState().value,
                        loginViewModel.getCalriLio()
                    )
                }

            }
        }
    }
}

@Composable
fun ValidateView(bringIntoViewRequester: BringIntoViewRequester) {
    // Resolves from the same store owner as the caller, so edits reach the same calriLio the login
    // button checks.
    val loginViewModel = viewModel<DeliveryLoginViewModel>()
    // An edit longer than six characters is dropped, not cut short. For example, pasting "1234567"
    // leaves the previous code as it was.
    DeliveryLoginValidateView(verificationCode = loginViewModel.getCalriLio(), onValueChange = {
        if (it.length <= 6) {
            loginViewModel.setCalriLio(it)
        }
    }, bringIntoViewRequester = bringIntoViewRequester, height = 40)
}
