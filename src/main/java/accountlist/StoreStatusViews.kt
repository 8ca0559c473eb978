/*
 * Stateless composables for the stores screen: a title bar with a return icon over a centred
 * title, and a bottom row of two action buttons. Each takes its click handlers from the caller.
 */
package accountlist

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors2
import theme.AppTypography
import ui.common.ActionButton
import ui.common.DialogActionButtons
import com.fensaren.module_delivery.R

/**
 * Only the return icon responds to taps; the rest of the bar is inert.
 */
@Composable
fun TitleBarView(onReturnClick: () -> Unit) {
    // Box overlays its children, so the icon and the title share one row instead of sitting side
    // by side.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(AppColors2.background)
            .padding(16.dp),
        contentAlignment = Alignment.CenterStart
    ) {
        Image(
            painterResource(id = R.drawable.ic_return),
            contentDescription = null,
            modifier = Modifier
                .size(18.dp)
                .clickableNoIndication(onClick = onReturnClick)
        )
        // Filling the padded width lets TextAlign.Center centre the title across the whole bar,
        // independent of the icon's 18dp width.
        Text(
            modifier = Modifier.fillMaxWidth(),
            text = stringResource(id = R.string.title_stores),
            style = AppTypography.title.copy(color = Color.White),
            textAlign = TextAlign.Center
        )
    }
}

/**
 * The cancel slot of DialogActionButtons carries the connect-more-stores action and calls
 * loginOnClick, while the main slot opens account management.
 */
@Composable
fun StoreStatusBottomBarView(loginOnClick: () -> Unit, accountOnClick: () -> Unit) {
    DialogActionButtons(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .padding(bottom = 16.dp),
        cancelTextRes = R.string.store_connect_more,
        textRes = R.string.store_account_manage,
        onCancel = { loginOnClick() },
        onClick = { accountOnClick() }
    )
}
