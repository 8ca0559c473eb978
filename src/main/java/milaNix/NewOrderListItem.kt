/*
 * Renders the rows of an order detail list: a header for each sub-order with its time, an optional
 * new badge and a permission-gated mark-abnormal action, and a row for each dish with quantity,
 * name, status or price, options, remark and takeaway tag. The header keeps its dialog visibility
 * in local remembered state. It talks to the shared OrderDetailViewModel by first storing the
 * tapped position in orderCount and then calling markAbnormal() on confirm. The dish row takes its
 * selection, divider and click behaviour from its caller, and hands the options line to
 * NewOrderSelectedDisplay.
 */
package milaNix

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.ext.clickableNoIndication
import app.format.TimezoneDateManager
import app.settings.ShopSettingsState
import util.isTrue
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.user.model.permissionAbnormal
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.commonDialog
import java.util.Date
import java.util.Locale
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import com.fensaren.data.order.model.detail_v2.DishesItem
import com.fensaren.data.order.model.detail_v2.ext.getSelectExtraOptionsShowText
import ext.orFalse
import app.common.util.PriceFormatter
import app.common.util.StringResourceUtils
import ui.common.CommonDivider

// Header of a sub-order: creation time, optional "new" badge and the mark-abnormal action with its confirm dialog
@Composable
fun NewOrderListItemHeader(
  viewModel: OrderDetailViewModel,
  order: SubOrderModel,
  position: Int,
  isNew: Boolean,
  showAbnormal: Boolean = false
) {
  // Dialog visibility belongs to this header alone, so each header has its own dialog. It is
  // remembered so it survives recomposition, but it resets if the header leaves composition.
  val showAbnormalDialog = remember { mutableStateOf(false) }
  // The box is 40dp tall and the 20dp row inside is aligned to its bottom, which leaves 20dp of
  // space above each header.
  Box(
    modifier = Modifier
      .height(40.dp)
      .fillMaxWidth(),
    contentAlignment = Alignment.BottomStart
  ) {
    // The 7dp spacing separates the dot, time and badge. The weighted Spacer further on takes all
    // leftover width, so the abnormal icon sits at the right, 20dp in from the end.
    Row(
      modifier = Modifier
        .height(20.dp)
        .fillMaxWidth()
        .padding(start = 6.dp)
        .padding(end = 20.dp),
      horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // createAt is given to Date as epoch milliseconds and shown as 24-hour hours and minutes,
      // for example 14:05. The format comes from TimezoneDateManager with the device locale.
      val createTime = TimezoneDateManager
        .createDateFormat("HH:mm", Locale.getDefault())
        .format(Date(order.createAt))
      // A 6dp round dot drawn in the same colour as the time text.
      Box(
        modifier = Modifier
          .size(6.dp)
          .background(AppColors.orderTime(), CircleShape)
      )
      Text(
        text = createTime,
        style = AppTypography.orderTime().copy(color = AppColors.orderTime())
      )
      // The badge appears only when the caller passes isNew. The minimum width of 39dp keeps a
      // short label from making a narrow pill, and longer labels let it grow.
      if (isNew) {
        Box(
          modifier = Modifier
            .height(20.dp)
            .widthIn(min = 39.dp)
            .clip(AppShapes.badge())
            .background(AppColors.badgeBackground()),
          contentAlignment = Alignment.Center
        ) {
          Text(
            text = stringResource(R.string.common_new),
            style = AppTypography.badge().copy(color = Color.White)
          )
        }
      }
      Spacer(modifier = Modifier.weight(1f))
      if (showAbnormal) {
        // The user is read from the flow's current value while composing, not collected. With no
        // user the safe call gives null, and that null is what isTrue() receives.
        val user = ShopSettingsState.userFlow.value
        if ((user?.permissionAbnormal()).isTrue()) {
          // Tapping stores this header's position on the shared view model before opening the
          // dialog, because markAbnormal() is called on confirm with nothing that identifies the
          // sub-order.
          Image(
            painter = painterResource(R.drawable.ic_sub_order_abnormal),
            contentDescription = null,
            modifier = Modifier.clickableNoIndication(
              onClick = {
                viewModel.orderCount = position
                showAbnormalDialog.value = true
              }
            )
          )
        }
      }
    }
  }
  // The dialog is composed after the header box on every pass and shown only through visible.
  // Confirm marks and then closes, while cancel and dismiss only close, so the view model is
  // changed only on confirm.
  commonDialog(
    visible = showAbnormalDialog.value,
    title = stringResource(R.string.order_mark_abnormal_title),
    message = stringResource(R.string.order_mark_abnormal),
    cancelText = stringResource(R.string.common_cancel),
    confirmText = stringResource(R.string.common_confirm),
    onConfirm = {
      viewModel.markAbnormal()
      showAbnormalDialog.value = false
    },
    onCancel = {
      showAbnormalDialog.value = false
    },
    onDismissRequest = {
      showAbnormalDialog.value = false
    }
  )
}


