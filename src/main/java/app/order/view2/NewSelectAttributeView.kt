/*
 * Shows a wrapping grid of selectable tiles, one for each SKU spec of a dish, and records the
 * chosen one in the first slot of a caller-owned list. Delisted SKUs are neither counted nor
 * drawn. Nothing at all is rendered when no SKU remains or the dish's spec_type is "single". A tap
 * on a tile clears the openPrice state, stores that SKU's index into the full sku_list in
 * selectAttributes[0], and then runs the optional callback. Tiles marked out_of_stock_today show a
 * toast on tap instead of changing the selection.
 */
package app.order.view2

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.common.util.ToastUtil
import app.ext.clickableNoIndication
import com.google.accompanist.flowlayout.FlowRow
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.module_order.R
import theme.AppColors
import theme.AppShapes
import theme.AppTypography

/**
 * Draws one fixed 168x80 dp tile whose background follows the selected flag and whose text is cut
 * to four lines with an ellipsis.
 */
@Composable
private fun attributeItem(
    title: String,
    select: Boolean,
    outOfToday: Boolean,
    onClick: () -> Unit
) {

    Box(
        modifier = Modifier
            .width(168.dp)
            .height(80.dp)
            .clip(AppShapes.itemShape())
            .background(
                if (select) AppColors.selectedBackground()
                else AppColors.unselectedBackground()
            )
            .padding(12.dp)
            .clickableNoIndication {
                // A tile sold out for today never reaches the caller's handler, so the stored
                // selection stays as it was.
                if (!outOfToday) {
                    onClick.invoke()
                } else {
                    ToastUtil.showPlainRes(R.string.order_cancel_sold_out)
                }
            },
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            style = AppTypography.itemStyle().copy(
                color = when {
                    // The selected colour wins over the sold-out colour because the when checks
                    // select first.
                    select -> AppColors.selectedText()
                    outOfToday -> AppColors.soldOutText()
                    else -> AppColors.primaryText()
                }
            ),
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 4,
        )
    }
}

@Composable
fun selectAttributeList(
    selectedDish: DishModelEntity,
    selectAttributes: MutableList<Int>,
    openPrice: MutableState<String>,
    onClick: (() -> Unit)? = null
) {

    // This only filters out delisted entries and keeps the original order; it decides whether
    // anything is shown, while the tiles are drawn from the unfiltered list below.
    val sortedSKUList = selectedDish.sku_list?.filter { it.stock_status != "delisted" }

    // Both an absent or fully delisted sku_list and a "single" spec type leave the composable
    // empty.
    if (
        !sortedSKUList.isNullOrEmpty()
        && selectedDish.spec_type != "single"
    ) {

        Column(
            modifier = Modifier
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            Text(
                text = stringResource(id = R.string.order_attribute),
                style = AppTypography.titleStyle().copy(
                    color = AppColors.primaryText()
                )
            )

            FlowRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 16.dp),
                mainAxisSpacing = 16.dp,
                crossAxisSpacing = 16.dp
            ) {

                // The index is the position in the full sku_list, delisted entries included
                selectedDish.sku_list?.forEachIndexed { index, it ->

                    if (it.stock_status != "delisted") {
                        // select is true only when slot 0 holds this tile's index, and getOrNull
                        // makes an empty list show no selection, but the click writes
                        // selectAttributes[0] and so needs at least one element. For example, with
                        // sku_list [A delisted, B, C], tiles B and C carry indices 1 and 2, and
                        // tapping C stores 2.
                        attributeItem(
                            title = it.spec.name.orEmpty(),
                            select = selectAttributes.getOrNull(0) == index,
                            outOfToday = it.stock_status == "out_of_stock_today",
                            onClick = {
                                openPrice.value = ""
                                selectAttributes[0] = index
                                onClick?.invoke()
                            }
                        )
                    }
                }
            }
        }
    }
}
