/*
 * Shows a white, full-screen payment success page and, alongside it, runs a per-second countdown
 * that posts a close event when it reaches zero. Screen2BillSuccess stacks an icon, a title, a row
 * of two equal columns split by a thin divider, and a points row, taking its three dynamic strings
 * from the state's keyword, startDate and endDate. It then calls TimerView, which draws nothing
 * and only drives the countdown through state.pageSize. Every size and font size goes through
 * getScaleValue before becoming dp or sp.
 */
package app.checkout.ui3

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.common.util.PriceFormatter
import app.eventflow.ToastState
import app.ext.emitAndAwait
import com.fensaren.hardware.screen2.getScaleValue
import com.fensaren.module_checkout.R
import com.fensaren.module_common.model.EventModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import theme.AppColors2
import theme.AppTypography

@Composable
fun Screen2BillSuccess(state: Screen2BillSuccessState) {
    // Centering on both axes with fillMaxSize keeps the whole group in the middle of the screen,
    // whatever its height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color.White),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_pay_success),
            contentDescription = null,
            modifier = Modifier
                .size(getScaleValue(240).dp)
        )

        Text(
            text = stringResource(id = R.string.cds_payment_success),
            modifier = Modifier.padding(top = getScaleValue(40).dp),
            style = TextStyle(
                color = Color.Black,
                fontSize = getScaleValue(48).sp,
                fontWeight = FontWeight.W600,
            )
        )

        // Both inner columns use weight(1f), so they take equal shares of the row's width, and the
        // divider Box sits between them.
        Row(
            modifier = Modifier.padding(top = getScaleValue(60).dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The fixed scaled height of 190, shared with the right column, keeps both
            // label-and-value pairs vertically aligned with each other.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(height = getScaleValue(190).dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The currency sign from PriceFormatter is appended in parentheses after the
                // localized label, so the amount below carries no sign of its own.
                Text(
                    text = stringResource(id = R.string.screen2_balance) + "(${PriceFormatter.currencySign})",
                    style = TextStyle(
                        color = AppColors2.textPrimary(),
                        fontSize = getScaleValue(24).sp,
                        fontWeight = FontWeight.W400,
                    )
                )
                // This shows state.keyword's value as given, with no formatting applied here.
                Text(
                    text = state.keyword.value,
                    modifier = Modifier.padding(top = getScaleValue(24).dp),
                    style = TextStyle(
                        color = AppColors2.accent(),
                        fontSize = getScaleValue(48).sp,
                        fontWeight = FontWeight.W600,
                    )
                )
            }
            // The divider is 1 dp wide and has a scaled height of 110, shorter than the columns'
            // 190, so it does not span the full row height.
            Box(
                modifier = Modifier
                    .height(height = getScaleValue(110).dp)
                    .width(1.dp)
                    .background(AppColors2.divider())
            )
            Column(
                modifier = Modifier
                    .weight(1f)
                    .height(height = getScaleValue(190).dp),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Unlike the left label, this one takes AppTypography.body() and only overrides
                // its color, so its size and weight follow the theme.
                Text(
                    text = stringResource(id = R.string.bill_change) + "(${PriceFormatter.currencySign})",
                    style = AppTypography.body().copy(color = AppColors2.textPrimary())
                )
                // This shows state.startDate's value as given, under the change label.
                Text(
                    text = state.startDate.value,
                    modifier = Modifier.padding(top = getScaleValue(24).dp),
                    style = TextStyle(
                        color = AppColors2.accent(),
                        fontSize = getScaleValue(48).sp,
                        fontWeight = FontWeight.W600,
                    )
                )
            }
        }

        Row(
            modifier = Modifier
                .padding(top = getScaleValue(40).dp)
                .wrapContentSize(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The colon and trailing space are added in code, so the value Text that follows sits
            // right after them in the same row.
            Text(
                text = "${stringResource(id = R.string.screen2_get_points)}: ",
                style = TextStyle(
                    color = AppColors2.textPrimary(),
                    fontSize = getScaleValue(32).sp,
                    fontWeight = FontWeight.W500,
                )
            )

            // This shows state.endDate's value as given, in the accent color beside the points
            // label.
            Text(
                text = state.endDate.value,
                style = TextStyle(
                    color = AppColors2.accent(),
                    fontSize = getScaleValue(32).sp,
                    fontWeight = FontWeight.W500
                )
            )
        }
    }

    // TimerView is called outside the Column and emits no layout, so it only starts the countdown
    // effect tied to this screen.
    TimerView(state = state)
}

@Composable
fun TimerView(state: Screen2BillSuccessState) {
    // This scope is used to launch the emit in its own coroutine, so the countdown loop does not
    // wait for emitAndAwait to finish.
    val scope = rememberCoroutineScope()
    // Counts down once per second and sends the close event when zero is reached
    LaunchedEffect(key1 = state.pageSize) {
        // The first decrement happens only after one second, so a pageSize of 3 reaches 0 and
        // sends the event after about three seconds.
        delay(1000)
        // The loop never exits by itself; it stops only when LaunchedEffect is cancelled because
        // TimerView leaves composition or the pageSize key changes.
        while (true) {
            state.pageSize.value -= 1
            // The event is sent only when the counter equals exactly 0; the loop keeps
            // decrementing after that.
            if (state.pageSize.value == 0) {
                scope.launch {
                    ToastState.eventFlow.emitAndAwait(EventModel("main_event_close_bill_success"))
                }
            }
            delay(1000)
        }
    }
}
