/*
 * Draws one row of a store status picker for the closed status: a colored indicator square, the
 * closed label, and a check mark. Selection lives in a MutableState owned by the caller. Tapping
 * the row writes ShopStatus.Closed into that state, and reading the value during composition
 * redraws the row with the check mark.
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
fun StoreCloseStatusView(isShopStatusNormalSelected: MutableState<ShopStatus?>) {
    Row(
        Modifier.height(28.dp).clickableNoIndication {
            isShopStatusNormalSelected.value = ShopStatus.Closed
        },
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier.size(16.dp).background(AppColors2.closedIndicator(), AppShapes.indicatorShape()))
        Text(
            stringResource(R.string.store_status_closed),
            Modifier.weight(1f, true).padding(start = 6.dp),
            style = AppTypography.statusTextStyle().copy(color = AppColors2.statusText())
        )
        // The row's height stays 28 dp whether or not the check shows, because the check is sized
        // to that same height.
        if (isShopStatusNormalSelected.value == ShopStatus.Closed) {
            Image(
                painterResource(R.drawable.ic_store_status_check), null,
                Modifier.size(28.dp)
            )
        }
    }
}
