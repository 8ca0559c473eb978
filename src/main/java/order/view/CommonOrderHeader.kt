/*
 * Draws the 60dp header bar of an order screen, with a menu title on the left, an optional seat
 * chip in the centre, and search and settings buttons on the right. CommonOrderHeaderView fixes
 * the bar's size and hands its width to CommonOrderHeaderContentView, which lays out the three
 * groups in one Box. Taps call gotoSearchOrder on the view model or set its isSeatPicking or
 * isPricing value to true.
 */
package order.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import app.ext.clickableNoIndication
import app.upgrade.ui.RightButton

import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

import theme.AppColors
import theme.AppShapes
import theme.AppTypography

@Composable
fun CommonOrderHeaderContentView(viewModel: OrderBaseViewModel,
                                 seatNo: Int? = null, modifier: Modifier) {
    // Centre alignment places the seat chip in the middle, while the two Rows align themselves to
    // CenterStart and CenterEnd over the same area.
    Box(
        modifier = modifier
            .fillMaxSize(1F)
            .background(color = AppColors.background())
            .padding(start = 20.dp),
        contentAlignment = Alignment.Center
    ){
        Row(
            modifier = Modifier
                .fillMaxHeight(1F)
                .align(Alignment.CenterStart),//左侧按钮
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            Text(
                text = stringResource(id = R.string.navigator_menu),
                style = AppTypography.titleMedium().copy(AppColors.textPrimary()),
            )
        }

        // The chip appears only when a seat number is passed, and the default null leaves the
        // centre empty.
        if (seatNo != null){
            Row(
                modifier = Modifier
                    .height(40.dp)
                    .clip(AppShapes.chip())
                    .background(AppColors.cardBackground())
                    .padding(horizontal = 20.dp)
                    .clickableNoIndication {
                        // The chip only sets this value to true. Nothing in this header sets it
                        // back to false.
                        viewModel.isSeatPicking.value = true
                    },
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // With seat 5 this reads as the seat label, then 5, then the ordering label
                // followed by "... " with a trailing space.
                Text(text = "${stringResource(id = R.string.seat_order_seat)} ${seatNo} ${stringResource(id = R.string.order_status_ordering)}... ",
                    style = AppTypography.bodyMedium().copy(AppColors.textPrimary()))
                Image(
                    painter = painterResource(id = R.drawable.ic_home_drop_down),
                    contentDescription = null,
                )
            }
        }

        //右侧按钮
        Row(
            modifier = Modifier
                .fillMaxHeight(1F)
                .align(Alignment.CenterEnd),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.Start
        ) {
            RightButton(R.drawable.ic_home_search,0){
                viewModel.gotoSearchOrder()
            }
            RightButton(R.drawable.ic_home_setting,0){
                // The settings icon raises the isPricing value rather than calling a view model
                // method.
                viewModel.isPricing.value = true
            }
        }

    }
}

@Composable
fun CommonOrderHeaderView(viewModel: OrderBaseViewModel,
                          seatNo: Int? = null){
    Row(
        modifier = Modifier
            .fillMaxWidth(1F)
            .height(60.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start
    ) {
        // Modifier.weight can only be used inside a RowScope, so the content is wrapped in a Row.
        // The weight gives it the full 60dp-high bar.
        CommonOrderHeaderContentView(viewModel, seatNo, Modifier.weight(1f))
    }
}
