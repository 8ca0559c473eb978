/*
 * Shows a failed-refund notice as a fixed-size white card. The card holds an icon, a fixed title,
 * caller-supplied explanation text and a single confirm button. Tapping the button and dismissing
 * the dialog both call the same onDismissRequest. The caller hides the dialog by no longer
 * composing it.
 */
package dialog3

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.fensaren.module_order_list.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.ActionButton

@Composable
fun showRefundFailDialog(onDismissRequest: () -> Unit,content:String) {
    // Turning off the platform default width lets the card's explicit 398 dp width take effect.
    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(usePlatformDefaultWidth = false)
    ) {
        // Clipping to the card shape trims children to the rounded corners. The fixed 280 dp
        // height minus 40 dp padding on each side leaves 200 dp inside. The icon, spacers and
        // button take 144 dp of that, leaving 56 dp for the two texts.
        Column(
            modifier = Modifier.width(398.dp)
                .height(280.dp)
                .clip(AppShapes.cardShape())
                .background(Color.White, AppShapes.cardShape())
                .padding(40.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // A null content description marks the icon as decorative for accessibility services.
            Image(
                painter = painterResource(R.drawable.ic_pax_refund_unsupport),
                contentDescription = null,
                modifier = Modifier.size(44.dp)
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = stringResource(id = R.string.pax_refund_fail),
                style = AppTypography.titleStyle().copy(
                color = AppColors.primaryText()
            ))
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                text = content,
                style = AppTypography.bodyStyle().copy(
                    color = AppColors.secondaryText()
                ))
            Spacer(modifier = Modifier.height(40.dp))

            // 318 dp equals the 398 dp card width minus 40 dp padding on each side, so the button
            // spans the full inner width.
            ActionButton(
                modifier = Modifier
                    .width(318.dp)
                    .height(40.dp),
                text = stringResource(R.string.got_it),
                onClick = onDismissRequest
            )
        }
    }
}
