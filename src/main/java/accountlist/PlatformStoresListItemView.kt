/*
 * Renders one store row in an account list: a platform logo, the merchant name, a status area, and
 * a trailing close icon or an empty slot. Three inputs choose the status area in priority order: a
 * system upgrade notice first, then a disconnected notice, then a status badge with an optional
 * reopening time. When a tap is allowed, it writes merchant values into the shared
 * VeltaLiaStatusViewModel and sets isPaused to true, so whatever observes that view model reacts
 * to it. The row keeps no state of its own.
 */
package accountlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.delivery.common.constant.Platform
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import com.fensaren.module_delivery.stores_status.model.MerchantModel
import com.fensaren.module_delivery.stores_status.model.ShopStatusUIModel
import com.fensaren.module_delivery.stores_status.view_model.VeltaLiaStatusViewModel
import coil.compose.rememberAsyncImagePainter
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun PlatformStoresListItemView(
    merchantModel: MerchantModel,
    merchantStatus: ShopStatusUIModel?,
    isLogged: Boolean,
    isSystemUpgrading: Boolean,
) {
    // viewModel() returns the instance held by the nearest ViewModelStoreOwner, so every row under
    // the same owner writes into one shared view model, and the most recently tapped row's values
    // replace earlier ones.
    val pauseShopVM = viewModel<VeltaLiaStatusViewModel>()
    // Taps do nothing while logged out or during a system upgrade. Veltalia and shopeefood rows
    // react only when the status is Normal or Paused. Dralarel rows react whatever the status, even
    // when it is null. Other platforms ignore taps.
    val clickStoreModifier = Modifier.clickableNoIndication {
        if (isLogged && !isSystemUpgrading) {
            // Platforms are matched by comparing the stored platform string with the enum
            // constant's name, so the string must equal that name exactly, case included.
            if (merchantModel.platform == Platform.veltalia.name || merchantModel.platform == Platform.shopeefood.name) {
                if (merchantStatus?.shopStatus == ShopStatus.Normal || merchantStatus?.shopStatus == ShopStatus.Paused) {
                    pauseShopVM.pauseEndTime = merchantModel.merchantId
                    pauseShopVM.merchantId = merchantModel.platform
                    pauseShopVM.isPaused = true
                }
            } else if (merchantModel.platform == Platform.dralarel.name) {
                pauseShopVM.pauseEndTime = merchantModel.merchantId
                pauseShopVM.merchantId = merchantModel.platform
                pauseShopVM.isPaused = true
            }
        }
    }
    Row(
        modifier = clickStoreModifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Non-blank logo URLs get the image-processing style suffix
        var url = merchantModel.platform_logo_url
        if (url is String && url.isNotBlank()) {
            url = "$url?x-oss-process=style/type_5"
            LogUtils.d(url)
        }
        // The painter is remembered across recompositions and loads the image again when the URL
        // value changes.
        val asyncImagePainter = rememberAsyncImagePainter(url, filterQuality = FilterQuality.High)

        Image(
            painter = asyncImagePainter, contentDescription = null,
            modifier = Modifier.size(50.dp),
        )
        // The weight gives this column all the width left after the 50 dp logo and the 22 dp
        // trailing slot, so long names wrap within two lines instead of pushing the trailing slot
        // out of the row.
        Column(
            modifier = Modifier
                .padding(start = 8.dp, end = 29.dp)
                .weight(1f),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = merchantModel.merchantName,
                style = AppTypography.titleText().copy(color = AppColors.textPrimary()),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The upgrade notice takes precedence over login state, and a logged-in row whose
            // status is null or Unknown shows only the name.
            if (isSystemUpgrading) {
                Text(
                    text = stringResource(R.string.delivery_platform_system_upgrade),
                    modifier = Modifier.padding(top = 6.dp),
                    style = AppTypography.captionText().copy(color = AppColors.textSecondary())
                )
            } else if (!isLogged) {
                Text(
                    text = stringResource(R.string.account_disconnected),
                    modifier = Modifier.padding(top = 6.dp),
                    style = AppTypography.captionText().copy(color = AppColors.textSecondary())
                )
            } else if (merchantStatus != null && merchantStatus.shopStatus != ShopStatus.Unknown) {
                Spacer(modifier = Modifier.height(6.dp))
                // The same status colour value draws both the thin border and the label text, so
                // the badge outline always matches its text.
                Box(
                    contentAlignment = Alignment.TopStart,
                    modifier = Modifier
                        .border(0.5.dp, merchantStatus.shopStatusColorRes, AppShapes.borderShape())
                ) {
                    Text(
                        text = stringResource(id = merchantStatus.shopStatusRes),
                        modifier = Modifier.padding(horizontal = 8.dp, vertical = 3.dp),
                        style = AppTypography.labelText()
                            .copy(color = merchantStatus.shopStatusColorRes)
                    )
                }
                // The reopening time appears only under a badge, and only when the string is not
                // blank.
                if (merchantStatus.reopeningTime.isNotBlank()) {
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        text = merchantStatus.reopeningTime,
                        style = AppTypography.labelText()
                            .copy(color = AppColors.reopenColor())
                    )
                }
            }
        }
        // The icon shows for the same two statuses that make veltalia and shopeefood rows
        // tappable. Otherwise a spacer of equal width keeps the text column the same size in every
        // row. The icon has no click handler of its own, so taps on it go to the row.
        if (merchantStatus?.shopStatus == ShopStatus.Normal || merchantStatus?.shopStatus == ShopStatus.Paused) {
            Image(
                painter = painterResource(id = R.drawable.ic_shop_status_close),
                contentDescription = null,
                modifier = Modifier.size(22.dp),
                colorFilter = ColorFilter.tint(AppColors.iconTint())
            )
        } else {
            Spacer(modifier = Modifier.width(22.dp))
        }
    }
}