/**
 * Draws one dish line. The caller controls the highlight, the divider and what a tap does. With a
 * null onClick the row still takes taps, but they do nothing.
 */
@Composable
fun NewOrderListItem(
    item: DishesItem,
    selected: Boolean = false,
    showDivider: Boolean = true,
    onClick: (() -> Unit)? = null,
) {
    var height by remember {
        mutableStateOf(0.dp)
    }
    val density = LocalDensity.current
    // BottomStart lets the optional divider lie over the bottom edge of the column instead of
    // adding height below it.
    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.BottomStart) {
        // Background and click come before the paddings, so the highlight and the tap area also
        // cover the padded margin. When selected is true the row gets the selected background,
        // otherwise white.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(if (selected) AppColors.selectedBackground() else Color.White)
                .clickableNoIndication { onClick?.invoke() }
                .padding(horizontal = 20.dp)
                .padding(vertical = 10.dp)
                .onSizeChanged {
                    height = with(density) { it.height.toDp() } + 20.dp
                },
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            //第一行：数量 + 菜品名称 + 菜品价格
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(0.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                //数量
                Box(
                    modifier = Modifier
                        .size(20.dp)
                        .clip(AppShapes.roundedShape()),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "${item.quantity}",
                        style = AppTypography.body().copy(
                            color = AppColors.textPrimary(),
                        )
                    )
                }
                // The 20dp quantity box plus this 12dp gap equals the 32dp start padding used by
                // the options, remark and takeaway rows, so those lines start under the dish name.
                Spacer(Modifier.size(12.dp))
                //菜品名称
                Row(
                    modifier = Modifier
                        .widthIn(max = 248.dp)
                        .heightIn(min = 20.dp)
                        .weight(1f),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The name wraps to at most two lines and then ends in an ellipsis. Its row
                    // gets whatever width is left after the 20dp quantity box, the 12dp gap and
                    // the 112dp price cell, capped at 248dp.
                    Text(
                        textAlign = TextAlign.Start,
                        text = buildAnnotatedString {
                            // Weighed dishes get a weight prefix in its own colour, and a missing
                            // weight is shown as 0. The unit follows the number with no space, so
                            // weight 0.5 with unit kg gives the formatted 0.5 followed by kg, in
                            // parentheses and then a space.
                            if (item.is_weight_dishes.orFalse()) {
                                withStyle(
                                    SpanStyle(
                                        color = AppColors.weightText(),
                                        fontSize = AppTypography.body().fontSize,
                                        fontWeight = AppTypography.body().fontWeight
                                    )
                                ) {
                                    append(
                                        "(${
                                            PriceFormatter.formatNumber(
                                                item.weight ?: 0.0,
                                                PriceFormatter.groupingSize
                                            )
                                        }${item.weight_unit}) "
                                    )
                                }
                            }
                            // Both spans take size and weight from the body style, so only the
                            // colour differs between the weight prefix and the name.
                            withStyle(
                                SpanStyle(
                                    color = AppColors.textPrimary(),
                                    fontSize = AppTypography.body().fontSize,
                                    fontWeight = AppTypography.body().fontWeight
                                )
                            ) {
                                append(item.spuName)
                            }
                        },
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                    )
                }
                //菜品价格
                Row(
                    modifier = Modifier
                        .width(112.dp)
                        .height(20.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Picks the right-hand text and its colour as a pair. Status paid shows the
                    // paid label in the accent colour, and canceled or food_back shows the
                    // cancelled label. Any other status, null included, falls through to the
                    // formatted sub total, and a missing fare or sub_total shows as 0.
                    val status = run {
                        val data = item.status
                        if (data == "paid") {
                            return@run StringResourceUtils.getString2(R.string.dishes_status_paid) to AppColors.accent()
                        } else if (data in listOf("canceled", "food_back")) {
                            return@run StringResourceUtils.getString2(R.string.dishes_status_cancelled) to AppColors.textCancelled()
                        }
                        PriceFormatter.formatWithCurrency(item.fare?.sub_total ?: 0L) to AppColors.textPrimary()
                    }
                    // The text is kept to one end-aligned line, so anything wider than the fixed
                    // 112dp cell is cut with an ellipsis.
                    Text(
                        text = status.first,
                        textAlign = TextAlign.End,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = AppTypography.label().copy(
                            color = status.second,
                        )
                    )
                }
            }
            //第二行
            //属性选择 + 按需菜品
            if (item.getSelectExtraOptionsShowText().isNotEmpty() || item.is_open_price) {
                // This row appears when there is option text or the dish is open-priced.
                // NewOrderSelectedDisplay lays out both inside it.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 32.dp, top = 6.dp),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top
                ) {
                    NewOrderSelectedDisplay(item)
                }
            }
            //第三行
            //备注
            val remark = item.remark
            // Copying remark into a local val lets this check smart-cast it to a non-null String
            // for the Text below. Null, empty and whitespace-only remarks show nothing.
            if (!remark.isNullOrBlank()) {
                Row(
                    modifier = Modifier
                        .padding(start = 32.dp, top = 6.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The box takes all the width left in the row and draws a rounded background
                    // behind up to four lines of remark, with an ellipsis after that.
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .wrapContentHeight()
                            .background(AppColors.remarkBackground(), AppShapes.roundedShape()),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text(
                            remark,
                            modifier = Modifier
                                .padding(horizontal = 12.dp, vertical = 6.dp),
                            style = AppTypography.caption().copy(
                                color = AppColors.textSecondary(),
                            ),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 4,
                        )
                    }
                }
            }
            //第四行
            //打包
            if (item.is_takeaway.orFalse()) {
                // The paddings before background act as an outer margin that keeps the 32dp indent
                // and 6dp gap. The paddings after it size the pill around the label.
                Text(
                    text = stringResource(R.string.end_takeaway),
                    modifier = Modifier
                        .padding(start = 32.dp)
                        .padding(top = 6.dp)
                        .background(
                            AppColors.takeawayBackground(),
                            shape = AppShapes.roundedShape()
                        )
                        .padding(vertical = 4.dp)
                        .padding(horizontal = 12.dp),
                    style = AppTypography.label().copy(
                        color = AppColors.takeawayText(),
                    )
                )
            }
        }
        // The 20dp start inset matches the column's horizontal padding, so the divider starts at
        // the content edge and runs to the right edge.
        if (showDivider) {
            CommonDivider(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.BottomStart)
                    .padding(start = 20.dp),
                color = AppColors.divider()
            )
        }
    }
}

/**
 * Lays out the option text beside an optional open-price tag. The caller shows it only when at
 * least one of the two has something to display.
 */
@Composable
fun NewOrderSelectedDisplay(item: DishesItem) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        // The weight keeps long option text from pushing the tag out of the row, and with
        // Int.MAX_VALUE lines the text wraps fully. Empty text still takes up the space, so the
        // tag stays at the right.
        Text(
            text = item.getSelectExtraOptionsShowText(),
            modifier = Modifier.weight(1f),
            overflow = TextOverflow.Ellipsis,
            maxLines = Int.MAX_VALUE,
            style = AppTypography.caption().copy(
                color = AppColors.textSecondary(),
            )
        )
        // The open-price tag keeps a 16dp gap from the option text and uses the accent colour on
        // its own background.
        if (item.is_open_price) {
            Text(
                text = stringResource(R.string.common_open_price),
                modifier = Modifier
                    .padding(start = 16.dp)
                    .background(
                        AppColors.openPriceBackground(),
                        shape = AppShapes.roundedShape()
                    )
                    .padding(vertical = 4.dp)
                    .padding(horizontal = 12.dp),
                style = AppTypography.label().copy(
                    color = AppColors.accent(),
                )
            )
        }
    }
}
