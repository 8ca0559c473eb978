package accountlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.ext.clickableNoIndication
import coil.compose.rememberAsyncImagePainter
import com.fensaren.module_delivery.stores_status.view_model.DeliveryAccountViewModel
import theme.AppColors
import theme.AppTypography
import ui.common.CommonDivider

/**
 * The stores page with no account logged in: the delivery platforms the shop supports, one row
 * each. A tap on any row calls [onClick], which opens the platform list to log in with.
 */
@Composable
fun CategoryListColumns(paddingValue: PaddingValues, onClick: () -> Unit) {
    val deliveryAccountVM: DeliveryAccountViewModel = viewModel()
    LazyColumn(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp)
            .padding(top = paddingValue.calculateTopPadding(), bottom = paddingValue.calculateBottomPadding())
    ) {
        items(deliveryAccountVM.supportPlatforms.size) { index ->
            val platform = deliveryAccountVM.supportPlatforms[index]
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 12.dp)
                    .clickableNoIndication { onClick() },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Image(
                    painter = rememberAsyncImagePainter(platform.platform_logo_url, filterQuality = FilterQuality.High),
                    contentDescription = null,
                    modifier = Modifier.size(50.dp),
                )
                Text(
                    text = platform.platform_name,
                    modifier = Modifier.padding(start = 8.dp),
                    style = AppTypography.titleText().copy(color = AppColors.textPrimary()),
                )
            }
            CommonDivider()
        }
    }
}
