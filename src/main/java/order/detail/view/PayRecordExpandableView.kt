/*
 * Renders a collapsible payment-record card. It has a 40dp header with the title, a print button,
 * the formatted amount and an arrow, and shows the caller's content below the header when
 * expanded. A remembered boolean holds the expanded state. It starts true and flips on taps on the
 * column. One border modifier moves between the whole column when expanded and the header row
 * alone when collapsed, so one outline is drawn in either state.
 */
package order.detail.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import com.fensaren.module_order_list.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun PayRecordExpandableView(
    title: String,
    amount: Long,
    onClick: () -> Unit = {},
    content: @Composable () -> Unit
) {
    // Starts expanded. remember keeps the flag across recompositions, but a new instance entering
    // composition opens expanded again.
    val showDetail: MutableState<Boolean> = remember { mutableStateOf(true) }
    // Shared by the column and the header row. The opposite conditions at each use make sure only
    // one of them draws the border at a time.
    val modifier = Modifier
        .border(1.dp, AppColors.divider(), AppShapes.rounded())
    Column(
        modifier = Modifier
            .then(if (showDetail.value) modifier else Modifier)
            .clickableNoIndication {
                // Taps anywhere in the column toggle the flag, including the expanded content
                // area, unless a child there handles the tap itself.
                showDetail.value = !showDetail.value
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(40.dp)
                .then(if (!showDetail.value) modifier else Modifier)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {

                Text(
                    text = title,
                    style = AppTypography.body().copy(color = AppColors.textPrimary())
                )

                Spacer(Modifier.width(6.dp))

                //print button
                Box(
                    modifier = Modifier
                        .height(20.dp)
                        .clip(AppShapes.rounded())
                        .border(1.dp, AppColors.textAccent(), AppShapes.rounded())
                        .clickableNoIndication {
                            // The inner clickable consumes the tap, so pressing print calls
                            // onClick without also collapsing or expanding the card.
                            onClick.invoke()
                        },
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 12.dp),
                        horizontalArrangement = Arrangement.Center,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Text(
                            text = stringResource(com.fensaren.module_delivery.R.string.delivery_detail_print),
                            style = AppTypography.body().copy(color = AppColors.textAccent())
                        )
                    }

                }
            }

            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    text = PriceFormatter.formatWithCurrency(amount),
                    style = AppTypography.number().copy(color = AppColors.textPrimary())
                )

                Image(
                    painterResource(
                        if (showDetail.value) R.drawable.ic_bill_arrow_up else R.drawable.ic_bill_arrow_down
                    ),
                    modifier = Modifier.size(16.dp),
                    contentDescription = null
                )
            }

        }

        // The divider and content are composed only while expanded. Collapsing removes content
        // from composition, so any state remembered inside it is lost and rebuilt on the next
        // expand.
        if (showDetail.value) {

            Divider(
                color = AppColors.divider(),
            )

            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
                contentAlignment = Alignment.TopStart
            ) {

                content.invoke()

            }

        }
    }
}
