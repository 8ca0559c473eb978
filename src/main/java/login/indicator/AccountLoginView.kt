/*
 * Renders the account-and-password login form: a notice, two input rows bound to LoginViewModel
 * state, a login button and a help link. Each input writes its text straight into the view model's
 * userName or password state, clears it through its trailing lambda, and shows help when the
 * matching error flag is set. Both inputs share one BringIntoViewRequester that is attached to the
 * login button. Tapping the button hides the soft keyboard before calling performAccountLogin.
 */
package login.indicator

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.fensaren.module_common.ui.view.LoginInputType
import com.fensaren.module_login.LoginViewModel
import com.fensaren.module_login.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.LoginInputItemView

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun ColumnScope.AccountLoginView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this state
    // outlives recomposition and is shared with anything else using that owner.
    val viewModel: LoginViewModel = viewModel()
    // remember keeps a single requester across recompositions, so both input rows and the button's
    // modifier keep referring to the same object.
    val requester = remember {
        BringIntoViewRequester()
    }
    // The current Android View is passed to KeyboardUtils so the soft keyboard can be hidden on
    // login.
    val view = LocalView.current
    // The accent color depends on the app's package name
    val color =
        if (AppUtils.getAppPackageName().contains("tappy")) Color(0xFF2CC8FF) else AppColors2.brandColor()
    Column(
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = stringResource(id = R.string.login_without_Notice),
            style = AppTypography.noticeTextStyle().copy(
                color = AppColors2.noticeTextColor()
            ),
            modifier = Modifier
        )

        // The trailing lambda is the clear action and resets the user name to an empty string.
        LoginInputItemView(type = LoginInputType.Account, value = viewModel.userName.value, focusColor = color, onValueChange = {
            viewModel.userName.value = it
        }, showHelp = viewModel.userNameError.value, bringIntoViewRequester = requester) {
            viewModel.userName.value = ""
        }

        LoginInputItemView(type = LoginInputType.Password, value = viewModel.password.value, focusColor = color, onValueChange = {
            viewModel.password.value = it
        }, showHelp = viewModel.passwordError.value, bringIntoViewRequester = requester) {
            viewModel.password.value = ""
        }

        // Because clickableNoIndication comes before the vertical padding, the padded area is also
        // tappable, and clip runs before background so the fill follows the button shape.
        Text(
            modifier = Modifier
                .padding(top = 24.dp)
                .fillMaxWidth()
                .clip(AppShapes.buttonShape())
                .background(
                    color = color
                )
                .clickableNoIndication(onClick = {
                    KeyboardUtils.hideSoftInput(view)
                    viewModel.performAccountLogin()
                })
                .padding(vertical = 16.dp)
                .bringIntoViewRequester(requester),
            textAlign = TextAlign.Center,
            text = stringResource(id = R.string.login),
            style = AppTypography.buttonTextStyle().copy(color = Color.White)
        )

        // Only sets quickSwitchMode to true; nothing in this composable sets it back to false.
        Text(
            modifier = Modifier
                .clickableNoIndication(onClick = {
                    viewModel.quickSwitchMode.value = true
                }),
            text = stringResource(id = R.string.login_with_account_help),
            style = AppTypography.linkTextStyle().copy(
                color = AppColors2.linkTextColor()
            ))
    }
}
