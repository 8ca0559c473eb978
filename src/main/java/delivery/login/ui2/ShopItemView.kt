/*
 * Renders one tappable row for a delivery platform: a remotely loaded logo, the platform's display
 * name, a fixed status label and a trailing arrow. A tap anywhere in the row hands the same
 * SupportPlatform back through onClick, with no press indication. The display name is looked up on
 * a DeliveryAccountViewModel obtained with viewModel(), so every row in the same owner scope
 * shares one instance.
 */
package delivery.login.ui2

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.delivery.calrilio.model.SupportPlatform
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import coil.compose.rememberAsyncImagePainter
import theme.AppColors2
import theme.AppTypography

@Composable
fun ShopItemView(
    supportPlatform: SupportPlatform,
    onClick: (SupportPlatform) -> Unit
) {
    // VM
    val model: DeliveryAccountViewModel = viewModel()

    Row(
        modifier = Modifier
            .padding(vertical = 16.dp)
            .clickableNoIndication{
            // The row's own platform is passed back, so a list of rows can share a single handler.
            onClick(supportPlatform)
        },
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {

        // Non-blank logo URLs get the image-processing style appended; blank ones are passed unchanged
        val imagePainter = rememberAsyncImagePainter(
            model = supportPlatform.platform_logo_url
                ?.let {
                    if (it.isBlank()) {
                        it
                    } else {
                        val imageUrl = "${it}?x-oss-process=style/type_5"
                        // This block runs on every recomposition, so the URL is logged each time
                        // the row recomposes.
                        LogUtils.i(imageUrl)
                        imageUrl
                    }
                },
            null,
            null,
            null,
            filterQuality = FilterQuality.High
        )

        Image(
            painter = imagePainter,
            contentDescription = null,
            modifier = Modifier.size(54.dp)
        )
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier
                    .padding(start = 8.dp)
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                Text(
                    text = model.getPlatformName(supportPlatform.platform),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = AppTypography.bodyStyle().copy(AppColors2.titleText())
                )


                Spacer(Modifier.height(8.dp))
                // The label always shows the offline string, whatever the platform's data holds.
                Text(
                    stringResource(R.string.offline),
                    style = AppTypography.bodyStyle().copy(color = AppColors2.statusText())
                )
            }
            Spacer(modifier = Modifier.width(14.dp))
            // The arrow is decorative, so it has no content description.
            Image(
                painter = painterResource(id = R.drawable.ic_shop_item_right_arrow),
                contentDescription = null,
                modifier = Modifier.size(16.dp)
            )
        }
    }
}
