/*
 * Renders a platform-picker dialog listing delivery platforms from a shared account view model,
 * with usable platforms first as tappable rows and the rest as greyed rows that show a reason.
 * DeliveryLoginDialog shows nothing unless the account model's platformDialogVisible flag is true.
 * Once shown, it triggers a platform load and shows a spinner until the load state is Completed.
 * Tapping an active row records the chosen platform in the login view model, calls setLoginEnabled
 * on the current view model store owner, and clears the visibility flag to close the dialog. The
 * close icon finishes the hosting activity instead.
 */
package delivery.login.ui

import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.Image
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.rememberAsyncImagePainter
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.delivery.calrilio.model.SupportPlatform
import com.fensaren.module_common.model.LoadState
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.login.DeliveryLoginViewModel
import app.ext.clickableNoIndication
import delivery.login.setLoginEnabled
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel

@Composable
fun ActiveItem(platform: SupportPlatform) {
    val storeOwner = LocalViewModelStoreOwner.current
    // viewModel() with no owner argument resolves against LocalViewModelStoreOwner, so under the
    // same owner this is the same DeliveryAccountViewModel instance the dialog reads. Clearing its
    // flag below is how the dialog gets hidden.
    val accountViewModel = viewModel<DeliveryAccountViewModel>()
    val loginViewModel = viewModel<DeliveryLoginViewModel>()
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp)
            .clickableNoIndication {
                // The chosen platform is stored before the flag is cleared. If storeOwner is null,
                // the safe call skips setLoginEnabled, but the other two steps still run.
                loginViewModel.getPlatformState().value = platform.platform
                storeOwner?.setLoginEnabled(platform = platform.platform)
                accountViewModel.platformDialogVisible.value = false
            },
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        var logoUrl = platform.platform_logo_url
        // Null or blank URLs are passed to the painter unchanged; otherwise, for example,
        // "logo.png" becomes "logo.png?x-oss-process=style/type_5".
        if (!logoUrl.isNullOrBlank()) {
            // Request the OSS-processed thumbnail style of the logo
            logoUrl = "$logoUrl?x-oss-process=style/type_5"
            LogUtils.i(logoUrl)
        }
        Image(
            painter = rememberAsyncImagePainter(
                model = logoUrl,
                filterQuality = FilterQuality.High,
            ),
            contentDescription = null,
            modifier = Modifier.size(38.dp),
        )
        Text(
            text = platform.platform_name,
            style = AppTypography.itemTitle().copy(color = AppColors2.primaryText())
        )
    }
}

@Composable
fun InactiveItem(platform: SupportPlatform) {
    // Unlike ActiveItem, this row has no click handler, so inactive platforms cannot be selected.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Uses the separate unavailable-logo URL, with the same suffix rule as ActiveItem.
        var logoUrl = platform.platform_unavailable_logo_url
        if (!logoUrl.isNullOrBlank()) {
            // Request the OSS-processed thumbnail style of the logo
            logoUrl = "$logoUrl?x-oss-process=style/type_5"
            LogUtils.i(logoUrl)
        }
        Image(
            painter = rememberAsyncImagePainter(
                model = logoUrl,
                filterQuality = FilterQuality.High,
            ),
            contentDescription = null,
            modifier = Modifier.size(38.dp),
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = platform.platform_name,
                style = AppTypography.itemTitle().copy(color = AppColors2.disabledText())
            )
            // Branches are checked in order and the first match wins, so a platform that is both
            // "closed" and abnormal shows the not-activated text. An unsupported version with a
            // null min_support_app_version is formatted with an empty string. Any other case shows
            // the raw status, or nothing when it is null.
            val status = when {
                platform.status == "closed" -> stringResource(R.string.no_activated)
                platform.is_platform_abnormal -> stringResource(R.string.system_upgrade_unavailable)
                !platform.is_version_support -> stringResource(
                    R.string.available_for_higher_version,
                    platform.min_support_app_version ?: ""
                )
                else -> platform.status ?: ""
            }
            Text(
                text = status,
                style = AppTypography.caption().copy(color = AppColors2.disabledText())
            )
        }
    }
}

@Composable
fun DeliveryLoginDialog() {
    val accountViewModel = viewModel<DeliveryAccountViewModel>()
    // The cast throws if the composition's context is not an AppCompatActivity, so this dialog
    // must be hosted directly in one.
    val activity = LocalContext.current as AppCompatActivity
    // Returning before the Box takes the LaunchedEffect out of composition while the dialog is
    // hidden. Each time the flag turns true again, the effect starts fresh and the platforms are
    // loaded anew.
    if (!accountViewModel.platformDialogVisible.value) return
    Box(
        modifier = Modifier
            .background(Color.White, AppShapes.dialog()),
        contentAlignment = Alignment.TopStart
    ) {
        LaunchedEffect(Unit) {
            accountViewModel.loadPlatforms()
        }
        val listed = accountViewModel.platforms
        // The two predicates are exact negations, so every platform lands in exactly one list. A
        // row is active only when its status is "activated", its version is supported and it is
        // not abnormal. Both lists are recomputed on each recomposition.
        val activeList =
            listed.filter { it.status == "activated" && it.is_version_support && !it.is_platform_abnormal }
        val inactiveList =
            listed.filter { !(it.status == "activated" && it.is_version_support && !it.is_platform_abnormal) }
        // Width is fixed and height is capped at 400dp, with the inner list scrolling when it is
        // longer. The empty click handler makes the panel consume taps on itself.
        Column(
            modifier = Modifier
                .width(398.dp)
                .heightIn(max = 400.dp)
                .clickableNoIndication {}
                .padding(vertical = 40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = stringResource(R.string.choose_platform),
                modifier = Modifier.padding(bottom = 16.dp),
                style = AppTypography.dialogTitle().copy(color = AppColors2.primaryText())
            )

            // Any load state other than Completed shows the spinner, so the list appears only
            // after a completed load.
            if (accountViewModel.platformLoadState.value != LoadState.Completed) {
                //加载状态
                CircularProgressIndicator(
                    color = AppColors2.indicator(),
                )
            } else {
                Column(
                    modifier = Modifier
                        .padding(horizontal = 40.dp)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Active rows come first, then inactive ones, with a divider after every row,
                    // including the last.
                    activeList.forEach { platform ->
                        ActiveItem(platform)
                        CommonDivider(color = AppColors2.divider())
                    }
                    inactiveList.forEach { platform ->
                        InactiveItem(platform)
                        CommonDivider(color = AppColors2.divider())
                    }
                }
            }
        }

        // Declared after the Column, so it draws over it at the top-end corner. Tapping it
        // finishes the whole activity rather than clearing platformDialogVisible.
        Image(
            painter = painterResource(R.drawable.icon_common_dialog_close),
            contentDescription = null,
            modifier = Modifier
                .padding(24.dp)
                .size(22.dp)
                .align(Alignment.TopEnd)
                .clickableNoIndication {
                    activity.finish()
                }
        )
    }
}
