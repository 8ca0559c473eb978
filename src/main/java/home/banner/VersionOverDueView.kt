/*
 * Renders a 36dp text banner about an expired or soon-to-expire version, using state from
 * NewHomeViewModel.versionInfo. The banner composes only when isLoading holds true. The message
 * comes from one of four string resources, chosen by isDefault and isLightMode. It is formatted
 * with the postcode and, in the non-default case, also with the address id.
 */
package home.banner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.fensaren.module_common.R as CommonR
import com.fensaren.module_home.new_ui.NewHomeViewModel
import com.fensaren.module_home.R
import theme.AppColors2
import theme.AppTypography

@Composable
fun VersionOverDueView() {
    val viewModel = viewModel<NewHomeViewModel>()
    val current = viewModel.versionInfo
    val isLightMode = current.isLightMode
    val isLoading = current.isLoading.value
    // When isLoading is false, the function returns before composing anything, so no row is added
    // to the layout.
    if (isLoading.not()) {
        return
    } else {
        stringResource(CommonR.string.expired_dialog_renew)
        // Both values are read once per composition and shared by whichever message branch is
        // chosen below.
        var postCode = current.postcode.value
        var addressId = current.addressId.value
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(36.dp)
                .background(AppColors2.background())
                .padding(start = 16.dp)
                .clickableNoIndication {

                },
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When isDefault is true, the expired_tip_expired titles are formatted with postCode
            // alone. Otherwise the expired_tip_before titles take postCode wrapped in double
            // quotes plus addressId, so a postcode of A1 is passed as "A1". In both cases
            // isLightMode picks the _mobile variant.
            var content =
                if (current.isDefault.value) stringResource(if (isLightMode) {
                    R.string.expired_tip_expired_title_mobile
                } else {
                    R.string.expired_tip_expired_title
                }, postCode) else stringResource(
                    if (isLightMode) {
                        R.string.expired_tip_before_title_mobile
                    } else {
                        R.string.expired_tip_before_title
                    },
                    "\"${postCode}\"",
                    addressId
                )

            Text(
                text = content,
                style = AppTypography.body().copy(color = AppColors2.textPrimary())
            )
        }
    }
}
