/*
 * Draws one row of a store-status picker for the paused state: a small colored dot, the paused
 * label and a check mark. The row reads the caller's shared status state and shows the check mark
 * only while it holds ShopStatus.Paused, but it never writes that state.
 */
package store.pausestatus

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun StorePauseStatusTabView(
    isShopStatusNormalSelected: MutableState<ShopStatus>,
) {
    // The fixed 28dp height equals the check image size, so the row keeps its height whether or
    // not the mark is shown.
    Row(
        modifier = Modifier.height(28.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(Modifier
            .size(16.dp)
            .background(AppColors2.statusIndicatorColor(), AppShapes.statusIndicatorShape())
        )
        // weight(1f) gives the label all the width left over, which pushes the check mark to the
        // row's end.
        Text(
            modifier = Modifier
                .weight(1f)
                .padding(start = 6.dp),
            text = stringResource(R.string.store_status_paused),
            style = AppTypography.statusLabelStyle().copy(color = AppColors2.statusLabelColor())
        )
        // Reading value here makes any change to the shared state recompose this row, and any
        // status other than Paused leaves the end of the row empty.
        if (isShopStatusNormalSelected.value == ShopStatus.Paused) {
            // With a null contentDescription, accessibility services skip this image.
            Image(
                modifier = Modifier
                    .size(28.dp),
                painter = painterResource(id = R.drawable.ic_store_status_check),
                contentDescription = null
            )
        }
    }
}
