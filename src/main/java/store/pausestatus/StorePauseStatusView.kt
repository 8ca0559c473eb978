/*
 * Renders the pause section of a store status screen: a tab, a status line and, while the shared
 * status is Paused, a row of pause-duration buttons chosen by the platform string. The status and
 * the selected duration live in MutableState objects owned by the caller, so taps here write
 * straight into them and the caller reads the result back. Each button writes its array position
 * into pauseTimeSelectIndex, and the button whose position equals that value is drawn as selected.
 * Only the dralarel path adds a time picker, backed by DralaRelStatusViewModel.
 */
package store.pausestatus

import accountlist.TimePickerView
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import app.common.util.StringResourceUtils
import app.ext.clickableNoIndication
import com.fensaren.module_delivery.R
import com.fensaren.module_delivery.grab_food.constant.ShopStatus
import com.fensaren.module_delivery.stores_status.view_model.DralaRelStatusViewModel
import flowlayout.FlowLayout
import theme.AppColors2
import theme.AppTypography

/**
 * isNormalSelected only picks the status text, while the options below depend on
 * isShopStatusNormalSelected.value, so the two inputs can disagree without either overriding the
 * other.
 */
@Composable
fun PauseStatusContent(
    isShopStatusNormalSelected: MutableState<ShopStatus>,
    isNormalSelected: Boolean,
    pauseTimeSelectIndex: MutableState<Int>,
    pausedTimeText: String,
    platform: String,
) {
    Column(
        modifier = Modifier
            .wrapContentHeight()
            .clickableNoIndication {
                // Tapping anywhere in this section, with no ripple, switches the shared status to
                // Paused, which makes the duration buttons below appear on the next recomposition.
                isShopStatusNormalSelected.value = ShopStatus.Paused
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        StorePauseStatusTabView(
            isShopStatusNormalSelected
        )
        // Falls back to the default translated message when normal is selected or there is no
        // paused-time text. For example, isNormalSelected false with "" still shows the default,
        // while false with a non-empty text shows that text.
        Text(
            text = if (isNormalSelected || pausedTimeText.isEmpty())
                StringResourceUtils.getTranslatedString(R.string.temporarily_stop_incoming_orders)
            else pausedTimeText,
            modifier = Modifier.padding(start = 22.dp, top = 4.dp, bottom = 12.dp),
            style = AppTypography.bodyMedium.copy(color = AppColors2.textPrimary)
        )
        if (isShopStatusNormalSelected.value == ShopStatus.Paused) {
            // The when has no else branch, so any other platform value shows only the tab and the
            // text. An index beyond this platform's array, such as 3 left over from shopeefood
            // while under dralarel, matches no button and highlights nothing.
            when (platform) {
                "dralarel" -> {
                    // The view model is obtained only on the dralarel path, for the picker's retry
                    // and delay settings.
                    val dralaRelStatusViewModel = viewModel<DralaRelStatusViewModel>()
                    // Labels are rebuilt from translated unit strings on each recomposition, so
                    // they follow the current translation.
                    val pauseTimes = arrayOf(
                        "30 ${StringResourceUtils.getTranslatedString(R.string.mins)}",
                        "90 ${StringResourceUtils.getTranslatedString(R.string.mins)}",
                        StringResourceUtils.getTranslatedString(R.string.go_food_customize)
                    )
                    FlowLayout(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 22.dp, bottom = 12.dp),
                        horizontalSpacing = 16.dp,
                        verticalSpacing = 12.dp
                    ) {
                        // The stored index is a position in this platform's own array, so one
                        // value means different durations per platform: index 1 is 90 mins here,
                        // 30 mins for shopeefood and 1 hour for veltalia.
                        pauseTimes.forEachIndexed { index, text ->
                            PauseTimeButtonView(
                                showText = text,
                                isSettingButton = pauseTimeSelectIndex.value == index,
                                onClick = {
                                    pauseTimeSelectIndex.value = index
                                }
                            )
                        }
                    }
                    // Index 2 is the custom duration option
                    if (pauseTimeSelectIndex.value == 2) {
                        // Shown only while the custom option is selected; it passes the view
                        // model's retryCount and delaySeconds as hourTime and minTime.
                        TimePickerView(
                            Modifier.fillMaxWidth(),
                            hourTime = dralaRelStatusViewModel.retryCount,
                            minTime = dralaRelStatusViewModel.delaySeconds,
                        )
                    }
                }

                "shopeefood" -> {
                    // Four options, so valid indices run from 0 to 3; index 3 is the all-day
                    // close, and no picker follows it.
                    val pauseTimes = arrayOf(
                        "15 ${StringResourceUtils.getTranslatedString(R.string.mins)}",
                        "30 ${StringResourceUtils.getTranslatedString(R.string.mins)}",
                        "60 ${StringResourceUtils.getTranslatedString(R.string.mins)}",
                        StringResourceUtils.getTranslatedString(R.string.store_status_close_all_day)
                    )
                    FlowLayout(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(start = 22.dp, bottom = 12.dp),
                        horizontalSpacing = 16.dp,
                        verticalSpacing = 12.dp
                    ) {
                        pauseTimes.forEachIndexed { index, text ->
                            PauseTimeButtonView(
                                showText = text,
                                isSettingButton = pauseTimeSelectIndex.value == index,
                                onClick = {
                                    pauseTimeSelectIndex.value = index
                                }
                            )
                        }
                    }
                }

                "veltalia" -> {
                    val pauseTimes = arrayOf(
                        "30 ${StringResourceUtils.getTranslatedString(R.string.mins)}",
                        "1 ${StringResourceUtils.getTranslatedString(R.string.hour_unit)}",
                        "24 ${StringResourceUtils.getTranslatedString(R.string.hour_unit)}",
                    )
                    // Unlike the other two branches, this FlowLayout gets no spacing arguments and
                    // no fillMaxWidth, so the gaps between buttons come from the Spacers in the
                    // loop.
                    FlowLayout(
                        modifier = Modifier.padding(start = 22.dp, bottom = 12.dp),
                    ) {
                        pauseTimes.forEachIndexed { index, text ->
                            PauseTimeButtonView(
                                showText = text,
                                isSettingButton = pauseTimeSelectIndex.value == index,
                                onClick = {
                                    pauseTimeSelectIndex.value = index
                                }
                            )
                            // Adds a 16 dp gap after every button except the last: with three
                            // labels, gaps follow indices 0 and 1 only.
                            if (index < pauseTimes.size - 1) Spacer(modifier = Modifier.width(16.dp))
                        }
                    }
                }
            }
        }
    }
}
