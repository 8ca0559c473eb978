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
import app.user.UserManager
import util.isTrue
import com.fensaren.data.order.model.detail_v2.SubOrderModel
import com.fensaren.data.user.model.User
import com.fensaren.data.user.model.permissionAbnormal
import com.fensaren.module_order.R
import com.fensaren.module_order.orderDetail.OrderDetailViewModel
import theme.AppColors
import theme.AppShapes
import theme.AppTypography
import ui.common.commonDialog
import java.util.Date
import java.util.Locale

// Header of a sub-order: creation time, optional "new" badge and the mark-abnormal action with its confirm dialog
@Composable
fun NewOrderListItemHeader(
  viewModel: OrderDetailViewModel,
  order: SubOrderModel,
  position: Int,
  isNew: Boolean,
  showAbnormal: Boolean = false
) {
  // Remembered so the dialog stays open across recompositions. It starts hidden.
  val showAbnormalDialog = remember { mutableStateOf(false) }
  // The 20dp row sits at the bottom of this 40dp box, leaving 20dp of space above it.
  Box(
    modifier = Modifier
      .height(40.dp)
      .fillMaxWidth(),
    contentAlignment = Alignment.BottomStart
  ) {
    Row(
      modifier = Modifier
        .height(20.dp)
        .fillMaxWidth()
        .padding(start = 6.dp)
        .padding(end = 20.dp),
      horizontalArrangement = Arrangement.spacedBy(7.dp, Alignment.CenterHorizontally),
      verticalAlignment = Alignment.CenterVertically
    ) {
      // createAt is read as epoch milliseconds. For example, an instant at 14:05 in the manager's
      // zone shows "14:05".
      val createTime = TimezoneDateManager
        .dateFormat("HH:mm", Locale.getDefault())
        .format(Date(order.createAt))
      Box(
        modifier = Modifier
          .size(6.dp)
          .background(AppColors.orderTime(), CircleShape)
      )
      Text(
        text = createTime,
        style = AppTypography.orderTime().copy(color = AppColors.orderTime())
      )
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
      // Takes the free width, pushing the abnormal icon to the end.
      Spacer(modifier = Modifier.weight(1f))
      if (showAbnormal) {
        // Checked only when showAbnormal is set. A null user makes the check false, so the icon
        // stays hidden.
        val user = UserManager.userState().value as User?
        if ((user?.permissionAbnormal()).isTrue()) {
          // The sub-order is selected before the dialog opens, so confirming marks the one at this
          // position.
          Image(
            painter = painterResource(R.drawable.ic_sub_order_abnormal),
            contentDescription = null,
            modifier = Modifier.clickableNoIndication(
              onClick = {
                viewModel.selectAbnormalSubOrder(position)
                showAbnormalDialog.value = true
              }
            )
          )
        }
      }
    }
  }
  // Every way out of the dialog resets the flag. Only confirm marks the sub-order.
  commonDialog(
    show = showAbnormalDialog.value,
    title = stringResource(R.string.order_mark_abnormal_title),
    content = stringResource(R.string.order_mark_abnormal),
    cancelText = stringResource(R.string.common_cancel),
    confirmText = stringResource(R.string.common_confirm),
    onConfirm = {
      viewModel.markSubOrderAbnormal()
      showAbnormalDialog.value = false
    },
    onCancel = {
      showAbnormalDialog.value = false
    },
    onDismiss = {
      showAbnormalDialog.value = false
    }
  )
}
