@file:OptIn(androidx.compose.foundation.ExperimentalFoundationApi::class)

package com.fensaren.module_delivery.login.ui.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import app.veltalia.login.VeltaLiaCommonDialogView
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.login.DeliveryLoginViewModel
import delivery.login.getAccountPhone
import delivery.login.isValidateCodeRequired
import delivery.login.isVerifyNeeded
import delivery.login.sendPhoneCode
import delivery.login.setRememberLogin
import delivery.login.submitValidateCode
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.DialogActionButtons

/**
 * The verification-code step of a platform login (ShopeeFood asks for it after the password):
 * shown while the platform wants a code, it has the code sent to the account's phone, takes the
 * six digits and submits them. A rejected code shows the incorrect-account line; closing drops
 * the step.
 */
@Composable
fun DeliveryLoginValidateView() {
    val loginViewModel = viewModel<DeliveryLoginViewModel>()
    val owner = LocalViewModelStoreOwner.current ?: return
    val platform = loginViewModel.getPlatformState().value
    if (!owner.isValidateCodeRequired(platform)) return
    val code = remember { mutableStateOf("") }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    LaunchedEffect(platform) {
        owner.sendPhoneCode(platform)
    }
    VeltaLiaCommonDialogView(
        horizontalAlignment = Alignment.CenterHorizontally,
        onClose = { owner.setRememberLogin(platform, false) },
    ) {
        Image(
            painter = painterResource(R.drawable.ic_platform_shopee_login_logo),
            contentDescription = null,
            modifier = Modifier.size(54.dp),
        )
        Spacer(modifier = Modifier.height(24.dp))
        Text(
            text = owner.getAccountPhone(platform),
            style = AppTypography.body().copy(color = AppColors2.secondaryText()),
        )
        Spacer(modifier = Modifier.height(24.dp))
        DeliveryLoginValidateView(
            verificationCode = code.value,
            onValueChange = { if (it.length <= 6) code.value = it },
            bringIntoViewRequester = bringIntoViewRequester,
            height = 40,
        )
        if (owner.isVerifyNeeded(platform)) {
            Text(
                text = stringResource(R.string.account_is_incorrect),
                style = AppTypography.body().copy(color = AppColors2.textError()),
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        DialogActionButtons(
            modifier = Modifier.bringIntoViewRequester(bringIntoViewRequester),
            textRes = R.string.login,
            enabled = code.value.length == 6,
        ) {
            owner.submitValidateCode(platform, code.value)
        }
    }
}

/**
 * The code input: digits only, [height] dp high, bringing [bringIntoViewRequester]'s view into
 * sight, with a send button that has the code sent to the phone number entered in the login form.
 */
@Composable
fun DeliveryLoginValidateView(
    verificationCode: String,
    onValueChange: (String) -> Unit,
    bringIntoViewRequester: BringIntoViewRequester,
    height: Int,
) {
    val loginViewModel = viewModel<DeliveryLoginViewModel>()
    val owner = LocalViewModelStoreOwner.current
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(height.dp)
            .border(1.dp, AppColors2.border(), AppShapes.button())
            .padding(horizontal = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BasicTextField(
            value = verificationCode,
            onValueChange = { value -> onValueChange(value.filter { it.isDigit() }) },
            singleLine = true,
            textStyle = AppTypography.body().copy(color = AppColors2.textPrimary()),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            modifier = Modifier
                .weight(1f)
                .bringIntoViewRequester(bringIntoViewRequester),
        )
        Text(
            text = stringResource(R.string.delivery_login_send_code),
            style = AppTypography.body().copy(color = AppColors2.primary()),
            modifier = Modifier.clickableNoIndication {
                owner?.sendPhoneCode(loginViewModel.getPlatformState().value, loginViewModel.getToken())
            },
        )
    }
}
