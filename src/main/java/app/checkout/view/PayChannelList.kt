/*
 * Shows a heading and a two-column grid of payment channels taken from OnlinePayViewModel, and
 * highlights the channel that equals its selectedChannel. Both composables get the view model
 * through viewModel(), so under the same store owner they share one instance, and a tap in any
 * item writes to the same selectedChannel that the grid reads. A tap on an item runs one of two
 * flows, chosen by payType. With "merchantQRCode" it stores the channel's method id as the QR
 * content and creates an online order. With any other type it opens the scan page with the
 * channel's name, the price and the logo.
 */
package app.checkout.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndicationPreventQuick
import checkout.navigation.CheckoutRouter
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.online_pay.model.PaymentChannelModel
import com.fensaren.module_checkout.R
import com.fensaren.module_checkout.online_pay.OnlinePayViewModel
import coil.compose.rememberAsyncImagePainter
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun PayChannelList() {
    val payViewModel: OnlinePayViewModel = viewModel()
    Text(
        text = stringResource(id = R.string.pay_choose_channel),
        modifier = Modifier.padding(top = 60.dp),
        style = AppTypography.sectionTitle().copy(color = AppColors2.titleText())
    )
    // The grid is 392dp wide with two columns and a 12dp gap, so each cell is (392 - 12) / 2 =
    // 190dp wide. An item counts as selected when it equals selectedChannel with ==, so the
    // highlight depends on how PaymentChannelModel defines equality.
    LazyVerticalGrid(
        columns = GridCells.Fixed(2),
        modifier = Modifier
            .padding(top = 16.dp)
            .width(392.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        content = {
            items(payViewModel.paymentChannels.size) { index -> PayChannelListItem(model = payViewModel.paymentChannels[index], selected = payViewModel.selectedChannel == payViewModel.paymentChannels[index]) }
        }
    )
}

@Composable
fun PayChannelListItem(model: PaymentChannelModel, selected: Boolean = false) {
    val payViewModel: OnlinePayViewModel = viewModel()
    val context = LocalContext.current
    // Background and border use the same itemShape. The 10dp padding comes after both, so it
    // insets the content inside the border, and the click handler that follows reacts only inside
    // that inset area.
    val modifier = Modifier
        .fillMaxWidth()
        .height(52.dp)
        .background(if (selected) Color.White else AppColors2.unselectedBackground(), AppShapes.itemShape())
        .border(1.dp, if (selected) AppColors2.selectedAccent() else AppColors2.unselectedBorder(), AppShapes.itemShape())
        .padding(10.dp)
        .clickableNoIndicationPreventQuick {
            // Both branches set selectedChannel before anything else. A null methodId becomes an
            // empty string for both the QR content and the order request.
            if (payViewModel.payType == "merchantQRCode") {
                payViewModel.selectedChannel = model
                payViewModel.qrCodeContent = model.methodId ?: ""
                payViewModel.createOnlineOrder(model.methodId ?: "", context = context)
            } else {
                payViewModel.selectedChannel = model
                // A null name or logo is passed to the scan page as an empty string.
                CheckoutRouter.openScanPage(
                    model.name ?: "",
                    payViewModel.price,
                    model.logo ?: ""
                )
            }
        }
    Row(modifier = modifier, verticalAlignment = Alignment.CenterVertically) {
        // The icon is copied into a local var so the style suffix is added only to a non-blank
        // URL. A null or blank icon reaches the painter unchanged.
        var icon = model.icon
        if (!icon.isNullOrBlank()) {
            // Appends the OSS image-processing style to the icon URL
            icon = "$icon?x-oss-process=style/type_5"
            LogUtils.i(icon)
        }
        Image(
            painter = rememberAsyncImagePainter(
                icon,
                null,
                null,
                null,
                filterQuality = FilterQuality.High
            ),
            contentDescription = null,
            modifier = Modifier.size(32.dp)
        )
        // A selected item colors its label with the same accent as its border.
        Text(
            text = model.name ?: "",
            modifier = Modifier.padding(start = 16.dp),
            style = AppTypography.itemLabel().copy(color = if (selected) AppColors2.selectedAccent() else AppColors2.unselectedText())
        )
    }
}
