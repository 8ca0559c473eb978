/*
 * Shows a full-screen dialog for cart items that failed at order confirmation, driven by the
 * caller's isShow state, which both opens and closes it. Each failed entry's item_id is matched
 * against the string form of a cart item's hashCode, so the ids must have been made from the same
 * cart objects' hash values. The matches drive two things: the rows drawn by SoldOutList and the
 * list the bottom button passes, one by one, to viewModel.removeCartItem. Tapping the backdrop
 * only closes the dialog and leaves the cart unchanged.
 */
package order.dialog

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import app.common.util.PriceFormatter
import app.ext.clickableNoIndication
import app.order.view2.DishSelectedDisplay

import com.blankj.utilcode.util.LogUtils
import com.fensaren.data.order.model.confirm.FailedDishesItems
import com.fensaren.module_order.R
import com.fensaren.module_order.common.model.ShopCartModel
import com.fensaren.module_order.common.model.getItemPrice
import com.fensaren.module_order.common.view_model.OrderBaseViewModel

import coil.compose.rememberAsyncImagePainter

import theme.AppColors2
import theme.AppShapes
import theme.AppTypography

import ui.common.DialogActionButtons
import ui.common.CommonDivider

@Composable
fun DishesSoldOutDialog(
    isShow: MutableState<Boolean>,
    cartList: List<ShopCartModel>,
    failedItemList: List<FailedDishesItems>,
    viewModel: OrderBaseViewModel
) {
    if (isShow.value) {
        // Each failed entry adds every cart item whose hash string equals its item_id. A null
        // entry gives a null id, which no String equals, so it adds nothing. An id listed twice
        // adds its cart item twice.
        val soldOutList = failedItemList.flatMap { failed ->
            cartList.filter { it.hashCode().toString() == failed?.item_id }
        }
        // The height comes from the number of failed entries, not from how many matched. For
        // example, 0 or 1 entries give 341dp, 2 give 426dp, and 3 or more give 510dp; rows past
        // that height scroll inside the LazyColumn.
        val height: Dp = when (failedItemList.size) {
            0 -> 341.dp
            1 -> 341.dp
            2 -> 426.dp
            else -> 510.dp
        }
        // This backdrop fills the screen, and any tap on it reaches this handler unless the dialog
        // card swallows it first.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(AppColors2.background())
                .clickableNoIndication {
                    // Clearing the flag removes the whole dialog on the next recomposition; no
                    // cart item is removed.
                    isShow.value = false
                },
            contentAlignment = Alignment.Center
        ) {
            // The card's width is fixed while its height follows the entry count above. The
            // bottomBar holds a divider and the single action button.
            Scaffold(
                modifier = Modifier
                    .width(398.dp)
                    .height(height)
                    .clip(AppShapes.medium())
                    .clickableNoIndication {
                        // Swallows clicks so they don't reach the dismissing backdrop
                    },
                bottomBar = {
                    CommonDivider(
                        color = AppColors2.divider(),
                    )
                    DialogActionButtons(
                        modifier = Modifier.padding(horizontal = 40.dp, vertical = 24.dp),
                        textRes = R.string.remove_and_reorder,
                        isTransparentBg = false,
                        onClick = {
                            isShow.value = false
                            for (item in soldOutList) {
                                // The loop walks soldOutList as computed in the composition that
                                // built this lambda, after the flag has already been cleared.
                                viewModel.removeCartItem(item)
                            }
                        },
                    )
                },
            ) { padding ->
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(Color.White, AppShapes.medium())
                        .padding(horizontal = 40.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The failure icon gets 40dp of top padding, which sets the gap between the
                    // card's top edge and the content.
                    Image(
                        modifier = Modifier
                            .padding(top = 40.dp)
                            .size(44.dp),
                        painter = painterResource(R.drawable.ic_create_fail),
                        contentDescription = null
                    )
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        text = stringResource(R.string.order_failed),
                        style = AppTypography.heading().copy(
                            color = AppColors2.textPrimary()
                        )
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                    // The count in this message is failedItemList.size, so entries that matched no
                    // cart item are counted too.
                    Text(
                        text = stringResource(R.string.order_product_out_of_stock_tips, failedItemList.size),
                        style = AppTypography.body().copy(
                            color = AppColors2.textSecondary()
                        )
                    )
                    // The bottom padding comes from the Scaffold's inner padding, which keeps the
                    // last rows from sitting under the bottom bar.
                    LazyColumn(
                        modifier = Modifier
                            .fillMaxSize()
                            .padding(bottom = padding.calculateBottomPadding())
                            .padding(top = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(16.dp),
                    ) {
                        // There is one lazy slot per failed entry, and each slot scans the whole
                        // cart. A slot draws one SoldOutList per match, or nothing when no cart
                        // item matches, yet it still takes its 16dp spacing.
                        items(failedItemList.size) { index ->
                            for (item in cartList) {
                                if (item.hashCode().toString() == failedItemList[index]?.item_id) {
                                    SoldOutList(item)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one row with a 68dp thumbnail on the left and, on the right, the name, the selected
 * options, the quantity and the price.
 */
@Composable
fun SoldOutList(shopCartModel: ShopCartModel) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentHeight(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        // The image address is kept nullable so a missing image can go to the painter unchanged.
        var str: String? = shopCartModel.dishModel.img
        val fail = R.drawable.ic_sold_out_dish_placeholder
        // Only a non-blank address gets the processing style query appended. A null address is
        // passed through, and the painter then shows the fallback placeholder.
        if (!str.isNullOrBlank()) {
            str += "?x-oss-process=style/type_5"
            // Logs the final address that the painter will load.
            LogUtils.i(str)
        }
        // The same placeholder resource is used while loading, on error and on a null address, so
        // every failure case looks the same.
        Image(
            modifier = Modifier
                .size(68.dp)
                .clip(AppShapes.medium()),
            painter = rememberAsyncImagePainter(
                str,
                placeholder = painterResource(fail),
                error = painterResource(fail),
                fallback = painterResource(fail),
                filterQuality = FilterQuality.High
            ),
            contentDescription = null,
            contentScale = ContentScale.Crop,
        )
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = shopCartModel.dishModel.name,
                style = AppTypography.label().copy(
                    color = AppColors2.textPrimary()
                )
            )
            Spacer(modifier = Modifier.height(4.dp))
            // DishSelectedDisplay draws the item's chosen options between the name and the
            // quantity line.
            DishSelectedDisplay(shopCartModel)
            Spacer(modifier = Modifier.height(8.dp))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Bottom
            ) {
                // toInt drops any fraction in saleNum, so a value of 2.7 shows as "X2".
                Text(
                    text = "X" + (shopCartModel.saleNum.value).toInt(),
                    style = AppTypography.body().copy(
                        color = AppColors2.textAccent()
                    )
                )
                // The fixed 73dp width with end alignment lines the prices up on the right edge
                // across rows. The value comes from the item's getItemPrice and is formatted with
                // a currency symbol.
                Text(
                    modifier = Modifier.width(73.dp),
                    text = PriceFormatter.formatWithCurrency(shopCartModel.getItemPrice()),
                    style = AppTypography.label().copy(
                        color = AppColors2.textPrimary()
                    ),
                    textAlign = TextAlign.End
                )
            }
        }
    }
}
