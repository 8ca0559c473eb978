/*
 * Shows a centred, scrollable placeholder made of an image above one line of text, for an order
 * list with nothing to show; callers can pass other drawable and string resources, which default
 * to the empty-order icon and message.
 */
package app.orderlist.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.R
import theme.AppColors2
import theme.AppTypography

@Composable
fun OrderListEmptyView(
    @DrawableRes imageRes: Int = R.drawable.ic_empty_order,
    @StringRes textRes: Int = R.string.order_list_no_order
) {
    // Vertical scrolling keeps the image and text reachable when the available height is smaller
    // than their combined size.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The image is decorative, so it has no content description, and it is drawn into a fixed
        // 102 by 100 dp box.
        Image(
            painter = painterResource(id = imageRes),
            contentDescription = null,
            modifier = Modifier
                .width(102.dp)
                .height(100.dp)
        )
        // Uses body typography with its colour replaced by the primary text colour, placed 24 dp
        // below the image.
        Text(
            text = stringResource(id = textRes),
            modifier = Modifier
                .padding(top = 24.dp),
            style = AppTypography.body().copy(
                color = AppColors2.textPrimary()
            )
        )
    }
}
