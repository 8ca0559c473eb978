/*
 * Shows the store-status tip text, 16dp below the content above it and 4dp above what follows.
 */
package accountlist

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_delivery.R
import theme.AppColors2
import theme.AppTypography

@Composable
fun StoreStatusTopTipView() {
    Text(
        text = stringResource(R.string.store_status_tips),
        modifier = Modifier.padding(top = 16.dp, bottom = 4.dp),
        style = AppTypography.defaultTextStyle().copy(color = AppColors2.tipTextColor())
    )
}
