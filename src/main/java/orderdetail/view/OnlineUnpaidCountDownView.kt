/*
 * Draws the banner for unpaid online orders: a divider, then a white 78 dp column holding a title,
 * a notice that overdue orders are cancelled and, when the view model allows it, the
 * remaining-time text. The view model comes from viewModel(). With the same owner, it is the
 * instance on which BottomOperationView started the countdown.
 */
package orderdetail.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.fensaren.module_order_list.R
import com.fensaren.module_order_list.detail.view_model.OrderOperationViewModel
import theme.AppColors2
import theme.AppTypography
import ui.common.CommonDivider

@Composable
fun OnlineUnpaidCountDownView() {
    // Shared with BottomOperationView under the same owner, so the countdown text reflects the
    // countdown started there.
    val orderOperationViewModel: OrderOperationViewModel = viewModel()
    // The divider sits above the column and outside its fixed height.
    CommonDivider()

    // 整体布局
    Column(
        modifier = Modifier
            .background(color = Color.White)
            .fillMaxWidth()
            .height(78.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.Start
    ) {
        // 在线支付订单标题
        Text(
            text = stringResource(R.string.online_payment_order),
            modifier = Modifier.fillMaxWidth(),
            style = AppTypography.headlineStyle().copy(color = AppColors2.primaryTextColor()),
            textAlign = TextAlign.Center
        )

        // 支付超时订单取消提示
        Text(
            text = stringResource(R.string.pay_over_time_cancelled),
            modifier = Modifier
                .padding(top = 8.dp)
                .fillMaxWidth(),
            style = AppTypography.bodyStyle().copy(color = AppColors2.secondaryTextColor()),
            textAlign = TextAlign.Center
        )

        // 剩余支付时间
        if(orderOperationViewModel.getIsOrderRefreshing()) {
            // The remaining time is read only while getIsOrderRefreshing returns true; otherwise
            // this third line is left out and the two notices stay vertically centred.
            val countdownText = orderOperationViewModel.getCountdownText()
            // The text fills the width with TextAlign.Center, so it is centred even though the
            // column aligns its children to the start.
            Text(
                text = countdownText,
                modifier = Modifier.fillMaxWidth(),
                style = AppTypography.bodyStyle().copy(color = AppColors2.accentTextColor()),
                textAlign = TextAlign.Center
            )
        }
    }
}
