/*
 * Draws the picker row for the normal store status, with the same layout as the closed row: an
 * indicator square, a label that takes the spare width, and a check mark. Tapping sets the
 * caller's shared MutableState to ShopStatus.Normal. The check appears only while that state
 * equals Normal, so choosing another status elsewhere clears it here on the next recomposition.
 */
package store.pausestatus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun StoreNormalStatusView(isShopStatusNormalSelected: MutableState<ShopStatus?>) {
    Row(
        Modifier.height(28.dp).clickableNoIndication {
            // Tapping Normal again while it is already selected writes the same value again, so
            // the selection does not toggle off.
            isShopStatusNormalSelected.value = ShopStatus.Normal
        },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(16.dp).background(AppColors2.normalIndicator(), AppShapes.indicatorShape()))
        Text(
            text = stringResource(R.string.store_status_normal),
            modifier = Modifier.weight(1f, fill = true).padding(start = 6.dp),
            style = AppTypography.statusTextStyle().copy(color = AppColors2.statusText())
        )
        if (isShopStatusNormalSelected.value == ShopStatus.Normal) {
            Image(
                painter = painterResource(R.drawable.ic_store_status_check),
                contentDescription = null,
                modifier = Modifier.size(28.dp)
            )
        }
    }
}
