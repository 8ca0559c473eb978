/*
 * Shows a login dialog whose logo and tip text depend on the view model's platform value. It has
 * two input fields read from and written to the view model, and a login button that is enabled
 * only when both fields hold non-blank text. One BringIntoViewRequester is shared by both inputs
 * and the button. The onLogin callback gets no arguments, and closing is handled by the
 * surrounding dialog's onClose.
 */
@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package app.veltalia.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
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
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_common.ui.view.LoginInputType
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.login.DeliveryLoginViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.DialogActionButtons
import ui.common.LoginInputItemView

@Composable
fun VeltaLiaLoginView(
    onClose: () -> Unit, onLogin: () -> Unit
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so field values
    // survive recomposition and both inputs read and write the same state.
    val loginViewModel:DeliveryLoginViewModel = viewModel()
    // remember keeps one requester across recompositions. Because it is attached to the button's
    // modifier, any request either input makes through it targets the button.
    val bringRequester = remember { BringIntoViewRequester() }
    VeltaLiaCommonDialogView(
        horizontalAlignment = Alignment.CenterHorizontally,
        onClose = onClose
    ) {
        // Any platform value other than exactly "veltalia" shows the Shopee logo.
        Image(
            painter = painterResource(id = if(loginViewModel.getPlatformState().value == "veltalia") R.drawable.ic_platform_grab_food_logo else R.drawable.ic_platform_shopee_login_logo),
            contentDescription = null,
            modifier = Modifier.size(54.dp)
        )
        Spacer(modifier = Modifier.height(34.dp))
        // This uses the same platform test as the logo, so the logo and the tip change together. A
        // value of "veltalia" selects grab_food_login_tips.
        Text(
            text = stringResource(id = if(loginViewModel.getPlatformState().value == "veltalia") R.string.grab_food_login_tips else R.string.shopee_food_login_tips),
            style = AppTypography.body()
                .copy(color = AppColors2.secondaryText())
        )
        Spacer(modifier = Modifier.height(24.dp))

        Column(
            verticalArrangement = Arrangement.spacedBy(24.dp, Alignment.CenterVertically)
        ) {
            // Clearing sets the merchant id to "", which disables the login button. The help hint
            // here follows isTokenMissing().
            LoginInputItemView(
                type = LoginInputType.Account,
                value = loginViewModel.getMerchantId(),
                onValueChange = { loginViewModel.setMerchantId(it) },
                showHelp = loginViewModel.isTokenMissing(),
                bringIntoViewRequester = bringRequester,
                onClear = { loginViewModel.setMerchantId("") }
            )
            LoginInputItemView(
                type = LoginInputType.Password,
                value = loginViewModel.getMerchantName(),
                onValueChange = { loginViewModel.setMerchantName(it) },
                showHelp = loginViewModel.isMerchantNameMissing(),
                bringIntoViewRequester = bringRequester,
                onClear = { loginViewModel.setMerchantName("") }
            )
            // The enabled state is recomputed on every recomposition. For example, id "123" with
            // name "  " stays disabled because isNotBlank rejects whitespace.
            DialogActionButtons(modifier = Modifier.bringIntoViewRequester(bringRequester),isLoading = false,textRes = R.string.login,enabled = loginViewModel.getMerchantId().isNotBlank() && loginViewModel.getMerchantName().isNotBlank(),onClick = { onLogin() })
        }
    }
}
