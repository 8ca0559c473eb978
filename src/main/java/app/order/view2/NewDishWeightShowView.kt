package app.order.view2

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.tabs.CommonButton
import app.eventflow.ScaleEventFlowHolder
import app.scale.ScaleState
import com.fensaren.module_common.model.EventModel
import com.fensaren.module_common.ui.ui_3_0.ButtonEnableStyle
import com.fensaren.module_order.R
import kotlinx.coroutines.launch
import theme.AppColors
import theme.AppColors2
import theme.AppShapes
import theme.AppTypography
import ui.common.CommonDivider
import ext.orFalse
/**
 * Reads the weight and connection state flows and chooses the text to show: a placeholder of
 * dashes with no unit whenever the scale is disconnected, has no reading yet, or reports
 * overweight; otherwise the formatted net weight and its display unit.
 */
@Composable
fun NewDishWeightNumberView() {
    val weightStateFlow = ScaleState.weightInfo
    val weightInfo by weightStateFlow.collectAsState()
    val isConnected by ScaleState.connectedState.collectAsState()

    val displayWeightInfo = weightInfo
    val displayNumber: String
    val displayUnit: String
    val isNegative: Boolean

    if (isConnected && displayWeightInfo != null) {
        // Overweight readings are forced to 0.0 so the negative colour never applies to them,
        // since the number text is replaced by dashes anyway.
        val weightNumber = if (displayWeightInfo.isOverWeight) 0.0 else displayWeightInfo.netWeight
        displayUnit = ScaleState.toDisplayUnit(displayWeightInfo.unit)
        displayNumber = if (displayWeightInfo.isOverWeight) {
            "-----"
        } else {
            // The reading's own decimal count sets the precision, so the formatting follows
            // whatever the scale reports rather than a fixed number of places.
            ScaleState.formatNumber(weightNumber, displayWeightInfo.iDecimal, true)
        }
        // Only the sign selects the colour: a net weight of -0.5 shows in the negative colour,
        // while 0.0 and every overweight reading show in the positive colour.
        isNegative = weightNumber < 0.0
    } else {
        displayNumber = "-----"
        // An empty unit makes the check further down skip the unit Text entirely, so the
        // placeholder stands alone and stays centred.
        displayUnit = ""
        isNegative = false
    }

    val numberShape = AppShapes.borderShape()
    val numberBackgroundColor = Color(0xFFF7F9FF)

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(68.dp)
            .border(
                width = 1.dp,
                color = AppColors.borderColor(),
                shape = numberShape
            )
            .background(
                color = numberBackgroundColor
            )
            .padding(horizontal = 16.dp, vertical = 0.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // weight(1f) gives the number all width not taken by the unit, so the unit keeps its
        // natural size on the right and the number centres in the rest.
        Text(
            text = displayNumber,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
            style = AppTypography.numberStyle().copy(
                color = if (isNegative) AppColors.textNegative() else AppColors.textPositive()
            )
        )
        if (displayUnit.isNotEmpty()) {
            Text(
                text = displayUnit,
                textAlign = TextAlign.Center,
                style = AppTypography.unitStyle().copy(
                    color = AppColors.textPositive()
                )
            )
        }
    }
}

/**
 * Shows two buttons that change nothing locally; each click only emits a named event into the
 * shared scale event flow, and whatever collects that flow performs the scale action.
 */
