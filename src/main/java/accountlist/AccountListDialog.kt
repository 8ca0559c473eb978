/*
 * Shows a dialog listing delivery-platform merchant accounts, each with its logo, name, connection
 * status and action buttons, or the login flow views when a platform login is in progress.
 * AccountListDialog picks between the two branches by checking the login view model's current
 * platform against the view model store owner. OperationButtonView chooses which buttons a
 * merchant row gets from its service and token flags. SingleButtonView draws them and records the
 * selected platform and merchant on DeliveryAccountViewModel before running each button's action.
 * View models come from viewModel(), so composables under the same LocalViewModelStoreOwner share
 * one instance of each type.
 */
package accountlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel

import com.blankj.utilcode.util.LogUtils

import com.fensaren.module_common.model.LoadState
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.login.DeliveryLoginViewModel
import com.fensaren.module_delivery.login.ui.view.DeliveryLoginValidateView
import com.fensaren.module_delivery.stores_status.model.MerchantModel
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel

import app.ext.clickableNoIndication

import delivery.login.isLoggedIn
import delivery.login.isSessionValid
import delivery.login.setLoginEnabled
import delivery.login.ui.AccountLoginView
import delivery.login.ui.LoginLoadingState
import delivery.login.ui.SelectStoreDialog
import delivery.login.ui2.PhoneValidateLoginView

import coil.compose.rememberAsyncImagePainter

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import ui.common.CommonDivider
import ui.common.CommonCloseableDialog

@Composable
fun AccountListDialog(isShow: MutableState<Boolean>) {
    val loginViewModel: DeliveryLoginViewModel = viewModel()
    // Closing the dialog also clears the login view model's platform, so a later opening re-runs
    // the branch check from a cleared platform rather than the last one chosen.
    val dismiss = {
        isShow.value = false
        loginViewModel.platform.value = ""
    }
    CommonCloseableDialog(showDialog = isShow.value, onDismissRequest = dismiss) {
        val owner = LocalViewModelStoreOwner.current
        val accountModel: DeliveryAccountViewModel = viewModel()
        // A null owner makes both checks count as false, so the merchant list is shown; the login
        // views appear only when the owner reports the current platform as logged in or its
        // session as valid.
        if (!(owner != null && owner.isLoggedIn(loginViewModel.platform.value)) &&
            !(owner != null && owner.isSessionValid(loginViewModel.platform.value))
        ) {
            // Keyed on Unit, this loads the settings once each time the list branch enters
            // composition, not on every recomposition.
            LaunchedEffect(Unit) {
                accountModel.getDeliverySetting()
            }
            // Runs during composition: once loading has completed and the list is still empty, the
            // dialog hides itself instead of showing a title with no rows.
            if (accountModel.merchants.isEmpty() && accountModel.merchantLoadState.value == LoadState.Completed) {
                isShow.value = false
            }
            Column(
                modifier = Modifier
                    .width(532.dp)
                    .wrapContentHeight()
                    .padding(40.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    text = stringResource(id = R.string.choose_platform),
                    style = AppTypography.title().copy(color = AppColors2.textPrimary())
                )
                Spacer(modifier = Modifier.size(18.dp))
                // One row per merchant, in list order, each followed by a divider.
                accountModel.merchants.forEach { merchant ->
                    Column(horizontalAlignment = Alignment.Start) {
                        Row(
                            modifier = Modifier
                                .padding(vertical = 16.dp)
                                .fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            Row(
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top
                            ) {
                                // A blank or null URL is passed to the painter unchanged; only a
                                // non-blank URL gets the query suffix appended.
                                var logoUrl = merchant.platform_logo_url
                                if (!logoUrl.isNullOrBlank()) {
                                    logoUrl = "${logoUrl}?x-oss-process=style/type_5"
                                    LogUtils.i(logoUrl)
                                }
                                // The painter loads the image asynchronously, so the 38 dp box
                                // stays empty until the logo arrives.
                                val image =
                                    rememberAsyncImagePainter(
                                        model = logoUrl,
                                        filterQuality = FilterQuality.High,
                                    )
                                Image(
                                    painter = image,
                                    contentDescription = null,
                                    modifier = Modifier.size(38.dp),
                                )
                                Spacer(modifier = Modifier.width(12.dp))
                                // The minimum height matches the logo size, and SpaceBetween
                                // pushes the name to the top and the status to the bottom of that
                                // height.
                                Column(
                                    modifier = Modifier
                                        .heightIn(min = 38.dp)
                                        .width(207.dp),
                                    verticalArrangement = Arrangement.SpaceBetween,
                                    horizontalAlignment = Alignment.Start
                                ) {
                                    Text(
                                        text = merchant.merchantName,
                                        modifier = Modifier.fillMaxWidth(),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 1,
                                        style = AppTypography.body()
                                            .copy(color = AppColors2.textPrimary())
                                    )
                                    // The service flag outranks the token flag: a merchant with
                                    // both platform_service_status and token_valid true shows the
                                    // upgrade text, not the connected text.
                                    Text(
                                        text = if (merchant.platform_service_status) stringResource(R.string.delivery_platform_system_upgrade)
                                        else if (merchant.token_valid) stringResource(R.string.printer_connected) else stringResource(
                                            R.string.delivery_disconnected
                                        ),
                                        modifier = Modifier.fillMaxWidth(),
                                        overflow = TextOverflow.Ellipsis,
                                        maxLines = 2,
                                        style = AppTypography.caption()
                                            .copy(
                                                color = if (merchant.platform_service_status) {
                                                    AppColors2.textError()
                                                } else if (merchant.token_valid) {
                                                    AppColors2.textSuccess()
                                                } else {
                                                    AppColors2.textError()
                                                }
                                            )
                                    )
                                }
                            }
                            OperationButtonView(merchant = merchant)
                        }
                        CommonDivider(color = AppColors2.divider())
                    }
                }
            }
        } else {
            // Every login-flow view is composed together here; which one actually shows is left to
            // each view's own state.
            AccountLoginView()
            PhoneValidateLoginView()
            DeliveryLoginValidateView()
            SelectStoreDialog()
            LoginLoadingState()
        }

    }
}

