/*
 * Draws a full-width remark bar that shows the localized order remark label, a colon and the given
 * text, with an edit icon at the end. The outer Box supplies the margins around the bar. The inner
 * Row carries the bar's shape, background, tap handling and inner padding, and a tap on it calls
 * the caller's onClick.
 */
package app.order.cartbar

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import com.fensaren.module_order.R

@Composable
fun ShopCartTopBarOrderRemark(remarkInfo: String, onClick: () -> Unit) {
    // The two padding calls leave 20dp on each side and 10dp above and below, outside the tappable
    // bar.
    Box(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(vertical = 10.dp), contentAlignment = Alignment.TopStart
    ) {
        // Clip comes before background so the fill follows the rounded shape. The click modifier
        // comes before the inner padding, so the padded area also reacts to taps. The minimum
        // height of 40dp keeps the bar visible even when the remark is empty.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 40.dp)
                .clip(AppShapes.remarkBarShape())
                .background(AppColors.remarkBarBackground())
                .clickableNoIndication { onClick.invoke() }
                .padding(horizontal = 12.dp)
                .padding(vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // With an empty remarkInfo this still shows the label followed by ": ". Weight 1f
            // gives the text all the width the icon leaves, so long remarks never push the icon
            // out.
            Text(
                text = "${stringResource(R.string.order_remark)}: $remarkInfo",
                modifier = Modifier.weight(1f),
                style = AppTypography.remarkBarStyle().copy(
                    color = AppColors.remarkBarText()
                ),
            )
            // The null contentDescription leaves the icon unannounced to accessibility services.
            Image(
                painter = painterResource(id = R.drawable.ic_remark_edit),
                contentDescription = null,
                modifier = Modifier.size(24.dp)
            )
        }
    }
}
