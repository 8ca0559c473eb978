/*
 * Draws the left panel of the online-payment screen: a fixed-width gradient card with a scan
 * illustration at its bottom and a title over four instruction lines. The composable reads payType
 * from the shared OnlinePayViewModel and uses it to choose both the illustration and the
 * instruction strings. It recomposes with new content when the composition is refreshed after
 * payType changes.
 */
package app.checkout.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun OnlinePayLeftView() {
    // viewModel() returns the instance scoped to the nearest ViewModelStoreOwner, so this panel
    // reads the same payType that other composables under that owner set.
    val viewModel: OnlinePayViewModel = viewModel()
    // Padding comes before background, so the 24dp gap stays outside the gradient. The card is
    // 289dp wide and as tall as the parent allows.
    Box(
        Modifier
            .padding(24.dp)
            .fillMaxHeight()
            .width(289.dp)
            .background(Brush.verticalGradient(listOf(AppColors2.gradientStart, Color(0xFFB251FF))), AppShapes.cardShape),
        contentAlignment = Alignment.TopStart,
    ) {
        // This full-size box pins the image to the bottom edge. It is declared before the text
        // column, so the column is drawn on top of the image where they overlap.
        Box(
            Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            // Only "customerQRCode" selects the cashier illustration. Every other payType value,
            // including unknown ones, shows the customer illustration.
            Image(
                painterResource(id = if(viewModel.payType == "customerQRCode") R.drawable.ic_checkout_cashier_qr_scan_tip else R.drawable.ic_checkout_customer_qr_scan_tip),
                contentDescription = null,
                Modifier
                    .fillMaxWidth(),
                contentScale = ContentScale.Crop
            )
        }
        Column(
            modifier = Modifier.padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The full-width colon is appended in code, so the translated string does not include
            // it.
            Text(
                text = stringResource(id = R.string.pay_scan_qr_tip_0) + "：",
                modifier = Modifier
                    .padding(top = 24.dp)
                    .fillMaxWidth(),
                style = AppTypography.titleStyle.copy(color = Color.White)
            )
            // spacedBy puts 16dp between the four tips only, with no gap before the first or after
            // the last.
            Column(
                modifier = Modifier.padding(top = 16.dp),
                verticalArrangement = Arrangement.spacedBy(16.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each of the four tips checks only for "merchantQRCode" to pick the customer-side
                // string. Any other value falls back to the cashier-side string of the same
                // number.
                Text(
                    text = if (viewModel.payType == "merchantQRCode") stringResource(id = R.string.pay_customer_scan_qr_tip_1) else stringResource(id = R.string.pay_cashier_scan_qr_tip_1),
                    style = AppTypography.bodyStyle.copy(color = Color.White)
                )
                Text(
                    text = if (viewModel.payType == "merchantQRCode") stringResource(id = R.string.pay_customer_scan_qr_tip_2) else stringResource(id = R.string.pay_cashier_scan_qr_tip_2),
                    style = AppTypography.bodyStyle.copy(color = Color.White)
                )
                Text(
                    text = if (viewModel.payType == "merchantQRCode") stringResource(id = R.string.pay_customer_scan_qr_tip_3) else stringResource(id = R.string.pay_cashier_scan_qr_tip_3),
                    style = AppTypography.bodyStyle.copy(color = Color.White)
                )
                Text(
                    text = if (viewModel.payType == "merchantQRCode") stringResource(id = R.string.pay_customer_scan_qr_tip_4) else stringResource(id = R.string.pay_cashier_scan_qr_tip_4),
                    style = AppTypography.bodyStyle.copy(color = Color.White)
                )
            }
        }
    }
}
