/*
 * Builds the delivery login screen as a full-screen overlay. DeliveryLoginPage shows a platform
 * picker dialog when auth is required and platforms are listed, and seeds login info from the
 * activity's phone once. It closes itself when several checks all hold, and it stacks the login
 * views and dialogs inside one Box. All three composables get DeliveryLoginViewModel through
 * viewModel(), so under the same ViewModelStoreOwner they share one instance and its platform
 * state. LoginLoadingState and AccountLoginView pass that platform state to extension functions on
 * the owner to choose what to show.
 */
package delivery.login.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.veltalia.login.VeltaLiaCommonDialogView
import app.veltalia.login.VeltaLiaLoginView
import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.login.DeliveryLoginActivity
import com.fensaren.module_delivery.login.DeliveryLoginViewModel
import com.fensaren.module_delivery.login.ui.view.DeliveryLoginValidateView
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import delivery.login.getLoginState
import delivery.login.isLoggedIn
import delivery.login.isLoginRequired
import delivery.login.isSessionValid
import delivery.login.login
import delivery.login.setLoginEnabled
import delivery.login.ui2.LoginTipsView
import delivery.login.ui2.PhoneValidateLoginView
import delivery.login.ui2.ShopItemView
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider
import ui.common.CommonLoading

@Composable
fun DeliveryLoginPage(onFinish: () -> Unit) {

    // Both view models are scoped to the current ViewModelStoreOwner, so the child composables
    // below read the same DeliveryLoginViewModel instance.
    val viewModel = viewModel<DeliveryLoginViewModel>()
    val accountViewModel = viewModel<DeliveryAccountViewModel>()
    val owner = LocalViewModelStoreOwner.current
    // The cast throws ClassCastException unless the page is hosted in DeliveryLoginActivity, which
    // is needed here only to read phone.
    val activity = LocalContext.current as DeliveryLoginActivity

    // A tap on the backdrop that no child consumes calls onFinish and closes the page.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(AppColors2.background())
            .clickableNoIndication { onFinish.invoke() },
        contentAlignment = Alignment.Center
    ) {
        if (viewModel.isAuthRequired() && viewModel.getSupportPlatforms().isNotEmpty()) {
            VeltaLiaCommonDialogView(
                modifier = Modifier
                    .heightIn(max = 450.dp)
                    .verticalScroll(rememberScrollState()),
                onClose = onFinish
            ) {
                Text(
                    text = stringResource(R.string.login_platform_title),
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, end = 20.dp, bottom = 24.dp),
                    textAlign = TextAlign.Center,
                    style = AppTypography.title().copy(AppColors2.textPrimary())
                )

                // A platform gets a row only when the owner reports login required for it. With a
                // null owner no rows appear, but the title and tips still show.
                viewModel.getSupportPlatforms().forEach {
                    if (owner != null)
                        if (owner.isLoginRequired(it.platform)) {
                            // Choosing a row initializes login info for that platform and enables
                            // its login on the owner.
                            ShopItemView(it) { platform ->
                                viewModel.initDeliveryLoginInfo(platform.platform)
                                owner.setLoginEnabled(platform.platform, true)
                            }
                            CommonDivider()
                        }
                }
                LoginTipsView()
            }
        }
        // init is remembered, so the phone seeding below runs on the first composition only.
        val init = remember { mutableStateOf(false) }
        if (!init.value) {
            init.value = true
            // With a non-blank phone, the phone string goes where a platform value goes elsewhere.
            // setAuthRequired(false) makes the picker condition false on later compositions.
            if (activity.phone.isNotBlank()) {
                viewModel.initDeliveryLoginInfo(activity.phone)
                if (owner != null)
                    owner.setLoginEnabled(activity.phone, true, true)
                viewModel.setAuthRequired(false)
            }
        }

        // All checks are evaluated before deciding whether to close the page
        val noPlatformDialog = !(viewModel.isAuthRequired() && viewModel.getSupportPlatforms().isNotEmpty())
        val shopeeNotVerified = !accountViewModel.platformDialogVisible.value
        val notLoggedIn = owner != null && !owner.isLoggedIn(viewModel.getPlatformState().value)
        val sessionInvalid = owner != null && !owner.isSessionValid(viewModel.getPlatformState().value)
        // Example: no picker, platformDialogVisible false, and the owner reporting neither logged
        // in nor a valid session closes the page. Any one check being false keeps it open. A null
        // owner makes the last two false, so the page never closes here.
        if (noPlatformDialog && shopeeNotVerified && notLoggedIn && sessionInvalid) {
            onFinish.invoke()
        }

        // These overlays are emitted in this order inside the Box, so later ones draw above
        // earlier ones.
        DeliveryLoginDialog()

        AccountLoginView()
        PhoneValidateLoginView()
        DeliveryLoginValidateView()
        SelectStoreDialog()
    }

    // This is a sibling of the Box, not a child, so the backdrop's click handler does not wrap it.
    LoginLoadingState()
}

@Composable
fun LoginLoadingState() {
    val viewModel = viewModel<DeliveryLoginViewModel>()
    val owner = LocalViewModelStoreOwner.current
    val state =
        if (owner != null) owner.getLoginState(viewModel.getPlatformState().value) else null
    // A null owner yields a null state, which falls into the empty branch and shows nothing.
    when (state) {
        LoadState.Loading -> {
            CommonLoading()
        }

        LoadState.Completed -> {
            // This runs once each time the state becomes Completed or the platform changes, not on
            // every recomposition.
            LaunchedEffect(viewModel.getPlatformState().value) {
                viewModel.onLoginSuccess()
            }
        }

        else -> {}
    }
}

@Composable
fun AccountLoginView() {
    val viewModel = viewModel<DeliveryLoginViewModel>()
    val owner = LocalViewModelStoreOwner.current

    // The form shows only while the owner reports the current platform as logged in. Its first
    // callback disables login for that platform.
    if (owner != null && owner.isLoggedIn(viewModel.getPlatformState().value)) {
        VeltaLiaLoginView({
            owner.setLoginEnabled(viewModel.getPlatformState().value, false)
        }, {
            // login runs only when validateFields returns false, passing the current platform,
            // merchant id and merchant name.
            if (!viewModel.validateFields()) {
                owner.login(
                    viewModel.getPlatformState().value,
                    viewModel.getMerchantId(),
                    viewModel.getMerchantName()
                )
            }
        })
    }
}
