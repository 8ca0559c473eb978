/*
 * Draws a small pill-shaped tag saying whether settlement is done. The single isSettled flag picks
 * the background colour, the label string and the text colour together, so the three stay matched.
 * The box is 24dp high with 8dp horizontal padding and centred text.
 */
package order.detail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_order_list.R
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

@Composable
fun SettlementStatusTagView(
    isSettled: Boolean
) {
    // Height is fixed and only horizontal padding is set, so the tag's width grows with the label
    // text.
    Box(
        modifier = Modifier
            .height(24.dp)
            .background(
                color = if (isSettled) {
                    AppColors2.settledTagBackgroundColor()
                } else {
                    AppColors2.unsettledTagBackgroundColor()
                },
                shape = AppShapes.roundedShape()
            )
            .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = stringResource(
                id = if(isSettled) {
                    R.string.pax_settled
                } else {
                    R.string.pax_unsettlement
                }
            ),
            style = AppTypography.tagStyle().copy(
                color = if (isSettled) {
                    AppColors2.settledTagTextColor()
                } else {
                    AppColors2.unsettledTagTextColor()
                }
            )
        )
    }
}