@Composable
fun NewDishWeightOperateView() {
    val weightStateFlow = ScaleState.weightInfo
    val weightInfo by weightStateFlow.collectAsState()
    val isConnected by ScaleState.connectedState.collectAsState()

    // The !! is reached only after the null check passes, so a missing reading disables the button
    // instead of throwing; zero mode also disables it.
    val isButtonEnable = isConnected && weightInfo != null && !weightInfo!!.isZeroMode
    // Zeroing is also allowed while a tare is active
    val isTareEnable = isConnected && (
            (weightInfo != null && !weightInfo!!.isZeroMode) ||
                    (weightInfo?.isTare).orFalse()
            )

    // emit is a suspending call, so clicks launch it in a scope bound to this composition; pending
    // launches are cancelled when the view leaves the screen.
    val coScope = rememberCoroutineScope()

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        CommonButton(
            text = stringResource(R.string.scale_peel),
            enabled = isButtonEnable,
            modifier = Modifier
                .fillMaxWidth()
                .height(28.dp)
                .clip(AppShapes.buttonShape()),
            buttonStyle = ButtonEnableStyle.White,
            textStyle = AppTypography.buttonStyle().copy(color = Color.White),
            backgroundColor = AppColors.tareButtonColor(),
            onClick = {
                coScope.launch {
                    // The event name string is the whole payload, and collectors dispatch on it,
                    // so it must match exactly what they expect.
                    ScaleEventFlowHolder.eventFlow.emit(EventModel("event_electronic_scale_tare"))
                }
            }
        )
        // Unlike the first button this one stays enabled in zero mode while a tare is active, e.g.
        // isZeroMode true with isTare true, but is still disabled whenever the scale is
        // disconnected.
        CommonButton(
            text = stringResource(R.string.scale_zero),
            enabled = isTareEnable,
            modifier = Modifier
                .fillMaxWidth()
                .height(28.dp)
                .clip(AppShapes.buttonShape()),
            buttonStyle = ButtonEnableStyle.White,
            textStyle = AppTypography.buttonStyle().copy(color = Color.White),
            backgroundColor = AppColors.zeroButtonColor(),
            onClick = {
                coScope.launch {
                    ScaleEventFlowHolder.eventFlow.emit(EventModel("event_electronic_scale_zero"))
                }
            }
        )
    }
}

/**
 * The whole weighing panel, divider included, is composed only while weight conversion is enabled;
 * otherwise this composable emits nothing and takes no space.
 */
@Composable
fun NewDishWeightShowView() {
    val weightConversionEnabledStateFlow = ScaleState.weightConversionEnabled
    val weightConversionEnabled by weightConversionEnabledStateFlow.collectAsState()

    if (weightConversionEnabled) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(100.dp)
                .background(
                    color = Color.White,
                )
                .padding(horizontal = 20.dp, vertical = 0.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The three weights 0.27, 0.43 and 0.3 add up to 1.0, so they split the width that
            // remains after the 20.dp padding and the two 12.dp gaps.
            Box(
                modifier = Modifier.weight(0.27f),
                contentAlignment = Alignment.TopStart
            ) {
                NewDishWeightOperateView()
            }
            Box(
                modifier = Modifier.weight(0.43f),
                contentAlignment = Alignment.TopStart
            ) {
                NewDishWeightNumberView()
            }
            Box(
                modifier = Modifier.weight(0.3f),
                contentAlignment = Alignment.TopStart
            ) {
                NewDishWeightStatusView()
            }
        }
        // The divider sits after the Row in the caller's layout, so it appears below the panel and
        // disappears together with it.
        CommonDivider()
    }
}

/**
 * Draws a 9.dp dot followed by a label, with isActive switching the colours of both so the dot and
 * text always agree.
 */
@Composable
fun NewDishWeightStatusItemView(title: String, isActive: Boolean) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Box(
            modifier = Modifier
                .size(9.dp)
                .background(
                    color = if (isActive) AppColors2.activeDot() else AppColors2.inactiveDot(),
                    shape = CircleShape
                )
        )
        Spacer(modifier = Modifier.size(4.dp))
        // weight(1f) lets the label take the remaining row width after the dot and spacer, so a
        // long title wraps there instead of pushing the dot aside.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            style = AppTypography.labelStyle().copy(
                color = if (isActive) AppColors2.activeText() else AppColors2.inactiveText()
            ),
        )
    }
}

/**
 * Shows the stable and net-weight indicators; while disconnected both are forced off even if the
 * last reading still has the flags set, and orFalse turns the nullable flag of a missing reading
 * into a Boolean.
 */
@Composable
fun NewDishWeightStatusView() {
    val weightStateFlow = ScaleState.weightInfo
    val weightInfo by weightStateFlow.collectAsState()
    val isConnected by ScaleState.connectedState.collectAsState()

    Column(
        verticalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.Start,
    ) {
        NewDishWeightStatusItemView(
            stringResource(R.string.scale_stablize), if (isConnected) (weightInfo?.isStable).orFalse() else false
        )
        NewDishWeightStatusItemView(
            stringResource(R.string.scale_net_weight), if (isConnected) (weightInfo?.isTare).orFalse() else false
        )
    }
}
