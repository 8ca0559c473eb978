package order.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import coil.compose.rememberAsyncImagePainter
import com.fensaren.data.dish.model.DishSettingModel
import com.fensaren.data.dish.model.isBigStyle
import com.fensaren.export_db.entity.DishModelEntity
import com.fensaren.module_common.utils.PriceFormatter
import com.fensaren.module_order.R
import com.fensaren.module_order.common.view_model.OrderBaseViewModel
import theme.AppColors
import theme.AppTypography

/**
 * One dish of the menu grid: its picture and colour label where the shop's display setting asks
 * for them ("picture", "color_label"), its name, its price (unless the setting hides prices; a
 * range shows as "from - to"), how many of it the cart holds, and "sold out" over a dish out of
 * stock. A tap hands on to [onDishItemClick].
 */
@Composable
fun CommonDishItemContainer(
    viewModel: OrderBaseViewModel,
    dishRecommendModel: DishModelEntity,
    dishThumbnail: String?,
    dishName: String,
    dishPrice: List<Long>?,
    selectedCount: Int,
    stockStatus: String?,
    dishSetting: DishSettingModel?,
    colorPiece: String?,
    dish: DishModelEntity,
    onRecommendTagClick: () -> Unit,
    onDishItemClick: () -> Unit,
) {
    val showPicture = dishSetting?.display_option?.contains("picture") == true && !dishThumbnail.isNullOrEmpty()
    val showColor = dishSetting?.display_option?.contains("color_label") == true && !colorPiece.isNullOrEmpty()
    val soldOut = stockStatus?.startsWith("out_of_stock") == true
    val labelColor = if (showColor) parseColorPiece(colorPiece) else null
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(AppColors.cardBackground())
            .clickableNoIndication(clickKey = dish.id, onClick = onDishItemClick)
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            if (showPicture) {
                Image(
                    painter = rememberAsyncImagePainter(dishThumbnail),
                    contentDescription = dishName,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .fillMaxWidth()
                        .aspectRatio(if (dishSetting.isBigStyle()) 1.4f else 1.6f)
                )
            }
            Column(modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp)) {
                Text(
                    text = dishName,
                    style = AppTypography.bodyMedium().copy(color = AppColors.textPrimary()),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis
                )
                if (dishSetting?.is_show_price != false) {
                    Text(
                        text = priceText(dishPrice),
                        style = AppTypography.captionStyle().copy(color = AppColors.textSecondary()),
                        maxLines = 1,
                        modifier = Modifier.padding(top = 4.dp)
                    )
                }
            }
        }
        if (labelColor != null) {
            Box(
                modifier = Modifier
                    .align(Alignment.CenterStart)
                    .width(4.dp)
                    .height(40.dp)
                    .background(labelColor)
            )
        }
        if (selectedCount > 0) {
            Text(
                text = selectedCount.toString(),
                style = AppTypography.captionStyle().copy(color = Color.White),
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(AppColors.primary())
                    .padding(horizontal = 6.dp, vertical = 1.dp)
            )
        }
        if (soldOut) {
            Text(
                text = stringResource(R.string.sold_out),
                style = AppTypography.captionStyle().copy(color = Color.White),
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .background(Color.Black.copy(alpha = 0.6f))
                    .padding(horizontal = 6.dp, vertical = 2.dp)
            )
        }
    }
}

/** One price, or the lowest and highest of a dish with several; none gives "-". */
private fun priceText(prices: List<Long>?): String {
    if (prices.isNullOrEmpty()) return "-"
    val low = prices.minOrNull() ?: return "-"
    val high = prices.maxOrNull() ?: low
    return if (low == high) {
        PriceFormatter.formatCurrency(low)
    } else {
        "${PriceFormatter.formatCurrency(low)} - ${PriceFormatter.formatCurrency(high)}"
    }
}

/** A colour label as the server sends it ("#RRGGBB"); one that doesn't parse draws none. */
private fun parseColorPiece(colorPiece: String?): Color? {
    if (colorPiece.isNullOrEmpty()) return null
    return try {
        Color(android.graphics.Color.parseColor(if (colorPiece.startsWith("#")) colorPiece else "#$colorPiece"))
    } catch (e: IllegalArgumentException) {
        null
    }
}