/**
 * Picks one of three button layouts for a merchant row: delete only when the service flag is set,
 * logout only when the token is valid, otherwise login plus delete.
 */
@Composable
fun OperationButtonView(merchant: MerchantModel) {
    val accountModel: DeliveryAccountViewModel = viewModel()
    val loginViewModel: DeliveryLoginViewModel = viewModel() // 获取 loginViewModel
    val owner = LocalViewModelStoreOwner.current
    val loginModel: DeliveryLoginViewModel = viewModel()
    // Delete and logout do not act directly; they raise the account model's confirmation flag and
    // hide the account list, leaving the confirmation dialog to act on the merchant selected by
    // SingleButtonView.
    if (merchant.platform_service_status) {
        SingleButtonView(
            leftText = "",
            rightText = stringResource(id = R.string.common_delete),
            onClick = {},
            rightClick = {
                accountModel.showDeleteDialog.value = true
                accountModel.showAccountList.value = false
            },
            merchant.platform,
            merchant = merchant
        )
    } else {
        if (merchant.token_valid) {
            SingleButtonView(
                leftText = "",
                rightText = stringResource(id = R.string.common_logout),
                onClick = {},
                rightClick = {
                    accountModel.showLogoutDialog.value = true
                    accountModel.showAccountList.value = false
                },
                merchant.platform,
                merchant = merchant
            )
        } else {
            // For a merchant with an invalid token, login prepares login info for its platform and
            // makes it the current platform, so AccountListDialog re-runs its login check against
            // this platform on its next recomposition.
            SingleButtonView(
                leftText = stringResource(id = R.string.common_login),
                rightText = stringResource(id = R.string.common_delete),
                onClick = {
                    loginModel.initDeliveryLoginInfo(merchant.platform)
                    loginViewModel.platform.value = merchant.platform
                    owner?.setLoginEnabled(merchant.platform)
                },
                rightClick = {
                    accountModel.showDeleteDialog.value = true
                    accountModel.showAccountList.value = false
                },
                merchant.platform,
                merchant = merchant
            )
        }
    }
}

/**
 * Draws an optional outlined left button and an always-present right button; both record the
 * merchant before calling their own action.
 */
@Composable
fun SingleButtonView(
    leftText: String = "",
    rightText: String = "",
    onClick: () -> Unit = {},
    rightClick: () -> Unit,
    platform: String,
    merchant: MerchantModel
) {
    // Resolved through the same owner as the callers, so the selections below land on the instance
    // their dialogs read.
    val accountModel: DeliveryAccountViewModel = viewModel()
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // With the default or an explicitly blank leftText, the left button and its spacer are
        // skipped, which leaves the right button alone at the start of the row.
        if (leftText.isNotBlank()) {
            Box(
                modifier = Modifier
                    .widthIn(min = 81.dp)
                    .height(26.dp)
                    .border(1.dp, AppColors2.primary(), AppShapes.button())
                    .clickableNoIndication {
                        // Selection is made first so that anything triggered by onClick already
                        // sees this platform and merchant.
                        accountModel.selectPlatform(platform)
                        accountModel.selectMerchant(merchant)
                        onClick()
                    },
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = leftText,
                    modifier = Modifier.padding(horizontal = 12.dp),
                    style = AppTypography.button().copy(color = AppColors2.primary())
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
        }
        // Shares the left button's minimum width and fixed height, so single and paired buttons
        // line up across rows.
        Box(
            modifier = Modifier
                .widthIn(min = 81.dp)
                .height(26.dp)
                .border(1.dp, AppColors2.primary(), AppShapes.button())
                .clickableNoIndication {
                    // Same order as the left button: platform, then merchant, then rightClick, so
                    // a confirmation dialog opened by rightClick can read the selected merchant.
                    accountModel.selectPlatform(platform)
                    accountModel.selectMerchant(merchant)
                    rightClick()
                },
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = rightText,
                modifier = Modifier.padding(horizontal = 12.dp),
                style = AppTypography.button().copy(color = AppColors2.primary())
            )
        }
    }
}
