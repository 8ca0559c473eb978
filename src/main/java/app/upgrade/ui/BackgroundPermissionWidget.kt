/*
 * Shows a home-screen tip banner asking the user to allow background running, with a link that
 * asks the view model to request an exemption from battery optimizations.
 * BackgroundPermissionWidget checks the view model flag first and draws nothing when it is set.
 * Otherwise it lays out an icon, the tip text and, pushed to the far end, the TextWithIcon link,
 * whose click is the one call back into the view model here.
 */
package app.upgrade.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ext.clickWithEffect
import com.fensaren.module_common.R
import com.fensaren.module_home.new_ui.NewHomeViewModel
import theme.AppColors2
import theme.AppTypography

@Composable
fun BackgroundPermissionWidget(viewModel: NewHomeViewModel) {
    // Nothing to show once the background permission is granted
    if (viewModel.ignoringBatteryOptimizations.value) {
        return
    }
    // The first padding is a margin outside the rounded tip background, while the second insets
    // the content 16dp horizontally inside it; the fixed 40dp height bounds the banner.
    Row(
        modifier = Modifier
            .padding(start = 20.dp, top = 20.dp, end = 20.dp)
            .background(
                color = AppColors2.tipBackground(),
                shape = RoundedCornerShape(8.dp),
            )
            .padding(horizontal = 16.dp)
            .fillMaxWidth()
            .height(40.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_permission_tip_svg),
            contentDescription = null
        )
        Text(
            stringResource(id = R.string.tip_background_permission),
            modifier = Modifier.padding(horizontal = 8.dp),
            style = AppTypography.body().copy(
                color = AppColors2.accent(),
            )
        )
        // The weighted spacer takes all leftover width, so the link sits at the right edge
        // whatever the length of the tip text.
        Spacer(modifier = Modifier.weight(1f))
        TextWithIcon(viewModel)
    }
}

@Composable
fun TextWithIcon(viewModel: NewHomeViewModel) {
    // Padding comes before the click modifier, so the 5dp and 8dp margin lies outside the tappable
    // area.
    Row(
        modifier = Modifier
            .padding(horizontal = 5.dp, vertical = 8.dp)
            .clickWithEffect {
                viewModel.requestIgnoreBatteryOptimizations()
            },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            stringResource(id = R.string.tip_background_permission_auth),
            style = AppTypography.body().copy(
                color = AppColors2.accent(),
            )
        )
        Spacer(modifier = Modifier.width(6.dp))
        Icon(
            painter = painterResource(id = R.drawable.ic_enter_right_svg),
            contentDescription = "Icon",
            modifier = Modifier.size(16.dp),
            tint = AppColors2.accent()
        )
    }
}
