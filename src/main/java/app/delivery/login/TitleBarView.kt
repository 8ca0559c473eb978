/*
 * Lays out a 52 dp white title bar for the delivery order list. It has a search-and-filter field
 * that takes the spare width, then a 16 dp gap, then a raised 52 dp square tile showing a pin icon
 * above a number, but only while viewModel.notUsState holds true. Search text goes to
 * viewModel.search on each change, the same way as in the other title bar.
 */
package app.delivery.login

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Surface
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.order_list.DeliveryOrderListViewModel
import theme.AppColors
import theme.AppTypography

@Composable
fun TitleBarView(viewModel: DeliveryOrderListViewModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .background(Color.White)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Weight 1f lets the field take whatever width the spacer and tile leave, so the tile
        // keeps its full size and the field shrinks instead. The keyword is passed by position as
        // the second argument.
        searchAndFilterBar(
            modifier = Modifier.weight(weight = 1f),
            viewModel.searchKeyword,
            onSearchKeywordChange = {
                viewModel.search(it)
            }
        )

        // The gap is added even when the tile is hidden, so the field then ends 16 dp short of the
        // right padding.
        Spacer(modifier = Modifier.width(16.dp))

        // When the flag is false, nothing is placed after the spacer.
        if (viewModel.notUsState.value) {
            // The 8 dp elevation gives the tile a shadow. Its 52 dp height equals the row's
            // height, and the row has no vertical padding, so the tile spans the row from top to
            // bottom.
            Surface(
                modifier = Modifier
                    .width(52.dp)
                    .height(52.dp),
                elevation = 8.dp
            ) {
                // Stacks the icon, a 4 dp gap and the number, centered both ways within the tile.
                Column(
                    modifier = Modifier,
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // FillBounds scales the drawable to exactly 16 by 16 dp, stretching it if its
                    // own aspect ratio differs.
                    Image(
                        modifier = Modifier
                            .size(
                                width = 16.dp,
                                height = 16.dp
                            ),
                        painter = painterResource(id = R.drawable.icon_input_pin),
                        alignment = Alignment.Center,
                        contentScale = ContentScale.FillBounds,
                        contentDescription = "icon"
                    )

                    Spacer(
                        modifier = Modifier.height(4.dp)
                    )

                    Text(
                        modifier = Modifier,
                        text = "0",
                        style = AppTypography.displaySmall14,
                        color = AppColors.description
                    )
                }
            }
        }
    }
}
